/*
 * Read-only record of a single investment: its id, a cellphone string, the invest time as a long
 * and the invested amount.
 */
package com.zenbeno.model.bean;

public class ProductRecordBean {
    private long id;
    private String cellphone;
    private long investTime;
    private double investMoney;

    public long getId() {
        return id;
    }

    public String getCellphone() {
        return cellphone;
    }

    public long getInvestTime() {
        return investTime;
    }

    public double getInvestMoney() {
        return investMoney;
    }
}
