/*
 * Serializable record of an exp money entry: its id, amount and time range as strings, plus an int
 * status. Entries sort by status, and getStatusDesc turns the status into a display label.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class ExpMoneyBean implements Serializable,Comparable<ExpMoneyBean>{

    public static final int SATTE_INACTIV = 1;  //未开启
    public static final int STATE_ACTIV = 2;    //已开启
    public static final int STATE_FINISH = 3; //已完成
    public static final int STATE_ANNUL = 5;  //已经过期


    private String expid;
    private String amount;
    private String timeexp;
    private String timeinusestart;
    private String timeinuseend;
    private int status;


    public String getExpid() {
        return expid;
    }

    public String getAmount() {
        return amount;
    }

    public String getTimeexp() {
        return timeexp;
    }

    public String getTimeinusestart() {
        return timeinusestart;
    }

    public String getTimeinuseend() {
        return timeinuseend;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int compareTo(ExpMoneyBean expMoneyBean) {
        // Ascending by status: SATTE_INACTIV (1) sorts before STATE_ACTIV (2), STATE_FINISH (3)
        // and STATE_ANNUL (5). Equal statuses compare as 0.
        return status-expMoneyBean.status;
    }

    /**
     * An unknown status gives an empty string.
     */
    public String getStatusDesc(){
        String r="";
        // Each of the four constants has one label; status 4, for example, matches no case.
        switch (status){
            case SATTE_INACTIV:
                r="未启用";
                break;
            case  STATE_ACTIV:
                r="使用中";
                break;
            case STATE_FINISH:
                r="已使用";
                break;
            case STATE_ANNUL:
                r="已失效";
                break;
        }
        return r;
    }
}
