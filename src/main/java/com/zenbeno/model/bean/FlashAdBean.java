/*
 * Flash ad whose image and target URLs expire an hour after setStamp is called.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class FlashAdBean implements  Serializable {
    static final long EXPIRE_TIME = 1000 * 60 * 60;   // 广告过期的时间

    private long stamp;
    private String imageUrl;
    private String gotoUrl;

    public boolean isExpire() {
        long cur = System.currentTimeMillis();
        // The absolute value also expires a stamp more than an hour ahead; an unset stamp of 0
        // counts as expired.
        return Math.abs(cur - stamp) > (EXPIRE_TIME);
    }
    public void setStamp() {
        stamp = System.currentTimeMillis();
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }
}
