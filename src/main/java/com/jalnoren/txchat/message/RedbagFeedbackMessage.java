/*
 * Carries the outcome of a red-packet duel as a system line. The sending constructor stores the
 * given content as the text element, plus the creator and partner ids in a custom JSON element
 * tagged 3. showMessage displays that text. needShow lets callers hide the message unless the
 * current user matches one of the two ids.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.AlaApplication;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 红包对决反馈
 * kChatMsgExTypeKey 3
 */
public class RedbagFeedbackMessage extends TextMessage {

    public RedbagFeedbackMessage(TIMMessage msg) {
        message = msg;
    }

    public RedbagFeedbackMessage(String content, String creator, String partner) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        try {
            JSONStringer jsonText = createDefCustomJson("3");
            jsonText.key("creator").value(creator);
            jsonText.key("partner").value(partner);
            // endObject closes the object opened by createDefCustomJson before it is serialized.
            jsonStr = jsonText.endObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        customElem.setData(jsonStr.getBytes());
        message.addElement(elem);
        message.addElement(customElem);
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        TIMTextElem elem = (TIMTextElem) message.getElement(0);
        viewHolder.tvSystem.setVisibility(View.VISIBLE);
        viewHolder.tvSystem.setText(elem.getText());
        showStatus(viewHolder);
    }

    /**
     * 仅当自己是发起者或参与者时显示
     */
    public boolean needShow() {
        boolean result = false;
        // Compares the current user id with both stored ids. A missing key or a null user id
        // throws, is caught, and yields false.
        try {
            JSONObject jobj = getCustomJson();
            String creator = jobj.getString("creator");
            String partner = jobj.getString("partner");
            String owner = AlaApplication.getInstance().getUserId_2();
            if (owner.equals(creator) || owner.equals(partner))
                return true;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getSummary() {
        // Returns the text of element 0, or this fixed label if reading it fails.
        String s = "【红包反馈】";
        try {
            TIMTextElem tElem = (TIMTextElem) message.getElement(0);
            s = tElem.getText();
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public Spannable getSummarySpannable() {
        // Returns null instead of a styled summary, as PkFeedbackMessage does.
        return null;
    }
}
