package com.zenbeno.model.bean;

import java.io.Serializable;

/**
 * One investment inside a day of the invest records.
 */
public class InvestRecordSubBean implements Serializable {

    private String rid;
    /**
     * A double, so totals built from it carry floating-point rounding.
     */
    private double amount;

    public String getRid() {
        return rid;
    }

    public double getAmount() {
        return amount;
    }
}
