/*
 * Read-only record of a buy id, a product name, a money amount, an int end type and a long time
 * value.
 */
package com.zenbeno.model.bean;

public class OverRecordBean {
    public String getBuyId() {
        return buyId;
    }

    public String getProductName() {
        return productName;
    }

    public double getMoney() {
        return money;
    }

    public long getOverTime() {
        return overTime;
    }

    public int getEndType() {
        return endType;
    }

    private String buyId;
    private double money;
    private int endType;
    private String productName;
    private long overTime;
}
