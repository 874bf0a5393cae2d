/*
 * Group list entry built only from cached group info, with no TIM conversation behind it. It
 * reports zero time and unread count and an empty summary, but still opens the group's chat by id.
 */
package com.jalnoren.txchat.conversation;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.android.jalnoren.R;
import com.android.jalnoren.view.VHead;
import com.tencent.TIMConversationType;

/**
 * 虚拟群组会话
 */
public class GroupVirtualConversation extends Conversation {

    public GroupVirtualConversation(TxGroupInfo.GroupInfo profile) {
        // The type is always Group, whatever the profile holds.
        type = TIMConversationType.Group;
        identify = profile.getGroupId();
        name = profile.getGroupName();
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public long getUnreadNum() {
        return 0;
    }

    /**
     * Nothing to mark as read, since no conversation object backs this entry.
     */
    @Override
    public void readAllMessage() {

    }

    @Override
    public void setAuthor(VHead vHead) {
        vHead.setHead(R.drawable.groups_icon);
    }

    @Override
    public void navToDetail(Context context) {
        TxChatActivity.navToChat(context, identify, type);
    }

    @Override
    public Spannable getLastMessageSummary() {
        return SpannableString.valueOf("");
    }
}
