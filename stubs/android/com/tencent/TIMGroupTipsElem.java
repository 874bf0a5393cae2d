// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.List;
import java.util.Map;

/**
 * The element of a message that the server puts into a group's conversation when its members or
 * its name change.
 */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final Map<String, TIMGroupMemberInfo> changedGroupMemberInfo;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, List<String> userList,
                     Map<String, TIMGroupMemberInfo> changedGroupMemberInfo) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList;
        this.changedGroupMemberInfo = changedGroupMemberInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    /** The user who made the change. */
    public String getOpUser() {
        return opUser;
    }

    /** The users who joined, were removed or quit. */
    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }
}
