// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group as the server keeps it: id, name, description, owner and members (the owner among them).
 */
public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    private final List<String> members;

    EMGroup(String groupId, String groupName, String description, String owner, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.members = new ArrayList<String>(members);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** A copy of the member user names. */
    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    boolean hasMember(String username) {
        return members.contains(username);
    }
}
