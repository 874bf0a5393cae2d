/*
 * Holds seven int status flags, each read through its own getter. There are no setters, so values
 * come only from field-level filling such as reflection-based parsing, and any flag not filled
 * reads 0.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class OwnerStatusBean implements Serializable {

    private int realname;
    private int avatar;
    private int nickname;
    private int last7DayEarn;
    private int oldinvested;
    private int sinaPayPwd;
    private int sinaEntrust;

    public int getRealname() {
        return realname;
    }

    public int getLast7DayEarn() {
        return last7DayEarn;
    }

    public int getOldinvested() {
        return oldinvested;
    }

    public int getSinaPayPwd() {
        return sinaPayPwd;
    }

    public int getSinaEntrust() {
        return sinaEntrust;
    }

    public int getNickname() {
        return nickname;
    }

    public int getAvatar() {
        return avatar;
    }
}
