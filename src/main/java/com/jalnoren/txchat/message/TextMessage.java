/*
 * Plain text chat messages: a TIMTextElem at index 0 and a default profile custom element at index
 * 1. Rendering builds a styled TextView in code instead of inflating a layout, and a long press
 * posts an OPT_COPY event. The two summary methods produce the same one-line preview, one as a
 * plain string and one with smileys turned into spans.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.mychat.utils.SmileUtils;
import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.zenbeno.event.Event;
import com.zenbeno.util.DensityUtil;
import com.zenbeno.util.P;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.greenrobot.eventbus.EventBus;

public class TextMessage extends TxMessage{
    /**
     * Leaves message null for subclasses to set.
     */
    protected TextMessage(){

    }

    public TextMessage(TIMMessage msg) {
        message = msg;
    }

    public TextMessage(String s){
        P.checkState(!TextUtils.isEmpty(s));
        // Text over 1024 characters stops the constructor with error set and message still null,
        // so callers check getError() first. 1025 characters fails and 1024 passes.
        if(s.length() > 1024){
            error = "信息太长,最多1024个字符";
            return;
        }
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
        // A null chat type leaves kChatMsgExTypeKey out of the JSON, and this element also carries
        // the push ext bytes.
        message.addElement(createDefCustomElem(null));
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);

        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setBackgroundResource(isSelf() ? R.drawable.chatto_bg : R.drawable.chatfrom_bg);
        // Received bubbles get 30dp on the left and 15dp on the right; one's own bubbles swap the
        // two.
        int left = DensityUtil.dp2px(context, 30);
        int right = DensityUtil.dp2px(context, 15);
        int gravity = Gravity.LEFT | Gravity.CENTER;
        if(isSelf()){
            left = DensityUtil.dp2px(context, 15);
            right = DensityUtil.dp2px(context, 30);
        }
        tv.setPadding(left,0,right,0);
        tv.setGravity(gravity);

        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // OPT_COPY identifies a long-press operation on this message for the event
                // subscriber; OPT_RESEND in TxMessage is the failed-send tap.
                EventBus.getDefault().post(new Event.OptImMessage(Event.OptImMessage.OPT_COPY,TextMessage.this));
                return true;
            }
        });
        tv.setMaxWidth(DensityUtil.dp2px(context, 216));
        TIMTextElem textElem = (TIMTextElem) message.getElement(0);

        // SmileUtils turns the raw text into a Spannable, and the SPANNABLE buffer type keeps
        // those spans.
        Spannable span = SmileUtils.getSmiledText(context, textElem.getText());
        tv.setText(span, TextView.BufferType.SPANNABLE);

        tv.setTextColor(AlaApplication.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);

    }

    @Override
    public String getSummary() {
        String s ;
        // A null message, as left by an over-length text, gives the fixed label instead.
        if(message != null){
            String s1 = "";
            if(!message.isSelf()){
                DefCustom cus = getDefCustom();
                if(cus!= null){
                    s1 = cus.un + ":  ";
                }
            }
            // Received text gets a "un:  " prefix and has its newlines removed so the preview fits
            // on one line: nick A with "hi\nthere" gives "A:  hithere".
            s = s1+((TIMTextElem)message.getElement(0)).getText();
            s = s.replace("\n","");
        } else {
            s = "【文本信息】";
        }
        return s;
    }

    @Override
    public Spannable getSummarySpannable() {

        Spannable s;
        if (message != null) {
            String s1 = "";
            if (!message.isSelf()) {
                DefCustom cus = getDefCustom();
                if (cus != null) {
                    s1 = cus.un + ":  ";
                }
            }
            s1 = s1 + ((TIMTextElem) message.getElement(0)).getText();
            s1 = s1.replace("\n", "");

            // The same string as getSummary, with smiley codes turned into spans using the
            // application context, because no view context is passed in.
            s = SmileUtils.getSmiledText(AlaApplication.getInstance(), s1);
        } else {
            s = SpannableString.valueOf("【文本信息】");
        }

        return s;

    }

}
