/*
 * Fills each row of the conversation list from one EMConversation. The name and avatar come from
 * the group, from the local contact, or, for anyone else, from the last message he sent. The
 * preview text and time come from the conversation's last message, and the badge comes from its
 * unread count. Each branch sets every view it owns, so a reused row keeps nothing of its earlier
 * conversation.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.jalnoren.mychat.utils.SmileUtils;
import com.jalnoren.mychat.utils.UserUtils;
import com.squareup.picasso.Picasso;
import com.zenbeno.model.bean.ImContactBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表: one row per conversation with the other side's avatar and name, the last message, its
 * time and the unread count. A group shows its group name; a user who is no contact shows the
 * nick and avatar that his last message carries ("un", "avatar").
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private LayoutInflater inflater;
    /**
     * Month-day and hour:minute, with no year, in the device locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so all five views are set below on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView message = (TextView) convertView.findViewById(R.id.message);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);

        EMConversation conversation = getItem(position);
        String username = conversation.getUserName();
        EMMessage lastMessage = conversation.getLastMessage();
        if (conversation.isGroup()) {
            EMGroup group = EMGroupManager.getInstance().getGroup(username);
            name.setText(group != null ? group.getGroupName() : username);
            // Groups always show the same icon.
            avatar.setImageResource(R.drawable.groups_icon);
        } else {
            ImContactBean user = UserUtils.getUserInfo(username);
            if (user != null) {
                name.setText(user.getName());
                UserUtils.setUserAvatar(getContext(), username, avatar);
            } else {
                // Uses the last received message rather than the last message, because the user's
                // own messages carry his own nick and avatar.
                EMMessage received = lastReceived(conversation);
                // Falls back to the chat user name when the other side has sent nothing or the
                // attribute is missing.
                name.setText(received != null ? received.getStringAttribute("un", username) : username);
                String url = received != null ? received.getStringAttribute("avatar", "") : "";
                // With no avatar URL the default image is set, which also replaces any picture
                // left from a reused row.
                if (!TextUtils.isEmpty(url)) {
                    Picasso.with(getContext()).load(url).placeholder(R.drawable.default_avatar_man)
                            .into(avatar);
                } else {
                    avatar.setImageResource(R.drawable.default_avatar_man);
                }
            }
        }

        if (lastMessage != null) {
            // Only text bodies give preview text; other bodies show empty text.
            String text = lastMessage.getBody() instanceof TextMessageBody
                    ? ((TextMessageBody) lastMessage.getBody()).getMessage() : "";
            message.setText(SmileUtils.getSmiledText(getContext(), text), TextView.BufferType.SPANNABLE);
            time.setText(timeFormat.format(new Date(lastMessage.getMsgTime())));
        } else {
            message.setText("");
            time.setText("");
        }

        int count = conversation.getUnreadMsgCount();
        if (count > 0) {
            unread.setText(String.valueOf(count));
            unread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            unread.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * The newest message that the other side sent, or null.
     */
    private EMMessage lastReceived(EMConversation conversation) {
        List<EMMessage> messages = conversation.getAllMessages();
        // Scans from the end, where the newest messages are, and stops at the first received one.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).direct == EMMessage.Direct.RECEIVE) {
                return messages.get(i);
            }
        }
        return null;
    }
}
