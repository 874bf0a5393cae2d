/*
 * Builds and renders chat messages that carry one bundled animated face. The sending constructor
 * writes a text element and then a custom element. The custom element's JSON holds
 * kChatMsgExTypeKey 5 or 7 and a faceType index. showMessage reads that JSON back, picks the raw
 * GIF from one of two tables by type, and loads it into an inflated GifImageView in the bubble.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.R;
import com.zenbeno.loader.ImageLoad;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.json.JSONStringer;

import pl.droidsonroids.gif.GifImageView;

public class GifMessage extends TxMessage {

    //表情动画，faceType 从 1 开始
    private final static int[] gifId = {
            R.raw.gif1,
            R.raw.gif2,
            R.raw.gif3,
            R.raw.gif4,
            R.raw.gif5,
            R.raw.gif6,
            R.raw.gif7,
            R.raw.gif8,
            R.raw.gif9,
            R.raw.gif10,
            R.raw.gif11,
            R.raw.gif12,
            R.raw.gif13,
            R.raw.gif14,
            R.raw.gif15,
            R.raw.gif16,
            R.raw.gif17,
            R.raw.gif18,
            R.raw.gif19,
            R.raw.gif20,
            R.raw.gif21,
            R.raw.gif22,
            R.raw.gif23,
            R.raw.gif24,
            R.raw.gif25,
            R.raw.gif26,
            R.raw.gif27,
            R.raw.gif28,
            R.raw.gif29,
            R.raw.gif30,
            R.raw.gif31,
    };
    //新表情动画，faceType 从 0 开始
    private final static int[] gifnId = {
            R.raw.gifn0,
            R.raw.gifn1,
            R.raw.gifn2,
            R.raw.gifn3,
            R.raw.gifn4
    };

    public GifMessage(TIMMessage msg) {
        message = msg;
    }

    /**
     * 构造器
     *
     * @param index 洋葱表情动画id
     * @param isNew 是否为新表情
     */
    public GifMessage(int index, boolean isNew) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("洋葱表情");
        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        int gifType;

        // New faces are tagged 7 and old ones 5. showMessage relies on this tag to choose the
        // table and the index base.
        if (isNew) {
            gifType = 7;
        } else {
            gifType = 5;
        }
        try {
            // The JSON object opened by createDefCustomJson is extended with faceType and must be
            // closed with endObject before toString.
            JSONStringer jsonText = createDefCustomJson(gifType + "");
            jsonText.key("faceType").value(index);
            jsonText.endObject();
            jsonStr = jsonText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        customElem.setData(jsonStr.getBytes());
        // The text element goes first and the custom element second, which is the order
        // MessageFactory checks when it routes received messages.
        message.addElement(elem);
        message.addElement(customElem);
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        ViewGroup vg = getBubbleView(viewHolder);
        GifImageView iv = (GifImageView) LayoutInflater.from(context).inflate(R.layout.item_msg_online_gif, vg, false);
        try {

            JSONObject mCustomObject = getCustomJson();
            int factType = mCustomObject.getInt("faceType");
            int typeValue = mCustomObject.getInt("kChatMsgExTypeKey");

            if (typeValue == 5) {//表情
                // For example, faceType 3 with type 5 loads gifId[2]. An index outside a table
                // throws and is caught below, and the bubble still gets the empty view.
                ImageLoad.getInstance().loadGif(gifId[factType - 1], iv);
            } else if (typeValue == 7) {//新表情
                ImageLoad.getInstance().loadGif(gifnId[factType], iv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        vg.addView(iv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return getSenderNick() + "【洋葱表情】";
    }
}
