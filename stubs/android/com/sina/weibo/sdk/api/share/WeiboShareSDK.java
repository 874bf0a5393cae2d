// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written from this app's calls: it accepts the share request and keeps it; no Weibo app here.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    /**
     * appKey is ignored here; the real SDK registers the app under it.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new LocalShareAPI();
    }

    /**
     * Accepts requests once registered and keeps the last one sent, so that it can be read back;
     * nothing answers, as the app has no handler for Weibo's replies.
     */
    public static class LocalShareAPI implements IWeiboShareAPI {
        private boolean registered;
        private SendMessageToWeiboRequest lastRequest;

        LocalShareAPI() {
        }

        @Override
        public boolean registerApp() {
            registered = true;
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            if (!registered) {
                return false;
            }
            lastRequest = request;
            return true;
        }

        public SendMessageToWeiboRequest getLastRequest() {
            return lastRequest;
        }
    }
}
