/*
 * Holds a delivery address: its id, recipient name, mobile number and address text, with getters
 * only, Serializable so it can be stored or passed.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

/**
 * The user's delivery address for the shop.
 */
public class ShopAddrBean implements Serializable {

    private String id;
    private String name;
    private String mobile;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
