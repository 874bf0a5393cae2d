/*
 * Announces a PK result as a centered system line. The sending constructor turns a GoPkItem into a
 * winner sentence and stores it as the text element, followed by a default custom element tagged
 * 4. showMessage and getSummary both read that text back from element 0.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.zenbeno.model.bean.GoPkBean;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * PK反馈消息
 * kChatMsgExTypeKey 4
 */
public class PkFeedbackMessage extends TextMessage {

    public PkFeedbackMessage(TIMMessage msg) {
        message = msg;
    }

    public PkFeedbackMessage(GoPkBean.GoPkItem item) {
        String partner_name = item.getPartnerNn();
        String creatorNick = item.getCreatorNn();
        // Both amounts are narrowed to int. A positive partner amount means the partner won,
        // otherwise the creator did. For example, partner 0 and creator 30 gives a sentence in
        // which the creator beats the partner and wins 30.
        int partner_amount = (int) item.getAmount();
        int owner_amount = (int) item.getCamount();
        boolean isMeWin = false;
        int amount;
        if (partner_amount > 0) {
            isMeWin = true;
            amount = partner_amount;
        } else {
            amount = owner_amount;
        }

        String content;
        if (isMeWin)
            content = partner_name + "战胜了" + creatorNick + "，赢得了" + amount + "个洋葱";
        else
            content = creatorNick + "战胜了" + partner_name + "，赢得了" + amount + "个洋葱";

        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        message.addElement(elem);
        message.addElement(createDefCustomElem("4"));
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.tvSystem.setVisibility(View.VISIBLE);
        TIMTextElem elem = (TIMTextElem) message.getElement(0);
        viewHolder.tvSystem.setText(elem.getText());
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // The fixed label is returned if reading element 0 as text fails.
        String s = "【PK反馈】";
        try {
            TIMTextElem tElem = (TIMTextElem) message.getElement(0);
            s = tElem.getText();
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public Spannable getSummarySpannable() {
        // Returns null instead of a styled summary, so callers must handle null for this type.
        return null;
    }
}
