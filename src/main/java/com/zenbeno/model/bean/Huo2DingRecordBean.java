/*
 * Read-only record of a long date value, a double money amount and a product name; nothing here
 * writes the fields.
 */
package com.zenbeno.model.bean;

public class Huo2DingRecordBean {
    private long recordDate;
    private double money;

    public long getRecordDate() {
        return recordDate;
    }

    public double getMoney() {
        return money;
    }

    public String getToDingProductName() {
        return toDingProductName;
    }

    private String toDingProductName;
}
