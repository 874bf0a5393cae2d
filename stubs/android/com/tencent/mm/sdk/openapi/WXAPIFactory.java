// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from this app's calls: it accepts the request and keeps it; no WeChat app here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalApi(appId);
    }

    /**
     * Accepts requests once the app id is registered and keeps the last one sent, so that it can
     * be read back; nothing answers, as the app has no handler for WeChat's replies.
     */
    public static class LocalApi implements IWXAPI {
        private final String appId;
        private boolean registered;
        private SendMessageToWX.Req lastReq;

        LocalApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null && appId.equals(this.appId);
            return registered;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!registered) {
                return false;
            }
            // Fields go unchecked here; WeChat's SDK refuses a request failing its argument
            // checks.
            lastReq = req;
            return true;
        }

        public SendMessageToWX.Req getLastReq() {
            return lastReq;
        }
    }
}
