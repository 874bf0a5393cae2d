/*
 * Serializable pair of a status string and an int earnings figure, read through getters.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class InveststatusBean implements Serializable{

        String userStatus;
        int last7DayEarn;

    public String getUserStatus() {
        return userStatus;
    }

    public int getLast7DayEarn() {
        return last7DayEarn;
    }
}
