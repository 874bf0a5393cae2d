// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * The logged-in user's own membership of a group, taken when it was asked for.
 */
public class TIMGroupSelfInfo extends TIMGroupMemberInfo {

    TIMGroupSelfInfo(TIMGroupMemberInfo member) {
        super(member.user, member.role);
        recvOpt = member.recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvOpt() {
        return recvOpt;
    }
}
