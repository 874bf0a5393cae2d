// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's conversation with a peer (a user for C2C, a group id for Group), holding his copies
 * of its messages, oldest first, and his unread count. One got before any login has no owner and
 * acts on the conversation of whoever is logged in at the time of each call.
 */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    private TIMConversation stored() {
        return owner != null ? this : TIMManager.getInstance().loginUserConversation(type, peer);
    }

    public long getUnreadMessageNum() {
        TIMConversation c = stored();
        return c == null ? 0 : c.unread;
    }

    public void setReadMessage() {
        TIMConversation c = stored();
        if (c != null) {
            c.unread = 0;
        }
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        TIMConversation c = stored();
        return c == null ? new ArrayList<TIMMessage>() : c.before(c.messages.size(), count);
    }

    /**
     * Gives up to count messages older than lastMsg (the newest ones when lastMsg is null), newest
     * first.
     */
    public void getMessage(final int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final TIMConversation c = stored();
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (c == null) {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    int end = lastMsg == null ? c.messages.size() : Math.max(c.messages.indexOf(lastMsg), 0);
                    callBack.onSuccess(c.before(end, count));
                }
            }
        });
    }

    private List<TIMMessage> before(int end, long count) {
        List<TIMMessage> list = new ArrayList<>();
        for (int i = end - 1; i >= 0 && list.size() < count; i--) {
            list.add(messages.get(i));
        }
        return list;
    }

    /**
     * The message joins this conversation at once with status Sending; the server then hands a
     * copy to the peer user or to every other member of the group, and the message ends SendSucc,
     * or SendFail when no one is logged in or the sender is not in the group.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMConversation c = stored();
        msg.conversation = c == null ? this : c;
        msg.sender = msg.conversation.owner;
        msg.self = true;
        msg.status = TIMMessageStatus.Sending;
        msg.time = System.currentTimeMillis() / 1000;
        if (c != null && !c.messages.contains(msg)) {
            c.messages.add(msg);
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                List<String> receivers = new ArrayList<>();
                if (c == null) {
                    msg.status = TIMMessageStatus.SendFail;
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                if (type == TIMConversationType.Group) {
                    TIMGroupDetailInfo group = TIMGroupManager.getInstance().groups.get(peer);
                    if (group == null || !group.members.containsKey(c.owner)) {
                        msg.status = TIMMessageStatus.SendFail;
                        callBack.onError(TIMManager.ERR_NOT_MEMBER, "not a member of group " + peer);
                        return;
                    }
                    receivers.addAll(group.members.keySet());
                    receivers.remove(c.owner);
                } else if (!peer.equals(c.owner)) {
                    receivers.add(peer);
                }
                msg.status = TIMMessageStatus.SendSucc;
                for (String user : receivers) {
                    TIMManager.getInstance().receive(user, type, type == TIMConversationType.Group ? peer : c.owner, msg);
                }
                callBack.onSuccess(msg);
            }
        });
    }
}
