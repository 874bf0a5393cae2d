/*
 * Wraps received SDK messages in the matching TxMessage subclass. getMessage switches on the type
 * of element 0, and text messages go to getTextMessage. getTextMessage reads kChatMsgExTypeKey
 * from a custom element at index 1 to pick a custom subclass. Null input, unhandled element types
 * and unknown custom types all give null, so callers must check the result.
 */
package com.jalnoren.txchat.message;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * 消息工厂，仅仅用于生成接收消息
 */
public class MessageFactory {
    /**
     * The private constructor leaves only the static methods for use.
     */
    private MessageFactory() {
    }

    public static TxMessage getMessage(TIMMessage msg) {
        TxMessage message = null;

        if (msg != null) {
            // The first element alone decides which wrapper class is used.
            TIMElem elem = msg.getElement(0);

            switch (elem.getType()) {
                case Text:
                    message = getTextMessage(msg);
                    break;
                case Image:
                    message = new ImageMessage(msg);
                    break;
                case Sound:
                    message = new SoundMessage(msg);
                    break;
                case GroupTips:
                    message = new GroupTipMessage(msg);
                    break;
                default:
                    break;
            }
        }

        return message;
    }

    /**
     * 获取文本消息，文本消息可能是自定义消息也可能是原生消息
     * 原生消息没有自定义消息
     *
     * @param msg 消息
     * @return TxMessage
     */
    private static TxMessage getTextMessage(TIMMessage msg) {
        TxMessage message = null;

        // A plain text message has no custom element at index 1, so it is wrapped as TextMessage
        // without any JSON parsing.
        if (msg.getElementCount() < 2 || !(msg.getElement(1) instanceof TIMCustomElem)) {
            // 原生文本消息，没有自定义元素
            return new TextMessage(msg);
        }

        try {
            // The second element is known to be a custom element here.
            TIMCustomElem custom = (TIMCustomElem) msg.getElement(1);
            JSONObject jobj = new JSONObject(new String(custom.getData()));
            // Custom JSON without the type key is treated as plain text. An unlisted type such as
            // 9 leaves message null, and a swallowed parse failure gives the same result.
            if (jobj.has("kChatMsgExTypeKey")) {
                int type = jobj.getInt("kChatMsgExTypeKey");
                switch (type) {
                    case 1:
                        //红包
                        message = new RedbagMessage(msg);
                        break;
                    case 2:
                        //PK挑战
                        message = new PkMessage(msg);
                        break;
                    case 3:
                        // 红包对决反馈
                        message = new RedbagFeedbackMessage(msg);
                        break;
                    case 4:
                        // PK反馈
                        message = new PkFeedbackMessage(msg);
                        break;
                    // Types 5 and 7 share GifMessage, which tells them apart when rendering.
                    case 5:
                        // 表情
                    case 7://新表情
                        message = new GifMessage(msg);
                        break;
                    case 6:
                        // 分享
                        message = new ShareMessage(msg);
                        break;
                    case 8:
                        //在线洋葱表情
                        message = new GifOnlineMessage(msg);
                        break;
                }
            } else {
                // 文本
                message = new TextMessage(msg);
            }
        } catch (Exception e) {

        }

        return message;
    }
}
