// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The groups of the chat server, kept in this process. The server and the local store are the same
 * here, so loading and syncing find the groups as they stand; a user sees the groups it is a member of.
 */
public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private long nextGroupId = System.currentTimeMillis();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, whereas the SDK reads the groups from its local database into memory.
     */
    public void loadAllGroups() {
    }

    /** The current user's groups as the server has them; refused when no one is logged in. */
    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        loggedInUser();
        return getAllGroups();
    }

    /** The groups of the current user, as a new list. */
    public List<EMGroup> getAllGroups() {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<EMGroup> list = new ArrayList<EMGroup>();
        synchronized (this) {
            for (EMGroup group : groups.values()) {
                if (group.hasMember(user)) {
                    list.add(group);
                }
            }
        }
        return list;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        String user = loggedInUser();
        EMGroup group = getGroup(groupId);
        if (group == null || !group.hasMember(user)) {
            throw new EaseMobException(EMChatManager.NO_PERMISSION, "no such group of " + user + ": " + groupId);
        }
        return group;
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    /**
     * Creates a group owned by the current user with the given members. Invites and the size limit
     * are the app's choice of settings and are not enforced here.
     */
    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites,
            int maxUsers) throws EaseMobException {
        String owner = loggedInUser();
        Set<String> all = new LinkedHashSet<String>();
        all.add(owner);
        all.addAll(Arrays.asList(members));
        synchronized (this) {
            String groupId = String.valueOf(nextGroupId++);
            EMGroup group = new EMGroup(groupId, groupName, desc, owner, new ArrayList<String>(all));
            groups.put(groupId, group);
            return group;
        }
    }

    synchronized boolean isGroup(String id) {
        return groups.containsKey(id);
    }

    private static String loggedInUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException(EMChatManager.NO_PERMISSION, "not logged in");
        }
        return user;
    }
}
