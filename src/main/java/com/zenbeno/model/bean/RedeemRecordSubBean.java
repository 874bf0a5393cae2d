/*
 * Holds one redemption record entry: its amount, a type string, and the id and type of the
 * investment it redeems, with getters only.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

/**
 * One redemption inside a group of the redeem records.
 */
public class RedeemRecordSubBean implements Serializable {

    /**
     * Amount as a double, read as given.
     */
    private double money;
    private String type;
    private String investId;
    private String investType;

    public double getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public String getInvestId() {
        return investId;
    }

    public String getInvestType() {
        return investType;
    }
}
