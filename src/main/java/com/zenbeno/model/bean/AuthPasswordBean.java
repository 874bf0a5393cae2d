package com.zenbeno.model.bean;

/**
 * Holds an int type and a message string, both read-only.
 */
public class AuthPasswordBean {
    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
