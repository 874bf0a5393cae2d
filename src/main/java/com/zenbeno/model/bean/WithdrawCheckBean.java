/*
 * Read-only holder for one tips string.
 */
package com.zenbeno.model.bean;

public class WithdrawCheckBean {
    private String tips;

    public String getTips() {
        return tips;
    }

}
