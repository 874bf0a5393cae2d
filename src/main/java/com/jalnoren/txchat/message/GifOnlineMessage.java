/*
 * Builds and renders messages that carry a named online animated face. The sending constructor
 * puts a text element first, then a custom JSON element tagged 8 that stores the name under
 * onlineOnionFaceType. showMessage reads the name back and looks up the matching GIF item in the
 * local database. setGif then downloads it with Glide and sets it as the view's background, and
 * any failure is caught with the bubble still added.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.db.DbClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenbeno.model.bean.OnLineGifBean;
import com.zenbeno.util.F;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.IOException;

import org.json.JSONObject;
import org.json.JSONStringer;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifOnlineMessage extends TxMessage {

    public GifOnlineMessage(TIMMessage msg) {
        message = msg;
    }

    /**
     * 构造器
     *
     * @param name 在线洋葱表情名称
     */
    public GifOnlineMessage(String name) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("洋葱表情");
        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        try {
            JSONStringer jsonText = createDefCustomJson("8");
            // Only the name is sent. The receiver resolves it to a URL through its own database
            // lookup.
            jsonText.key("onlineOnionFaceType").value(name);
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
        ViewGroup vg = getBubbleView(viewHolder);
        View v = LayoutInflater.from(context).inflate(R.layout.item_msg_online_gif, vg, false);
        GifImageView iv = F.Find(v, R.id.iv);
        try {

            JSONObject mCustomObject = getCustomJson();
            String name = mCustomObject.getString("onlineOnionFaceType");
            // This looks up the item by name. Any exception here or in setGif is caught, which
            // leaves the inflated layout without a GIF.
            OnLineGifBean.GifItem gifItem = DbClient.getInstance().getOnLineGif(name);
            setGif(iv, gifItem.getGifUrl());

        } catch (Exception e) {
            e.printStackTrace();
        }
        vg.addView(v);
        showStatus(viewHolder);
    }

    public void setGif(GifImageView iv, String url) {
        // Glide fetches the raw GIF bytes asynchronously using the application context, so the
        // load is not tied to an activity lifecycle. The bytes are decoded into a GifDrawable in
        // the callback.
        Glide
                .with(AlaApplication.getInstance())
                .load(url)
                .asGif()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        GifDrawable gifDrawable=null;
                        try {
                            gifDrawable = new GifDrawable(resource);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The animation is set as the background of the GifImageView, not as its
                        // image source.
                        iv.setBackground(gifDrawable);
                    }
                });
    }

    @Override
    public String getSummary() {
        return getSenderNick() + "【洋葱表情】";
    }
}
