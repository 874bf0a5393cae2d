/*
 * Sex values with integer codes, via getValue: -1 unknown, 0 woman, 1 man.
 */
package com.zenbeno.constant;

/**
 * 性别:-1：未知 0：女 1：男
 *
 */
public enum Sex {
    Unknow(-1),WOMAN(0),MAN(1);
    private final int mValue;

    public int getValue() {
        return mValue;
    }

    Sex(int value) {
        mValue = value;
    }

}
