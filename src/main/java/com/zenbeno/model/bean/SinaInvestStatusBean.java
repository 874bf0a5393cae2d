package com.zenbeno.model.bean;

import java.io.Serializable;

/**
 * Status of a recharge or an investment at the payment partner: "1" done, "0" in progress.
 */
public class SinaInvestStatusBean implements Serializable {

    /**
     * Compared as the strings "1" and "0", not as numbers.
     */
    private String status;
    /**
     * Also a string, not parsed here.
     */
    private String money;

    public String getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }
}
