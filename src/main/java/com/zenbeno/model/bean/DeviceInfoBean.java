package com.zenbeno.model.bean;

/**
 * Public mutable fields that collect device details for reporting.
 */
public class DeviceInfoBean {

    public String os;
    public String deviceId;
    public String deviceName;
    // 品牌
    public String brand;
    // 产品型号
    public String product;
    // 机型
    public String model;
    // 固件版本号
    public String firmVersion;
    // 内部model
    public String roModel;
    // 内部device
    public String roDevice;
    // 内部名字
    public String roName;
    // 显示
    public String display;
    // 主机版本号
    public String host;
    // 屏幕分辨率
    public String screenRes;
    // 手机号码
    public String  phoneNumber;
    // CPU类型
    public String  cpuType;
    // CPU硬件
    public String  cpuHardware;
    // CPU序列号
    public String  cpuSerial;
    // CPU的主频
    public String  cpuSpeed;
    // WiFi的mac地址
    public String  wifiMac;
    // 硬件名字
    public String  hardware;
    // 序列号
    public String  serialNo;

}
