/*
 * Read-only pair of an int type code and a text message.
 */
package com.zenbeno.model.bean;

public class InvestCheckBean {
    private int type;

    public int getType() {
        return type;
    }

    public String getWords() {
        return words;
    }

    private String words;
}
