/*
 * A coupon package: its status, expiry time and day count, and the list of coupon items it
 * contains. The STATUS_ constants name the status values the class uses, and each item reports its
 * investment target, award, days and use.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class CouponPackgeBean implements Serializable{
    public static final int STATUS_EMPTY = -1;
    public static final int STATUS_CAN = 0;
    public static final int STATUS_ALREADY = 1;
    public static final int STATUS_EXPIRE = 2;


    public static class CouponPackgeItem implements Serializable {
        private double    targetInvest;
        private double          targetAward;
        private int    awardDays;
        private int    expireDays;
        private int use;

        public double getTargetInvest() {
            return targetInvest;
        }

        public double getTargetAward() {
            return targetAward;
        }

        public int getAwardDays() {
            return awardDays;
        }

        public int getExpireDays() {
            return expireDays;
        }

        public int getUse() {
            return use;
        }

    }
    /**
     * Starts at STATUS_EMPTY, so a package whose status is never assigned reads as empty rather
     * than as STATUS_CAN, which is 0.
     */
    private int status = STATUS_EMPTY;
    private long expireTime;
    private int expireDay;
    private List<CouponPackgeItem> list;

    public int getStatus() {
        return status;
    }
    public int getExpireDay(){return expireDay;}

    public long getExpireTime() {
        return expireTime;
    }

    public List<CouponPackgeItem> getList() {
        return list;
    }
}
