/*
 * Builds and renders red-packet chat messages. The builder turns a SendRedbagBean into a
 * TIMMessage with the words as a text element and a custom element whose JSON holds the sender
 * profile plus the packet fields. showMessage reads that JSON back to fill a send or receive
 * bubble with an animated level icon. A tap on the bubble posts an Event.QueryRedbag on the
 * default EventBus for a subscriber to handle.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.R;
import com.android.jalnoren.db.OwnerDao;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.SendRedbagBean;
import com.zenbeno.util.F;
import com.zenbeno.util.P;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RedbagMessage extends TxMessage{
    public RedbagMessage(TIMMessage msg) {
        message = msg;
    }

    public RedbagMessage(SendRedbagBean bean){
        P.checkNotNull(bean);
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(bean.getWords());

        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        try {
            // createDefCustomJson returns an object that is still open, with the profile keys
            // written and chat type "1", so the packet keys are added to the same object before
            // endObject closes it.
            JSONStringer jsonText = createDefCustomJson("1");
            jsonText.key("isAsk").value(bean.getIsAsk());
            jsonText.key("id").value(bean.getId());
            jsonText.key("words").value(bean.getWords());
            jsonText.key("count").value(bean.getNumber());
            jsonText.key("amount").value(bean.getAmount());
            jsonText.key("creator").value(bean.getCreator());
            jsonText.key("level").value(OwnerDao.getInstance().getLevel());//自己creator的level,红包等级是由creator的level决定
            jsonText.endObject();
            jsonStr = jsonText.toString();
        } catch (Exception e) {
            // If any step throws, jsonStr stays empty and the custom element carries zero bytes,
            // so showMessage later finds no JSON and draws nothing.
            e.printStackTrace();
        }
        System.out.println("sendText jsonStr is: " + jsonStr);
        customElem.setData(jsonStr.getBytes());

        // Order matters: the text element must be at index 0 and the custom element at index 1,
        // because getCustomJson and getSummary read them by position.
        message.addElement(elem);
        message.addElement(customElem);
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);

        int layoutId = R.layout.item_msg_redbag_rec;
        if(message.isSelf()){
            layoutId = R.layout.item_msg_redbag_send;
        }

        final ViewGroup vg = getBubbleView(viewHolder);
        View v = LayoutInflater.from(context).inflate(layoutId, vg, false);

        final TextView tvContent = (TextView) F.Find(v, R.id.tvContent);
        ImageView ivRedbag = (ImageView) F.Find(v, R.id.ivRedbag);

        try {
            // A null JSON or a missing key throws into the catch, which returns before addView, so
            // the bubble stays empty and no status is shown.
            final JSONObject jobj = getCustomJson();
            int level = jobj.getInt("level");
            String words = jobj.getString("words");
            tvContent.setText(words);
            setRedbagLevel(ivRedbag, level);

            v.setOnClickListener(new RedbagClick(jobj));
            vg.addView(v);
            showStatus(viewHolder);
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Chooses one of three backgrounds by level, with separate send and receive sets: below 4
     * gives level 1, 4 to 6 gives level 2, and 7 and above gives level 3, so level 5 on one's own
     * message uses anim_redbag_send_level_2.
     */
    private void setRedbagLevel(ImageView iv, final int level) {
        if(message.isSelf()){
            if(level < 4) {
                iv.setBackgroundResource(R.drawable.anim_redbag_send_level_1);

            } else if(level < 7){
                iv.setBackgroundResource(R.drawable.anim_redbag_send_level_2);
            } else {
                iv.setBackgroundResource(R.drawable.anim_redbag_send_level_3);
            }
        } else {
            if(level < 4) {
                iv.setBackgroundResource(R.drawable.anim_redbag_reviced_level_1);

            } else if(level < 7){
                iv.setBackgroundResource(R.drawable.anim_redbag_reviced_level_2);
            } else {
                iv.setBackgroundResource(R.drawable.anim_redbag_reviced_level_3);
            }
        }
        // The cast needs the chosen background to be an AnimationDrawable; a ClassCastException
        // here is caught by showMessage, which then leaves the bubble empty.
        AnimationDrawable animationDrawable = (AnimationDrawable)iv.getBackground();
        if(!animationDrawable.isRunning()){
            animationDrawable.start();
        }

    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append(getSenderNick()).append("【洋葱红包】");
        try {
            // Element 0 is read as the text element; if the lookup or cast fails, the summary is
            // only the nick prefix and the label.
            TIMTextElem tElem = (TIMTextElem) message.getElement(0);
            sb.append(tElem.getText());
        } catch (Exception e) {
        }
        return sb.toString();
    }

    private class RedbagClick implements View.OnClickListener{
        private  JSONObject jobj ;
        public RedbagClick(JSONObject jobj){
            this.jobj = jobj;
        }

        @Override
        public void onClick(View v) {
            // If any key is missing, JSONException skips the post, so the tap does nothing.
            try {
                // un and avatar are the profile keys that createDefCustomJson writes, so they
                // describe the sender, while creator is a packet field.
                String creator_name = jobj.getString("un");
                String creator_avatar = jobj.getString("avatar");
                String owner_id = jobj.getString("creator");
                String id = jobj.getString("id");
                String words = jobj.getString("words");

                Event.QueryRedbag bean = new Event.QueryRedbag();
                bean.id = id;
                bean.words = words;
                bean.author = creator_avatar;
                bean.nick = creator_name;
                bean.creator = owner_id;
                // True only for one's own packet in a one-to-one conversation; received packets
                // and group packets give false.
                bean.isSingleSelf = message.isSelf() && message.getConversation().getType() == TIMConversationType.C2C;

                EventBus.getDefault().post(bean);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
