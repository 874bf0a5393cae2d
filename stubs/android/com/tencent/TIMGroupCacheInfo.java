// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * A group of the logged-in user: the group itself and his own membership of it.
 */
public class TIMGroupCacheInfo {
    private final TIMGroupDetailInfo groupInfo;
    private final TIMGroupSelfInfo selfInfo;

    TIMGroupCacheInfo(TIMGroupDetailInfo groupInfo, TIMGroupSelfInfo selfInfo) {
        this.groupInfo = groupInfo;
        this.selfInfo = selfInfo;
    }

    public TIMGroupDetailInfo getGroupInfo() {
        return groupInfo;
    }

    public TIMGroupSelfInfo getSelfInfo() {
        return selfInfo;
    }
}
