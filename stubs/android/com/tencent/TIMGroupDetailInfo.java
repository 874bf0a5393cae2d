// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group as the in-process server keeps it: id, name, type and members by user id, the first
 * being the owner when the group was made.
 */
public class TIMGroupDetailInfo {
    final String groupId;
    String groupName;
    final String groupType;
    final Map<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();

    TIMGroupDetailInfo(String groupId, String groupName, String groupType) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }
}
