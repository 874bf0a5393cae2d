/*
 * Binds Conversation items to item_conversation rows through a ViewHolder kept in each row's tag,
 * so recycled rows skip the view lookups. The isPick flag, fixed at construction, hides the
 * message, time and unread views; otherwise each is shown and filled from the conversation.
 */
package com.jalnoren.txchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnoren.txchat.conversation.Conversation;
import com.jalnoren.txchat.util.TimeUtils;
import com.android.jalnoren.R;
import com.android.jalnoren.view.VHead;
import com.zenbeno.util.F;

import java.util.List;

/**
 * Conversation rows: avatar, name, last message, its time and the unread count. In picker mode
 * (choosing a group) a row shows the avatar and name only.
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private final boolean isPick;

    public ConversationAdapter(Context context, List<Conversation> objects, boolean isPick) {
        // Resource 0 is passed because getView inflates its own layout and never uses the
        // adapter's.
        super(context, 0, objects);
        this.isPick = isPick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        // The tag holds a valid holder because every row this adapter inflates gets one below
        // before it is returned.
        if (convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder();
            holder.ivAvatar = (VHead) F.Find(v, R.id.ivAvatar);
            holder.tvName = (TextView) F.Find(v, R.id.tvName);
            holder.tvLastMsg = (TextView) F.Find(v, R.id.tvLastMsg);
            holder.tvTime = (TextView) F.Find(v, R.id.tvTime);
            holder.tvUnread = (TextView) F.Find(v, R.id.tvUnread);
            v.setTag(holder);
        }
        Conversation data = getItem(position);
        data.setAuthor(holder.ivAvatar);
        holder.tvName.setText(data.getName());
        if (isPick) {
            holder.tvLastMsg.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvUnread.setVisibility(View.GONE);
        } else {
            holder.tvLastMsg.setVisibility(View.VISIBLE);
            holder.tvLastMsg.setText(data.getLastMessageSummary());
            holder.tvTime.setVisibility(View.VISIBLE);
            long time = data.getLastMessageTime();
            // A time of 0 is shown blank instead of formatted.
            holder.tvTime.setText(time == 0 ? "" : TimeUtils.getChatTimeStr(time));
            long unread = data.getUnreadNum();
            // Visibility and text are both set on every bind, so a recycled row never keeps
            // another conversation's count; e.g. 5 shows "5", 150 shows "99+", 0 hides the badge.
            holder.tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }
        return v;
    }

    private static class ViewHolder {
        VHead ivAvatar;
        TextView tvName, tvLastMsg, tvTime, tvUnread;
    }
}
