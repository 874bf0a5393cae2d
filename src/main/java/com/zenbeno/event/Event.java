/*
 * Groups the event payload classes that screens pass to one another. Marker classes have no fields
 * and signal by their type alone. Others pair an integer code with the value it refers to, as
 * SinaOpt, Notice, ImEvent and OptImMessage do. The private constructor keeps Event itself from
 * being instantiated.
 */
package com.zenbeno.event;

import com.jalnoren.txchat.message.TxMessage;
import com.zenbeno.model.bean.ProductConfigBean;

import java.io.Serializable;

public class Event {

    private Event() {
    }

    public static class SinaOpt {
        public static final int NAME_AUTH = 1;
        public static final int PASSWORD = 2;
        public static final int SIGN_DEAL = 3;
        public static final int RECHARGE = 4;
        public static final int WITHDRAW = 5;
        public static final int CHANGECARD = 6;

        /**
         * opt carries one of the codes above, succeed the outcome, and obj any extra payload.
         */
        public int opt;
        public boolean succeed;
        public Object obj;

        public SinaOpt(int opt, boolean succeed, Object obj) {
            this.opt = opt;
            this.succeed = succeed;
            this.obj = obj;
        }

        /**
         * The shorter constructors assume success. For example, new SinaOpt(RECHARGE) gives opt 4,
         * succeed true and obj null.
         */
        public SinaOpt(int opt, Object obj) {
            this(opt, true, obj);
        }

        public SinaOpt(int opt) {
            this(opt, true, null);
        }
    }

    public static class ProductConfig {
        public ProductConfigBean config;

        public ProductConfig(ProductConfigBean bean) {
            config = bean;
        }
    }

    /**
     * Marker events with no fields; a receiver acts on the class alone.
     */
    public static class CloseTxChatActivity {
    }
    public static class GoToDingQiTab {
    }
    public static class GoToMarketTab {
    }

    public static class GoToHomeTab {
    }

    public static class GoToAccountTab {
    }

    public static class GoToInvestAccount {

        /**
         * Both values are set only by the constructor and have getters but no setters.
         */
        private boolean isFromProductDetail;
        private ProductConfigBean productBean;

        public GoToInvestAccount(boolean isFromProductDetail, ProductConfigBean productBean) {
            this.isFromProductDetail = isFromProductDetail;
            this.productBean = productBean;
        }

        public boolean isFromProductDetail() {
            return isFromProductDetail;
        }

        public ProductConfigBean getProductBean() {
            return productBean;
        }
    }

    public static class GoToFixedAccount {

        private ProductConfigBean productBean;

        public GoToFixedAccount(ProductConfigBean productBean) {
            this.productBean = productBean;
        }

        public ProductConfigBean getProductBean() {
            return productBean;
        }
    }

    public static class Notice {
        public static final int TYPE_SYSTEM = 1;
        public static final int TYPE_ACITIVITY = 2;
        public static final int TYPE_RERRESH = 3;

        public int type;
        public int unRead;

        public Notice(int type, int unRead) {
            this.type = type;
            this.unRead = unRead;
        }

        /**
         * The no-arg form builds a refresh notice: type 3, with unRead left at the int default of
         * 0.
         */
        public Notice() {
            type = TYPE_RERRESH;
        }
    }

    /**
     * Implements Serializable so it can pass through Java serialization. All fields are public and
     * set directly, as the class has only the default constructor.
     */
    public static class QueryRedbag implements Serializable{
        public String author;
        public String creator;
        public String id;
        public String nick;
        public String words;

        public boolean isSingleSelf;
    }

    public static class WebShare {
        private String type;
        private String msgType;
        private boolean succeed;

        public WebShare() {}

        public WebShare(String type, String msgType, boolean succeed) {
            this.type = type;
            this.msgType = msgType;
            this.succeed = succeed;
        }


        /**
         * This constructor leaves msgType null, and the no-arg one leaves every field at its
         * default.
         */
        public WebShare(String type, boolean succeed) {
            this.type = type;
            this.succeed = succeed;
        }



        public String getType() {
            return type;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
    }

    public static class GoPk {

        public long pkId;

        public GoPk(long pkId) {
            this.pkId = pkId;
        }
    }

    public static class AccountChange {
    }

    public static class ImEvent {
        public static final int CODE_READ_MSG = 1;
        public static final int CODE_CHANGE_GROUP_NAME = 2;
        public static final int CODE_EXIT_GROUP = 3;
        public int code;//1.已读  2.修改群名称  3.退群
        public Object obj;

        public Object extra1;//预留参数
        public ImEvent(int code) {
            this.code = code;
        }

    }

    public static class OptImMessage {
        public static final int OPT_COPY = 1;
        public static final int OPT_RESEND = 2;
        public TxMessage tMsg;
        /**
         * Selects copy (1) or resend (2) for the message held in tMsg.
         */
        public int opt;

        public OptImMessage(int opt, TxMessage msg) {
            this.opt = opt;
            tMsg = msg;
        }
    }
}
