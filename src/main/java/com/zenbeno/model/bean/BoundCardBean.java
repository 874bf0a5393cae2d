package com.zenbeno.model.bean;

/**
 * Describes a bound bank card: its bank id and name plus first, single and daily charge limits.
 * The limits are strings, so callers must parse them before comparing amounts.
 */
public class BoundCardBean {
    private String bankId;
    private String bankName;
    private String firstChargeLimit;
    private String singleChargeLimit;
    private String dailyChargeLimit;

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getFirstChargeLimit() {
        return firstChargeLimit;
    }

    public String getSingleChargeLimit() {
        return singleChargeLimit;
    }

    public String getDailyChargeLimit() {
        return dailyChargeLimit;
    }
}
