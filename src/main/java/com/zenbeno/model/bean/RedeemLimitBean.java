/*
 * Read-only pair made up of an int type code and a message string.
 */
package com.zenbeno.model.bean;

public class RedeemLimitBean {
    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
