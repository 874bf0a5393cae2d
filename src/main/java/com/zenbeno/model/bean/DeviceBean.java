package com.zenbeno.model.bean;

/**
 * Pairs a deviceId with an os string in two private fields.
 */
public class DeviceBean {
     private String deviceId;
     private String os;
}
