/*
 * Wraps a TIM group conversation as a conversation-list entry, with the group's name from the
 * group-info cache and a fixed group icon. It reports the last message time and summary, unread
 * count and read-marking in the same way as the one-to-one entry.
 */
package com.jalnoren.txchat.conversation;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.message.TxMessage;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.android.jalnoren.R;
import com.android.jalnoren.view.VHead;
import com.tencent.TIMConversation;

/**
 * 群组会话
 */
public class GroupConversation extends Conversation {

    private TIMConversation conversation;        // 会话对象
    private TxMessage lastMessage;                 // 最后一条消息

    /**
     * No type check is made here; type is copied from the conversation. If the cache has no name
     * (null or empty), the group id is shown as the name.
     */
    public GroupConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();

        this.name = TxGroupInfo.getInstance().getGroupName(identify);
        if (TextUtils.isEmpty(this.name)) {
            this.name = identify;
        }
    }

    @Override
    public long getLastMessageTime() {
        // Returns 0 until setLastMessage has supplied a message.
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation == null ? 0 : conversation.getUnreadMessageNum();
    }

    public void readAllMessage() {
        if (conversation != null) {
            conversation.setReadMessage();
        }
    }

    @Override
    public void setAuthor(VHead vHead) {
        vHead.setHead(R.drawable.groups_icon);
    }

    public void setLastMessage(TxMessage message) {
        lastMessage = message;
    }

    @Override
    public void navToDetail(Context context) {
        TxChatActivity.navToChat(context, identify, type);
    }

    @Override
    public Spannable getLastMessageSummary() {
        // Empty span when there is no message, the plain summary when the spannable one is null,
        // otherwise the spannable summary.
        return lastMessage == null ? SpannableString.valueOf("") :
                lastMessage.getSummarySpannable() == null ? SpannableString.valueOf(lastMessage.getSummary()) :
                        lastMessage.getSummarySpannable();
    }
}
