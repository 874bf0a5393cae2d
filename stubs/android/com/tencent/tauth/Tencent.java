// Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls: it accepts the share and reports completion to the listener; no QQ app here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parameters of the last share, and answers each share afterwards on the main thread
 * with {"ret":0}, as QQ does when the user has shared.
 */
public class Tencent {
    private Bundle lastParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public Bundle getLastParams() {
        return lastParams;
    }

    private void share(Bundle params, final IUiListener listener) {
        lastParams = params;
        // No QQ screen opens, so the listener never gets onError or onCancel, unlike QQ.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }
}
