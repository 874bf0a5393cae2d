/*
 * Read-only result of a coupon check. Status, id, day limit and expiry time are numbers; the
 * investment target, award amounts, times and comments are strings. It has getters only and no
 * setters.
 */
package com.zenbeno.model.bean;

public class CheckCouponBean {
    /**
     * 状态 -1=重复使用不能享受 0=未达到要求  1=可领取  2=未开始  3=活动结束
     */
    private int status;
    private long id;
    private int limitDays;
    private long expireTime;
    /**
     * Unlike CouponBean, the amounts and times from here on are strings and must be parsed before
     * arithmetic; expireTime alone is a long.
     */
    private String targetInvest;
    private String targetAward;
    private   String awardDays;
    private   String dayAward;
    private   String serverTime;
    private    String cmts;
    private    String startTime;
    private    String endTime;
    private    String actualDays;
    private    String actualOnion;
    private    String awardMoney;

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

    public String getTargetAward() {
        return targetAward;
    }

    public String getTargetInvest() {
        return targetInvest;
    }

    public String getAwardDays() {
        return awardDays;
    }

    public String getDayAward() {
        return dayAward;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getCmts() {
        return cmts;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getActualDays() {
        return actualDays;
    }

    public String getActualOnion() {
        return actualOnion;
    }

    public String getAwardMoney() {
        return awardMoney;
    }
}
