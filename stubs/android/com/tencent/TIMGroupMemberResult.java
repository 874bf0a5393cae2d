// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * The outcome for one user of an invite or a removal: result 1 when done, 0 when there was nothing
 * to do (already a member, not a member, or the caller himself).
 */
public class TIMGroupMemberResult {
    private final String user;
    private final int result;

    TIMGroupMemberResult(String user, int result) {
        this.user = user;
        this.result = result;
    }

    public String getUser() {
        return user;
    }

    public int getResult() {
        return result;
    }
}
