/*
 * Sends and receives a single in-process "chat finished" signal through LocalBroadcastManager, so
 * the intent never leaves the app. Receivers registered with registerChatFinish must be
 * unregistered with the same instance.
 */
package com.android.jalnoren.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {
    public static final String BROADCAST_CHAT_FINISH = "com.android.jalnoren.chat";

    public static void registerChatFinish(Context c, BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
        IntentFilter filter = new IntentFilter(BROADCAST_CHAT_FINISH);
        manager.registerReceiver(receiver, filter);
    }

    public static void unRegisterChatFinish(Context c, BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
        // Removes the receiver from every filter it was registered with, not only the chat-finish
        // action.
        manager.unregisterReceiver(receiver);
    }

    public static void sendChatFinish(Context c) {
        Intent intent = new Intent(BROADCAST_CHAT_FINISH);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
        manager.sendBroadcast(intent);
    }

}
