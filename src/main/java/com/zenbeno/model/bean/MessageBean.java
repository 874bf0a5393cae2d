/*
 * Page of messages with an unread count; each MessageItem holds one message's type code, text,
 * links and a read flag. Only read can change after creation, through setRead, so a caller can
 * mark an item locally without touching unRead.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {

    /**
     * Type codes are Strings, so compare them with equals, for example
     * TYPE_COUPON.equals(item.getType()).
     */
    public static final String TYPE_WITHDRAW = "100";//提领
    public static final String TYPE_CREDITOR = "101";//出借
    public static final String TYPE_LIFT = "103";//提升

    public static final String TYPE_COUPON = "600";//洋葱卷激活成功



    /**
     * The apply and success codes for redemption sit in the 1200 range.
     */
    public static final String TYPE_REDEEM_APPLY_SUCCEED = "1200";
    public static final String TYPE_REDEEM_SUCCEED = "1201";

    public static final String TYPE_COUPON_PACKAGE = "601";//洋葱转账红包




    public int getUnRead() {
        return unRead;
    }

    public List<MessageItem> getMessageList() {
        return messageList;
    }

    private int unRead;
    private List<MessageItem> messageList;

    public static class MessageItem implements Serializable {
        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getAttr() {
            return attr;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        public long getCreateTime() {
            return createTime;
        }

        /**
         * read is an int flag, not a boolean; its value comes from the data or from setRead.
         */
        public int getRead() {
            return read;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * system is likewise an int flag.
         */
        public int getSystem() {
            return system;
        }

        private String id;
        private String type;
        private String content;
        private String title;
        private String attr;
        private String url;
        private String image;
        private long createTime;
        private int read;
        private String userId;
        private int system;

        public void setRead(int read) {
            this.read = read;
        }
    }
}
