// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * Both options receive the group's messages and count them as unread; the notify choice matters
 * only to the app's own notifications.
 */
public enum TIMGroupReceiveMessageOpt {
    /**
     * Lacks the real SDK's NotReceive option, which stops the group's messages.
     */
    ReceiveAndNotify, ReceiveNotNotify
}
