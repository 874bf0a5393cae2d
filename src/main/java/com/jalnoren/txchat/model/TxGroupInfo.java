package com.jalnoren.txchat.model;

import android.util.Log;

import com.jalnoren.txchat.event.GroupEvent;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群摘要信息
 * The groups of the logged-in user, by group id, as last read from the IM server. It is made after
 * the IM login, which reads them the first time, and dropped by clear() on logout.
 */
public class TxGroupInfo {
    private static final String TAG = "TxGroupInfo";

    private static TxGroupInfo instance;

    /**
     * LinkedHashMap keeps the server's order for getGroupListByType. Every access locks on the
     * map, because onSuccess may run on another thread than the readers.
     */
    private final Map<String, GroupInfo> groups = new LinkedHashMap<>();

    private TxGroupInfo() {
    }

    public static synchronized TxGroupInfo getInstance() {
        if (instance == null) {
            instance = new TxGroupInfo();
            // The first use starts a full load, which ends in a REFRESH. When the first use is
            // load(peer) from GroupEvent, two loads run.
            instance.load(null);
        }
        return instance;
    }

    /**
     * Reads all the groups again and then tells GroupEvent's observers, about groupId when given.
     */
    public void load(final String groupId) {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupCacheInfo>>() {
            @Override
            public void onError(int i, String s) {
                // On error the map keeps its old content and observers are not told.
                Log.e(TAG, "get group list error " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupCacheInfo> list) {
                synchronized (groups) {
                    // Cleared and refilled under one lock, so groups the user has left disappear
                    // and readers never see a half-filled map.
                    groups.clear();
                    for (TIMGroupCacheInfo info : list) {
                        GroupInfo group = new GroupInfo(info);
                        groups.put(group.getGroupId(), group);
                    }
                }
                // Runs after the lock is released, so observers reading the map see the complete
                // new content.
                GroupEvent.getInstance().onGroupsLoaded(groupId, list);
            }
        });
    }

    /**
     * Null when the group is not (yet) known.
     */
    public String getGroupName(String groupId) {
        synchronized (groups) {
            GroupInfo group = groups.get(groupId);
            return group == null ? null : group.getGroupName();
        }
    }

    /**
     * The groups of one type ("Private", "Public"...), in the order the server gave them.
     */
    public List<GroupInfo> getGroupListByType(String type) {
        // A new list on each call, so the caller may change it without touching the map.
        List<GroupInfo> list = new ArrayList<>();
        synchronized (groups) {
            for (GroupInfo group : groups.values()) {
                // type must not be null. Groups whose type is null never match.
                if (type.equals(group.groupType)) {
                    list.add(group);
                }
            }
        }
        return list;
    }

    public void clear() {
        synchronized (groups) {
            groups.clear();
        }
        // Same monitor as the static synchronized getInstance. The next getInstance makes a new
        // instance and loads again.
        synchronized (TxGroupInfo.class) {
            instance = null;
        }
    }

    public static class GroupInfo {
        private final String groupId;
        private final String groupName;
        private final String groupType;

        GroupInfo(TIMGroupCacheInfo info) {
            groupId = info.getGroupInfo().getGroupId();
            groupName = info.getGroupInfo().getGroupName();
            groupType = info.getGroupInfo().getGroupType();
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
