/*
 * Sends and renders PK challenge messages. The sending constructor stores the challenge words as
 * the text element and adds a custom JSON element tagged 2 holding id, words, count, creator and
 * level. showMessage inflates a send or receive layout by direction, shows the words and starts a
 * level-based animation. It also attaches PkClick, which posts the PK id on the EventBus when the
 * bubble is tapped.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.R;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.SendPkBean;
import com.zenbeno.util.F;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * PK挑战消息
 * kChatMsgExTypeKey 2
 */
public class PkMessage extends TxMessage {
    public PkMessage(TIMMessage msg) {
        message = msg;
    }

    public PkMessage(SendPkBean bean) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        String words = bean.getWords();
        // Empty words are replaced with a default built from the creator name and written back
        // into the bean, so the caller's bean changes too.
        if (TextUtils.isEmpty(words)) {
            words = bean.getCreatorNn() + "发起了PK挑战";
            bean.setWords(words);
        }
        elem.setText(bean.getWords());
        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        try {
            JSONStringer jsonText = createDefCustomJson("2");
            jsonText.key("id").value(bean.getId());
            jsonText.key("words").value(bean.getWords());
            jsonText.key("count").value(bean.getCreator());
            jsonText.key("creator").value(bean.getCreator());
            jsonText.key("level").value(bean.getLevel());
            jsonText.endObject();
            jsonStr = jsonText.toString();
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
        clearView(viewHolder);
        int layoutId = R.layout.item_msg_pkrec;
        // Own messages use the send layout, and setPkLevel makes the same split for its animation.
        if (message.isSelf()) layoutId = R.layout.item_msg_pksend;
        ViewGroup vg = getBubbleView(viewHolder);
        View v = LayoutInflater.from(context).inflate(layoutId, vg, false);
        TextView tvContent = F.Find(v, R.id.tvContent);
        ImageView ivPk = F.Find(v, R.id.ivPk);
        try {
            // All the reads and the addView call share one try, so a missing level or words key
            // leaves the bubble empty and skips showStatus.
            JSONObject jobj = getCustomJson();
            int level = jobj.getInt("level");
            String words = jobj.getString("words");
            tvContent.setText(words);
            setPkLevel(ivPk, level);
            v.setOnClickListener(new PkClick(jobj));
            vg.addView(v);
            showStatus(viewHolder);
        } catch (Exception e) {
        }
    }

    private void setPkLevel(ImageView ivPk, int level) {
        // Levels below 4 pick animation 1, levels 4 to 6 pick animation 2, and 7 or more pick
        // animation 3. For example, level 5 uses level_2.
        if (message.isSelf())
            if (level < 4) ivPk.setBackgroundResource(R.drawable.anim_pk_send_level_1);
            else if (level < 7) ivPk.setBackgroundResource(R.drawable.anim_pk_send_level_2);
            else ivPk.setBackgroundResource(R.drawable.anim_pk_send_level_3);
        else if (level < 4) ivPk.setBackgroundResource(R.drawable.anim_pk_reviced_level_1);
        else if (level < 7) ivPk.setBackgroundResource(R.drawable.anim_pk_reviced_level_2);
        else ivPk.setBackgroundResource(R.drawable.anim_pk_reviced_level_3);
        // The cast requires the chosen background to be an AnimationDrawable. start is skipped if
        // the animation is already running.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivPk.getBackground();
        if (!animationDrawable.isRunning()) animationDrawable.start();
    }

    @Override
    public String getSummary() {
        String s = "【PK信息】";
        try {
            TIMTextElem tElem = (TIMTextElem) message.getElement(0);
            s = tElem.getText();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Keeps the parsed custom JSON of one message so that a tap can read the PK id later.
     */
    private class PkClick implements View.OnClickListener {
        private JSONObject jobj;

        public PkClick(JSONObject jobj) {
            this.jobj = jobj;
        }

        @Override
        public void onClick(View v) {
            try {
                // The id is read as a string and parsed to a long. A non-numeric id throws
                // NumberFormatException, which is caught and logged.
                String pk_id = jobj.getString("id");
                EventBus.getDefault().post(new Event.GoPk(Long.parseLong(pk_id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
