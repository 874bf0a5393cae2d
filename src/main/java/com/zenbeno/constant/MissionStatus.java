/*
 * Mission states with integer codes, read through getValue: unfinished 0, unawarded 1, awarded 2.
 */
package com.zenbeno.constant;

/**
 * 
 * 任务状态
 *         status:0:未完成 1:已完成 2:已领取
 */
public enum MissionStatus {

    unfinished(0), unawarded(1), awarded(2);
    private final int mValue;

    public int getValue() {
        return mValue;
    }

    MissionStatus(int value) {
        mValue = value;
    }
}
