// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

public interface TIMUserStatusListener {

    /** Another user logged in within this process and took over the session. */
    void onForceOffline();

    void onUserSigExpired();
}
