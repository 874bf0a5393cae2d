/*
 * Holds one shop order: picture, goods and address objects, an id, a count, words, three long
 * timestamps, an int status and shipping strings. getStatusStr turns the status into one of three
 * fixed labels.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class ShopListBean implements Serializable {

    /**
     * Three labels indexed by status, so the accepted status values are 0, 1 and 2.
     */
    private static final String[] STATUS_RESULT = new String[]{"下单成功", "发货完成", "已签收"};
    private String pic;
    /**
     * Typed with BuyGoodBean's nested Good and Address classes, so order data reuses those shapes.
     */
    private BuyGoodBean.Good goods;
    private BuyGoodBean.Address address;
    private String id;
    private int number;
    private String words;
    private long ctime;
    private long stime;
    private long rtime;
    private int status;
    private String sendCompany;
    private String sendNo;

    public String getId() {
        return id;
    }

    public BuyGoodBean.Good getGoods() {
        return goods;
    }

    public BuyGoodBean.Address getAddress() {
        return address;
    }

    public String getPic() {
        return pic;
    }

    public int getNumber() {
        return number;
    }

    public String getWords() {
        return words;
    }

    public long getCtime() {
        return ctime;
    }

    public long getStime() {
        return stime;
    }

    public long getRtime() {
        return rtime;
    }

    public int getStatus() {
        return status;
    }

    public String getSendCompany() {
        return sendCompany;
    }

    public String getSendNo() {
        return sendNo;
    }

    /**
     * Reads STATUS_RESULT[status]; for example status 2 gives the third label. A status below 0 or
     * above 2 throws ArrayIndexOutOfBoundsException.
     */
    public String getStatusStr() {
        return STATUS_RESULT[status];
    }
}
