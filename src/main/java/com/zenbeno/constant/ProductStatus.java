/*
 * Product states with integer codes 0, 1 and 2, returned by getValue.
 */
package com.zenbeno.constant;

/**
 * 产品的状态
 *
 */
public enum ProductStatus {
    Onlion(0),Offline(1),Sellout(2);
    private final int mValue;

    public int getValue() {
        return mValue;
    }

    ProductStatus(int value) {
        mValue = value;
    }
}
