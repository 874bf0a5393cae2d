// Stand-in for the Getui push SDK (com.igexin.sdk), written from this app's calls: it assigns a client id and hands payloads to the app's receiver by broadcast; no push server here.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Push client. Payloads reach the app as the broadcast ACTION_MESSAGE, sent to the app's own
 * package, whose extras hold "action" = 10001 and "payload" = the bytes.
 */
public class PushManager {
    private static final String ACTION_MESSAGE = "com.igexin.sdk.action.PUSH_MESSAGE";
    private static final int GET_MSG_DATA = 10001;

    private static PushManager instance;

    private String clientId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            // The id is made here at once; the real SDK gets it from the push server, so it may
            // come later.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * The client id given at initialize, or null before it.
     */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /**
     * Delivers a pass-through message to the app, as the push service does when one arrives; a
     * client that has not been initialized has no id to be reached by, and gets nothing.
     */
    public void deliver(Context context, byte[] payload) {
        if (getClientid(context) == null) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_MSG_DATA);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
