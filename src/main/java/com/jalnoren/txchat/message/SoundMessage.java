/*
 * Wraps a received voice message and shows it as a fixed text bubble with the outgoing or incoming
 * background, followed by the send status.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.R;
import com.zenbeno.util.DensityUtil;
import com.tencent.TIMMessage;

/**
 * Voice message from another client. The app records no voice, so the bubble only says what the
 * message is.
 */
public class SoundMessage extends TxMessage {

    public SoundMessage(TIMMessage msg) {
        message = msg;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setBackgroundResource(isSelf() ? R.drawable.chatto_bg : R.drawable.chatfrom_bg);
        int padding = DensityUtil.dp2px(context, 15);
        // Only left and right get 15 dp; top and bottom padding are zero.
        tv.setPadding(padding, 0, padding, 0);
        tv.setText("[语音]");
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // The list summary repeats the bubble text after the sender's nickname.
        return getSenderNick() + "[语音]";
    }
}
