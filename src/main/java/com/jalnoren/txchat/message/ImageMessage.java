/*
 * Wraps a picture message, either received or built from a local file for sending, and draws it in
 * a chat bubble as an image at most 150 dp wide and high, followed by the send status.
 */
package com.jalnoren.txchat.message;

import android.content.Context;
import android.widget.ImageView;

import com.jalnoren.txchat.adapter.ChatAdapter;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.util.DensityUtil;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

/**
 * Picture message: element 0 is the image, element 1 the default custom JSON without a chat type
 * key.
 */
public class ImageMessage extends TxMessage {

    public ImageMessage(TIMMessage msg) {
        message = msg;
    }

    /**
     * @param path the local file of the picture
     */
    public ImageMessage(String path) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
        // The image goes in first, since showMessage reads it back as element 0.
        message.addElement(createDefCustomElem(null));
        setIOSPushExt();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        ImageView iv = new ImageView(context);
        // Max width and height only take effect while bounds are adjusted, which also keeps the
        // picture's aspect ratio.
        iv.setAdjustViewBounds(true);
        iv.setMaxWidth(DensityUtil.dp2px(context, 150));
        iv.setMaxHeight(DensityUtil.dp2px(context, 150));
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        ImageLoad.getInstance().load(elem.getPath(), iv);
        getBubbleView(viewHolder).addView(iv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return getSenderNick() + "[图片]";
    }
}
