package com.jalnoren.mychat.adapter;

import android.content.Context;

import com.easemob.chat.EMConversation;

import java.util.List;

/**
 * 群聊列表: the rows of ChatAllHistoryAdapter, each conversation here being a group's.
 */
public class GroupChatAdapter extends ChatAllHistoryAdapter {

    /**
     * Nothing is filtered here, so the list given should hold group conversations only.
     */
    public GroupChatAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
    }
}
