/*
 * Holds a list of goods with a version string and a local timestamp, and decides whether that
 * snapshot is older than one day. Call setStamp when the list is stored; isExpire then compares
 * the current clock with that stamp. Each GoodItem is a read-only record of strings plus a list of
 * picture strings. The whole tree is Serializable, so it can be saved and read back with the stamp
 * intact.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class GoodBean implements Serializable {
    /**
     * Five distinct tab type codes, 1 through 5; none of them is read inside this class.
     */
    public static final int MARKET_TAB_TYPE_NONE = 1;
    public static final int MARKET_TAB_TYPE_PRICE = 2;
    public static final int MARKET_TAB_TYPE_TIME = 3;
    public static final int MARKET_TAB_TYPE_NEW = 4;
    public static final int MARKET_TAB_TYPE_AMOUNT = 5;
    //一天
    static final long EXPIRE_TIME = 24 * 1000 * 60 * 60;


    public List<GoodItem> getGoods() {
        return goods;
    }

    public String getVersion() {
        return version;
    }

    private List<GoodItem> goods;
    private String version;
    private long stamp;

    public boolean isExpire() {
        long cur = System.currentTimeMillis();
        // Math.abs makes a stamp in the future count as expired too; a stamp never set stays 0, so
        // the result is true.
        if (Math.abs(cur - stamp) > EXPIRE_TIME)
            return true;
        else
            return false;
    }

    public void setStamp() {
        stamp = System.currentTimeMillis();
    }

    public static class GoodItem implements Serializable {
        public String getId() {
            return id;
        }

        private String id;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPic() {
            return pic;
        }

        public List<String> getPics() {
            return pics;
        }

        public String getOnion() {
            return onion;
        }

        public String getPrice() {
            return price;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getEnName() {
            return enName;
        }

        public String getPriority() {
            return priority;
        }

        public String getStock() {
            return stock;
        }

        public String getLabel() {
            return label;
        }

        private String name;
        private String desc;
        private String pic;
        private List<String> pics;
        private String onion, price, type;
        private String status, enName, priority;
        private String stock, label;
    }
}
