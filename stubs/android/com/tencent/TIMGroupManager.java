// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups, kept in the process like the rest of the IM server. Every call acts for the logged-in
 * user and answers later on the main thread. A change of members or name puts a tips message into
 * the group's conversation of every member concerned.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    final Map<String, TIMGroupDetailInfo> groups = new LinkedHashMap<>();
    private int lastGroupNo;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * A request of the logged-in user on one of his groups; it is refused when he is not in it.
     */
    private abstract class Request implements Runnable {
        final String user = TIMManager.getInstance().loginUser;
        private final String groupId;
        private final TIMCallBack callBack;
        private final TIMValueCallBack<?> valueCallBack;

        Request(String groupId, TIMCallBack callBack, TIMValueCallBack<?> valueCallBack) {
            this.groupId = groupId;
            this.callBack = callBack;
            this.valueCallBack = valueCallBack;
        }

        @Override
        public void run() {
            TIMGroupDetailInfo group = groups.get(groupId);
            TIMGroupMemberInfo me = group == null || user == null ? null : group.members.get(user);
            if (me == null) {
                fail(TIMManager.ERR_NOT_MEMBER, "not a member of group " + groupId);
            } else {
                serve(group, me);
            }
        }

        abstract void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me);

        void fail(int code, String desc) {
            if (callBack != null) {
                callBack.onError(code, desc);
            } else {
                valueCallBack.onError(code, desc);
            }
        }
    }

    /** Makes a group owned by the logged-in user with the given members, and gives its id. */
    public void createGroup(final String name, final String type, final List<String> members,
                            final TIMValueCallBack<String> callBack) {
        final String user = TIMManager.getInstance().loginUser;
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                // Ids are numbered in this process; the real server assigns its own, which these
                // do not match.
                TIMGroupDetailInfo group = new TIMGroupDetailInfo("group" + (++lastGroupNo), name, type);
                groups.put(group.groupId, group);
                group.members.put(user, new TIMGroupMemberInfo(user, TIMGroupMemberRoleType.Owner));
                tips(group, TIMGroupTipsType.Join, user, add(group, members));
                callBack.onSuccess(group.groupId);
            }
        });
    }

    private Map<String, TIMGroupMemberInfo> add(TIMGroupDetailInfo group, List<String> users) {
        Map<String, TIMGroupMemberInfo> added = new LinkedHashMap<>();
        for (String u : users) {
            if (!group.members.containsKey(u)) {
                TIMGroupMemberInfo member = new TIMGroupMemberInfo(u, TIMGroupMemberRoleType.Normal);
                group.members.put(u, member);
                added.put(u, member);
            }
        }
        return added;
    }

    private List<TIMGroupMemberResult> results(List<String> users, Map<String, TIMGroupMemberInfo> done) {
        List<TIMGroupMemberResult> list = new ArrayList<>();
        for (String u : users) {
            list.add(new TIMGroupMemberResult(u, done.containsKey(u) ? 1 : 0));
        }
        return list;
    }

    /** Sends a tips message from opUser to everyone now in the group. */
    private void tips(TIMGroupDetailInfo group, TIMGroupTipsType type, String opUser, Map<String, TIMGroupMemberInfo> changed) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupTipsElem(type, opUser, new ArrayList<>(changed.keySet()), changed));
        msg.sender = opUser;
        for (String member : new ArrayList<>(group.members.keySet())) {
            TIMManager.getInstance().receive(member, TIMConversationType.Group, group.groupId, msg);
        }
    }

    /** Any member may invite; users already in the group are left as they are. */
    public void inviteGroupMember(String groupId, final List<String> members,
                                  final TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        TIMManager.post(new Request(groupId, null, callBack) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                Map<String, TIMGroupMemberInfo> added = add(group, members);
                if (!added.isEmpty()) {
                    tips(group, TIMGroupTipsType.Join, user, added);
                }
                callBack.onSuccess(results(members, added));
            }
        });
    }

    /** Only the owner removes members; the removed get the tips message too. */
    public void deleteGroupMember(String groupId, final List<String> members,
                                  final TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        TIMManager.post(new Request(groupId, null, callBack) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                if (me.role != TIMGroupMemberRoleType.Owner) {
                    fail(TIMManager.ERR_NOT_OWNER, "only the group owner can remove members");
                    return;
                }
                Map<String, TIMGroupMemberInfo> removed = new LinkedHashMap<>();
                for (String u : members) {
                    if (!u.equals(user) && group.members.containsKey(u)) {
                        removed.put(u, group.members.get(u));
                    }
                }
                if (!removed.isEmpty()) {
                    tips(group, TIMGroupTipsType.Kick, user, removed);
                    group.members.keySet().removeAll(removed.keySet());
                }
                callBack.onSuccess(results(members, removed));
            }
        });
    }

    /**
     * The user leaves after the tips message; an owner who leaves hands the group to the earliest
     * remaining member, and a group left empty is gone.
     */
    public void quitGroup(String groupId, final TIMCallBack callBack) {
        TIMManager.post(new Request(groupId, callBack, null) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                tips(group, TIMGroupTipsType.Quit, user, Collections.singletonMap(user, me));
                group.members.remove(user);
                if (group.members.isEmpty()) {
                    groups.remove(group.groupId);
                } else if (me.role == TIMGroupMemberRoleType.Owner) {
                    group.members.values().iterator().next().role = TIMGroupMemberRoleType.Owner;
                }
                callBack.onSuccess();
            }
        });
    }

    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        TIMManager.post(new Request(groupId, null, callBack) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                callBack.onSuccess(new ArrayList<>(group.members.values()));
            }
        });
    }

    /** Only the owner renames the group. */
    public void modifyGroupName(String groupId, final String name, final TIMCallBack callBack) {
        TIMManager.post(new Request(groupId, callBack, null) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                if (me.role != TIMGroupMemberRoleType.Owner) {
                    fail(TIMManager.ERR_NOT_OWNER, "only the group owner can rename the group");
                    return;
                }
                group.groupName = name;
                tips(group, TIMGroupTipsType.ModifyGroupInfo, user, Collections.<String, TIMGroupMemberInfo>emptyMap());
                callBack.onSuccess();
            }
        });
    }

    public void modifyReceiveMessageOpt(String groupId, final TIMGroupReceiveMessageOpt opt, final TIMCallBack callBack) {
        TIMManager.post(new Request(groupId, callBack, null) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                me.recvOpt = opt;
                callBack.onSuccess();
            }
        });
    }

    public void getSelfInfo(String groupId, final TIMValueCallBack<TIMGroupSelfInfo> callBack) {
        TIMManager.post(new Request(groupId, null, callBack) {
            @Override
            void serve(TIMGroupDetailInfo group, TIMGroupMemberInfo me) {
                callBack.onSuccess(new TIMGroupSelfInfo(me));
            }
        });
    }

    /** The groups that the logged-in user is in, in the order they were made. */
    public void getGroupList(final TIMValueCallBack<List<TIMGroupCacheInfo>> callBack) {
        final String user = TIMManager.getInstance().loginUser;
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                List<TIMGroupCacheInfo> list = new ArrayList<>();
                for (TIMGroupDetailInfo group : groups.values()) {
                    TIMGroupMemberInfo me = group.members.get(user);
                    if (me != null) {
                        list.add(new TIMGroupCacheInfo(group, new TIMGroupSelfInfo(me)));
                    }
                }
                callBack.onSuccess(list);
            }
        });
    }
}
