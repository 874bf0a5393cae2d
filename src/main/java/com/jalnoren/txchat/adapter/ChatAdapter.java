/*
 * Shows chat messages with one shared row layout and leaves each TxMessage to fill its own row.
 * getView inflates a row only when none is recycled, caches its views in a ViewHolder stored as
 * the view tag, and on reuse just fetches the holder back before calling showMessage.
 */
package com.jalnoren.txchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnoren.txchat.message.TxMessage;
import com.android.jalnoren.R;
import com.android.jalnoren.view.VHead;
import com.zenbeno.util.F;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<TxMessage> {
    private int resId;

    public ChatAdapter(Context context, List<TxMessage> objects) {
        // Passes 0 as the layout resource because getView inflates its own row and never uses the
        // default one.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.vg = v;
            holder.ivLeftAuthor = (VHead) F.Find(v, R.id.iv_left_author);
            holder.ivRightAuthor = (VHead) F.Find(v, R.id.iv_right_author);
            holder.leftPanel = (ViewGroup) F.Find(v, R.id.leftPanel);
            holder.rightPanel = (ViewGroup) F.Find(v, R.id.rightPanel);
            holder.leftMsg = (ViewGroup) F.Find(v, R.id.leftMessage);
            holder.rightMsg = (ViewGroup) F.Find(v, R.id.rightMessage);

            holder.tvSystem = (TextView) F.Find(v, R.id.tvSystem);
            holder.pbSend = (ProgressBar) F.Find(v, R.id.pbSend);
            holder.vError = F.Find(v, R.id.ivSendError);
            holder.tvSender = (TextView) F.Find(v, R.id.tvSender);

            v.setTag(holder);
        }
        TxMessage msg = getItem(position);
        // The message sets the side panels, sender, progress and error views itself; recycled rows
        // keep whatever the previous message left, so every view it relies on must be set here.
        msg.showMessage(holder, getContext());

        return v;
    }

    /**
     * Plain cache of row views with public fields, so message classes can fill them directly.
     */
    public static class ViewHolder {
        public View vg;
        public VHead ivLeftAuthor, ivRightAuthor;
        public TextView tvSystem, tvSender;
        public ViewGroup leftPanel, rightPanel;
        public ViewGroup leftMsg, rightMsg;
        public View vError;
        public ProgressBar pbSend;
    }
}
