/*
 * Serializable record of one investment entry whose natural order is its roi value.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class InvestRecordBean implements Serializable,Comparable<InvestRecordBean> {

    private String date;
    private double money;
    private String roi;
    private String buyId;
    private String fromDing;
    private int status; //0是非官方，1是官方

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getRoi() {
        return roi;
    }

    public void setRoi(String roi) {
        this.roi = roi;
    }

    public String getBuyId() {
        return buyId;
    }

    public String getFromDing(){return fromDing;}

    public int getStatus() {
        return status;
    }

    @Override
    public int compareTo(InvestRecordBean o) {
        // Parses both roi strings as BigDecimal, so "5.0" and "5" compare equal and no float
        // rounding occurs. Each roi must be non-null numeric text, or the BigDecimal constructor
        // throws.
        BigDecimal a = new BigDecimal(roi);
        return a.compareTo(new BigDecimal(o.getRoi()));
    }

    @Override
    public String toString() {
        // Lists only date, money and roi; buyId, fromDing and status are left out.
        return "InvestRecordBean{" +
                "date='" + date + '\'' +
                ", money='" + money + '\'' +
                ", roi='" + roi + '\'' +
                '}';
    }
}
