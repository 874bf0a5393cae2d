/*
 * Serializable coupon record. Investment targets and awards are doubles, times are longs, and
 * comments and actualOnion are strings. Every field is read-only, and coupons sort by status alone
 * through compareTo. Coupons with equal status compare as 0 even when other fields differ, so a
 * TreeSet would keep only one coupon per status.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class CouponBean implements Serializable,Comparable<CouponBean>{
    private  long id;
    private   int status;
    private   double targetAward;
    private   double targetInvest;
    private   int limitDays;
    private   int awardDays;
    private   double dayAward;
    private   double areadyInvest;  //好友已经投资 的总额
    private   double moreInvest;     //还要 投资的总额

    private long expireTime;
    private long serverTime;
    private long startTime;
    private long stopTime;
    private long endTime;
    private long actualDays;
    private double wardMoney;

    private    String cmts;
    private    String actualOnion;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getLimitDays() {
        return limitDays;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public double getTargetAward() {
        return targetAward;
    }

    public double getTargetInvest() {
        return targetInvest;
    }


    public int getAwardDays() {
        return awardDays;
    }

    public double getDayAward() {
        return dayAward;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getCmts() {
        return cmts;
    }

    public double getAreadyInvest() {
        return areadyInvest;
    }

    public double getMoreInvest() {
        return moreInvest;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getActualDays() {
        return actualDays;
    }

    public String getActualOnion() {
        return actualOnion;
    }

    public long getStopTime() {
        return stopTime;
    }

    public double getWardMoney() {
        return wardMoney;
    }

    @Override
    public int compareTo(CouponBean couponBean) {
        // Reduces to getStatus() - couponBean.getStatus(), so lower status sorts first. For
        // example, statuses 1 and 3 give -(3 - 1) = -2, which places the status-1 coupon ahead.
        return  -(couponBean.getStatus()- getStatus());
    }






}
