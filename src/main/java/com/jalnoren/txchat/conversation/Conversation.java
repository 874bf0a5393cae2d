package com.jalnoren.txchat.conversation;

import android.content.Context;
import android.text.Spannable;

import com.android.jalnoren.view.VHead;
import com.tencent.TIMConversationType;

/**
 * 会话数据
 * One row of a conversation list: the peer (a user id for C2C, a group id for Group), the type
 * and the name shown. Two conversations with the same peer and type are equal, and lists sort
 * newest first by the time of the last message.
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;                 // 会话对象id
    protected TIMConversationType type;        // 会话类型
    protected String name;                     // 会话对象名称

    public String getIdentify() {
        return identify;
    }

    public String getName() {
        return name;
    }

    /**
     * Seconds since 1970, 0 when there is no message.
     */
    public abstract long getLastMessageTime();

    public abstract Spannable getLastMessageSummary();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract void setAuthor(VHead vHead);

    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(Conversation another) {
        // Newest first: when another's last message is later the result is 1, so this one sorts
        // after it. The long gap is reduced to its sign, because casting it to int could truncate
        // it or flip its sign.
        long timeGap = another.getLastMessageTime() - getLastMessageTime();
        return timeGap > 0 ? 1 : timeGap < 0 ? -1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // The name is ignored. identify and type must not be null on this side or the other.
        return identify.equals(that.identify) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal conversations hash alike in sets and maps.
        return 31 * identify.hashCode() + type.hashCode();
    }
}
