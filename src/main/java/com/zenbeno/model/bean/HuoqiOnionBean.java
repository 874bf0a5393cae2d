/*
 * Serializable holder exposing one int count through a getter only.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class HuoqiOnionBean implements Serializable {

    /**
     * 活期用户未读洋葱数
     */
    private int huoqiNoOnion;

    public int getHuoqiNoOnion() {
        return huoqiNoOnion;
    }
}
