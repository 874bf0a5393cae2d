/*
 * Version-check response with the same code, message, update flag and LoginBean.NewVersion shape
 * as a login, minus the user and session parts.
 */
package com.zenbeno.model.bean;

public class NewVersionBean {
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getUpdate() {
        return update;
    }

    public LoginBean.NewVersion getNewVersion() {
        return newVersion;
    }

    private String code;
    private String message;
    private int update;
    private LoginBean.NewVersion newVersion;
}
