/*
 * Mission kinds mapped to integer codes: verifyName 0, firstInvest 1, bindOfficialWechat 2.
 */
package com.zenbeno.constant;

/**
 * 
 * 任务类型
 */
public enum MissionType {

    verifyName(0), firstInvest(1), bindOfficialWechat(2);
    private final int mValue;

    public int getValue() {
        return mValue;
    }

    MissionType(int value) {
        mValue = value;
    }
}
