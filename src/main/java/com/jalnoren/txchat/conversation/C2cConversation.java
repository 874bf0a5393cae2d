/*
 * Wraps a one-to-one TIM conversation as a conversation-list entry. It takes the display name and
 * avatar from the local contact database. It reports the last message time and summary, the unread
 * count and read-marking from the wrapped conversation and the last message set by the caller.
 */
package com.jalnoren.txchat.conversation;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.message.TxMessage;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.view.VHead;
import com.zenbeno.model.bean.ImContactBean;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

/**
 * 会话类
 * 管理C2C类型的会话
 */
public class C2cConversation extends Conversation {

    private TIMConversation conversation;        // 会话对象
    private TxMessage lastMessage;                 // 最后一条消息
    private ImContactBean contactBean;              // 此会话对应的联系人

    /**
     * Any type other than C2C is rejected. When the peer has no contact record, name is left unset
     * and setAuthor does nothing.
     */
    public C2cConversation(TIMConversation conversation) {
        if (conversation.getType() != TIMConversationType.C2C) {
            throw new IllegalArgumentException("无法接受除C2C类型的会话");
        }
        this.conversation = conversation;
        this.type = TIMConversationType.C2C;
        this.identify = conversation.getPeer();

        contactBean = DbClient.getInstance().searchUserById(identify);
        if (contactBean != null) {
            this.name = contactBean.getName();
        }
    }

    public void setLastMessage(TxMessage message) {
        lastMessage = message;
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void navToDetail(Context context) {
        TxChatActivity.navToChat(context, identify, type);
    }

    @Override
    public long getLastMessageTime() {
        // Returns 0 until setLastMessage has supplied a message; otherwise returns that message's
        // timestamp.
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public Spannable getLastMessageSummary() {
        // Checked in order: no message gives an empty span, a message with no spannable summary
        // gives its plain summary as a span, otherwise the spannable summary.
        return lastMessage == null ? SpannableString.valueOf("") :
                lastMessage.getSummarySpannable() == null ? SpannableString.valueOf(lastMessage.getSummary()) :
                        lastMessage.getSummarySpannable();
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

    /**
     * Avatar, name and sex all come from the contact record found in the constructor.
     */
    public void setAuthor(VHead vHead) {
        if (contactBean != null) {
            vHead.setHead(contactBean.getAvatar(), contactBean.getName(), contactBean.getSex());
        }
    }
}
