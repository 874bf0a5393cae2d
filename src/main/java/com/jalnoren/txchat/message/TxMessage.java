/*
 * Base for chat message wrappers around a TIMMessage whose element 0 carries the content and whose
 * element 1 is a custom element holding a JSON profile of the sender (uid, un, sex, avatar, and an
 * optional kChatMsgExTypeKey). Subclasses build that layout with createDefCustomJson or
 * createDefCustomElem and attach offline push data with setIOSPushExt. When a row is bound,
 * setHasTime runs before showMessage. Subclass showMessage calls clearView, fills the container
 * from getBubbleView, then calls showStatus. Resend and copy requests go out as Event.OptImMessage
 * on the default EventBus.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.jalnoren.txchat.util.TimeUtils;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.db.OwnerDao;
import com.zenbeno.event.Event;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMMessageStatus;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class TxMessage {
    protected final String TAG = "Message";
    TIMMessage message;
    //只在showMessage 的时候生效
    private boolean hasTime;

    //send error information
    String error;

    public TxMessage(){

    }

    public TxMessage(TIMMessage msg){
        message = msg;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     *
     * @param viewHolder
     * @return 可能返回的rightMsg 或者 leftMsg 用于添加内容 init bubble view content
     */
    public ViewGroup getBubbleView(ChatAdapter.ViewHolder viewHolder){
        viewHolder.vg.setVisibility(View.VISIBLE);
        viewHolder.tvSystem.setVisibility(hasTime?View.VISIBLE:View.GONE);
        viewHolder.tvSystem.setText(TimeUtils.getChatTimeStr(message.timestamp()));

        String author = "";
        String nick = "";
        int sex =-1;
        // Any failure, including a null JSON, keeps the empty defaults and sex -1, so setHead
        // still runs.
        try {
            JSONObject jCustom = getCustomJson();
            author=  jCustom.getString("avatar");
            nick=  jCustom.getString("un");
            sex=  jCustom.getInt("sex");
        } catch (Exception e) {}
        if(message.isSelf()){
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.ivRightAuthor.setHead(author,nick,sex);
            // Tapping the error icon on one's own message posts OPT_RESEND for this message so the
            // subscriber can act on the failed send.
            viewHolder.vError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Event.OptImMessage(Event.OptImMessage.OPT_RESEND,TxMessage.this));
                }
            });
            return viewHolder.rightMsg;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.ivLeftAuthor.setHead(author,nick,sex);
            // The sender nick is shown above received messages only in group conversations.
            if(message.getConversation().getType()  == TIMConversationType.Group){
                viewHolder.tvSender.setVisibility(View.VISIBLE);
                viewHolder.tvSender.setText(nick);
            } else {
                viewHolder.tvSender.setVisibility(View.GONE);
            }
            return viewHolder.leftMsg;
        }
    }

    protected JSONObject getCustomJson(){
        try {
            // Needs at least two elements with a TIMCustomElem at index 1. Fewer elements, another
            // element type or unparsable bytes all return null. The bytes are decoded with the
            // platform default charset.
            if(message.getElementCount()>=2){
                TIMCustomElem custom = (TIMCustomElem) message.getElement(1);
                return new JSONObject(new String(custom.getData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //会返回一个TIMCustomElem
    protected TIMElem createDefCustomElem(String chatType) {
        TIMCustomElem custom = new TIMCustomElem();

        String jsonStr = "";
        try {
            // endObject closes the object that createDefCustomJson left open, and the element also
            // carries the push ext bytes.
            jsonStr = createDefCustomJson(chatType).endObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        custom.setData(jsonStr.getBytes());
        custom.setExt(createExtBytes());
        return custom;
    }
    //如果chatType 为空 则不添加key
    protected JSONStringer createDefCustomJson(String chatType) {
        // Returns the stringer with the object still open, so callers may append keys and must
        // call endObject; on JSONException it returns null.
        JSONStringer stringer = null;
        try {
            stringer = new JSONStringer().object().key("uid").value(AlaApplication.getInstance().getUserId_2())
                    .key("un").value(OwnerDao.getInstance().getNickName())
                    .key("sex").value(OwnerDao.getInstance().getSex())
                    .key("avatar").value(OwnerDao.getInstance().getAvadarThumb());
            if(!TextUtils.isEmpty(chatType)){
                stringer.key("kChatMsgExTypeKey").value(chatType);
            }
        } catch (JSONException e) {
            stringer = null;
        }
        return stringer;
    }

     /**
      * Parsed profile fields; sex stays -1 when the JSON has no sex key.
      */
     static class DefCustom{
        public String un;
        public String uid;
        public String avatar;
        public int sex =-1;
    }


    protected DefCustom getDefCustom(){
        JSONObject jobj = getCustomJson() ;
        if(jobj == null)
            return null;
        // un, uid and avatar are required, and a missing one makes the whole result null; sex is
        // optional.
        try {
            DefCustom custom = new DefCustom();
            custom.un = jobj.getString("un");
            custom.uid = jobj.getString("uid");
            custom.avatar = jobj.getString("avatar");
            if(jobj.has("sex"))
                custom.sex = jobj.getInt("sex");
            return custom;
        } catch (Exception e) {
            return null;
        }
    }

    protected void setIOSPushExt(){
        TIMMessageOfflinePushSettings push = new TIMMessageOfflinePushSettings();
        push.setExt(createExtBytes());
        message.setOfflinePushSettings(push);
    }

    /**
     * The ext JSON records the app type plus the current chat type and id held by the application
     * when the message is built. On failure it is an empty array.
     */
    protected byte[] createExtBytes() {
        byte[] bytes ;
        try {
            JSONObject objExt = new JSONObject();
            objExt.put("type", "MrOnionChat");
            objExt.put("chatType", AlaApplication.getInstance().getCurrentChatType());
            objExt.put("chatId", AlaApplication.getInstance().getCurrentChatId());//ios跳转到聊天界面传的参数
            bytes = objExt.toString().getBytes();
        } catch (Exception e) {
            bytes =  new byte[0];
        }
        return bytes;
    }

    /**
     * Empty for one's own messages, a null message or an unreadable profile; otherwise "un:  "
     * with two spaces, used as the summary prefix.
     */
    protected String getSenderNick(){
        String s ;
        if(message == null){
            s = "";
        } else {
            s = "";
            if(!message.isSelf()){
                DefCustom cus = getDefCustom();
                if(cus!= null){
                    s = cus.un + ":  ";
                }
            }
        }
        return s;
    }

    public void showStatus(ChatAdapter.ViewHolder viewHolder){
        // Only these three statuses change the views; any other status keeps whatever visibility
        // the recycled holder had.
        switch (message.status()){
            case Sending:
                viewHolder.vError.setVisibility(View.GONE);
                viewHolder.pbSend.setVisibility(View.VISIBLE);
                break ;
            case SendSucc:
                viewHolder.vError.setVisibility(View.GONE);
                viewHolder.pbSend.setVisibility(View.GONE);
                break ;
            case SendFail:
                viewHolder.vError.setVisibility(View.VISIBLE);
                viewHolder.pbSend.setVisibility(View.GONE);
                //这个Fail的是左边heads显示的view
                viewHolder.leftPanel.setVisibility(View.GONE);
                break ;
        }
    }

    public boolean isSelf(){
        return message.isSelf();
    }

    public abstract String getSummary();
    public  Spannable getSummarySpannable(){
        return null;
    }

    public boolean getHasTime() {
        return hasTime;
    }

    public String getError() {
        return error;
    }

    /**
     * The argument is the previous message, and null means this is the first, so the time shows.
     * Otherwise the time shows only when the gap is over 300: 1000 after 650 is 350 and shows,
     * 1000 after 800 is 200 and does not, and exactly 300 does not.
     */
    public void setHasTime(TIMMessage message) {
        if(message == null)
            hasTime = true;
        else
            hasTime = (this.message.timestamp() - message.timestamp()) > 5 * 60  ;
    }
    public boolean isSendFail(){
        return message.status() == TIMMessageStatus.SendFail;
    }

    protected void clearView(ChatAdapter.ViewHolder viewHolder){
        // Each getBubbleView call repeats the header setup and returns the same side's container,
        // so both lines act on one ViewGroup.
        getBubbleView(viewHolder).removeAllViews();
        //好多情况下,viewHolder是恢复的,他里面可能已经存有了点击的callback,所以需要都先干掉
        getBubbleView(viewHolder).setOnClickListener(null);
    }
    //只干掉view,不清除点击的callback
    protected void clearViewOnly(ChatAdapter.ViewHolder viewHolder){
        getBubbleView(viewHolder).removeAllViews();
    }

    /**
     * Returns un from the custom JSON, or an empty string when it cannot be read.
     */
    public String  getSender(){
        String nick = "";
        try {
            JSONObject jCustom = getCustomJson();
            jCustom.getString("avatar");
            nick=  jCustom.getString("un");
        } catch (Exception e) {}
        return nick;
    }

    public TIMMessage getTIMMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow only the wrapped TIMMessage, so two wrappers of the same
        // message are equal even across subclasses.
        return o instanceof  TxMessage && message.equals(((TxMessage)o).message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }
}
