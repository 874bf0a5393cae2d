/*
 * Builds and renders link-share messages. The builder puts the description in a text element and a
 * JSON with the sender profile plus title, desc, url and pic under chat type "6" in a custom
 * element. showMessage reads the JSON back into a send or receive card. A tap opens the url in
 * WebActivity when it is an http or https link, and otherwise shows a short toast.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.android.jalnoren.R;
import com.android.jalnoren.WebActivity;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.util.F;
import com.zenbeno.util.P;
import com.zenbeno.util.T;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ShareMessage extends TxMessage{
    public ShareMessage(TIMMessage msg) {
        message = msg;
    }

    public ShareMessage(String title, final String desc, final String url, final String pic){
        P.checkNotNull(desc);
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(desc);

        TIMCustomElem customElem = new TIMCustomElem();
        String jsonStr = "";
        try {
            // Same open-object pattern as the other builders: the profile keys come first, the
            // share keys are appended, then endObject closes the object.
            JSONStringer jsonText = createDefCustomJson("6");
            jsonText.key("title").value(title);
            jsonText.key("desc").value(desc);
            jsonText.key("url").value(url);
            jsonText.key("pic").value(pic);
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
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);

        int layoutId = R.layout.item_msg_share_rec;
        if(message.isSelf()){
            layoutId = R.layout.item_msg_share_send;
        }

        final ViewGroup vg = getBubbleView(viewHolder);
        View v = LayoutInflater.from(context).inflate(layoutId, vg, false);

        final TextView tvTitle = (TextView) F.Find(v, R.id.tvTitle);
        TextView tvContent = (TextView) F.Find(v, R.id.tvContent);
        ImageView ivIcon = (ImageView) F.Find(v, R.id.ivIcon);


        try {
            // A null JSON or a missing key ends rendering with an empty bubble and no click
            // listener set by this message.
            final JSONObject jobj = getCustomJson();
            final String title = jobj.getString("title");
            final String desc = jobj.getString("desc");
            final String url = jobj.getString("url");
            final String pic = jobj.getString("pic");

            tvTitle.setText(title);
            tvContent.setText(desc);

            ImageLoad.getInstance().load(pic, ivIcon, R.drawable.ic_launcher, R.drawable.ic_launcher);

            // The listener goes on the bubble container, not on the card. clearView resets it to
            // null on every render, so a recycled holder does not keep another message's link.
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isWebUrl(url)){
                        WebActivity.navToThis(context,url,title);
                    } else {
                        T.showShort(context,"无效的链接");
                    }
                }
            });

            vg.addView(v);
            showStatus(viewHolder);
        } catch (Exception e) {
            return;
        }

    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public String getSummary() {
        // getSenderNick is empty for one's own messages, so only the fixed label shows for them.
        return getSenderNick() + "【图文分享】";
    }

}
