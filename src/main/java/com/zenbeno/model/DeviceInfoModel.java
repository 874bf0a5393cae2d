/*
 * Collects device details into a DeviceInfoBean and either returns them directly or uploads them
 * through an Agera repository. supDeviceInfo and getDeviceInfo run the same sequence of getters,
 * each filling some fields from Android services, Build constants or the cpu files under /proc and
 * /sys. funcDeviceInfo then sends the filled bean to ServerProxy.uploadDeviceInfo and the reply
 * goes through NetworkNoDataFunc. The getters share nothing but the bean passed in, and any
 * exception ends the sequence early.
 */
package com.zenbeno.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.model.bean.DeviceInfoBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 上传设备信息model
 */

public class DeviceInfoModel {

    private Function<DeviceInfoBean, String> funcDeviceInfo;
    private Supplier<DeviceInfoBean> supDeviceInfo;

    public static DeviceInfoModel getInstance() {
        return Instance.sInstance;
    }

    static class Instance {
        public static DeviceInfoModel sInstance = new DeviceInfoModel();
    }

    private DeviceInfoModel() {
        initDeviceInfoFunc();
    }

    private void initDeviceInfoFunc() {

        supDeviceInfo = new Supplier<DeviceInfoBean>() {
            @NonNull
            @Override
            public DeviceInfoBean get() {
                // A throw in any getter skips every later one, and the empty catch returns the
                // bean with only the fields set so far; since getDeviceId runs right after os is
                // set, a SecurityException from TelephonyManager leaves every other field unset.
                DeviceInfoBean bean = new DeviceInfoBean();
                try {
                    bean.os = "Android";
                    getDeviceId(bean);
                    getBuildInfo(bean);
                    getScreenRes(bean);
                    getWifiMac(bean);
                    getCupSpeed(bean);
                    getCpuType(bean);
                    getCpuSerial(bean);
                } catch (Exception e) {

                }
                return bean;
            }
        };

        funcDeviceInfo = new Function<DeviceInfoBean, String>() {
            @NonNull
            @Override
            public String apply(@NonNull DeviceInfoBean input) {
                // Runs after the supplier in the flow, so the server gets the bean as collected,
                // including fields left unset by a getter that threw.
                return ServerProxy.uploadDeviceInfo(input);
            }
        };
    }

    private void getWifiMac(DeviceInfoBean bean) {
        WifiManager wifiMan = (WifiManager) AlaApplication.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifiMan.getConnectionInfo();
        String mac = info.getMacAddress();
        bean.wifiMac = mac;
    }

    private void getCupSpeed(DeviceInfoBean bean) throws Exception {
        String result = "";
        String[] args = {
                "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
        };
        ProcessBuilder cmd = new ProcessBuilder(args);
        Process process = cmd.start();
        InputStream in = process.getInputStream();
        // Reads 24 bytes at a time and trims at the end: for a reply such as "1804800\n", the 16
        // unused zero bytes of the first read become NUL chars, which trim drops along with the
        // newline, leaving "1804800", the maximum frequency in kHz as cpufreq reports it.
        byte[] re = new byte[24];
        while (in.read(re) != -1) {
            result = result + new String(re);
        }
        in.close();
        bean.cpuSpeed = result.trim();
    }

    private void getCpuType(DeviceInfoBean bean) throws Exception {
        FileReader fr = new FileReader("/proc/cpuinfo");
        BufferedReader br = new BufferedReader(fr);
        // Only the first line is read, and the limit of 2 keeps later colons in the value, so
        // "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev 4"; a first line
        // without a colon and whitespace leaves cpuType unset, and an empty file makes readLine
        // return null so the split throws.
        String[] array = br.readLine().split(":\\s+", 2);
        if (array.length >= 2) {
            bean.cpuType = array[1];
        }
    }

    private void getCpuSerial(DeviceInfoBean bean) throws Exception {
        String cpuAddress = "0000000000000000";
        Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
        InputStreamReader ir = new InputStreamReader(pp.getInputStream());
        LineNumberReader input = new LineNumberReader(ir);
        // Scans at most 99 lines for the first one containing "Serial" and keeps the trimmed text
        // after its first colon; if no such line appears, the fixed default above is stored.
        for (int i = 1; i < 100; i++) {
            String str = input.readLine();
            if (str == null) {
                break;
            }
            if (str.indexOf("Serial") > -1) {
                cpuAddress = str.substring(str.indexOf(":") + 1, str.length()).trim();
                break;
            }
        }
        bean.cpuSerial = cpuAddress;
    }

    private void getScreenRes(DeviceInfoBean bean) {
        Context c = AlaApplication.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Gives width then height in pixels with spaces around the star, for example "1080 *
        // 1920".
        String strOpt = dm.widthPixels + " * " + dm.heightPixels;
        bean.screenRes = strOpt;
    }

    private void getDeviceId(DeviceInfoBean bean) {
        TelephonyManager tm = (TelephonyManager) AlaApplication.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        bean.deviceId = tm.getDeviceId();
        bean.phoneNumber = tm.getLine1Number();
    }

    private void getBuildInfo(DeviceInfoBean bean) {
        bean.brand = Build.BRAND;
        bean.deviceName = Build.DEVICE;
        bean.display = Build.DISPLAY;
        bean.hardware = Build.HARDWARE;
        bean.host = Build.HOST;
        bean.model = Build.MODEL;
        bean.product = Build.PRODUCT;
    }

    public Repository<Result<Object>> uploadDeviceInfo() {

        return AgeraUtil.getDefFlow()
                .getFrom(supDeviceInfo)
                .transform(funcDeviceInfo)
                .thenTransform(new AgeraAla.NetworkNoDataFunc())
                .onDeactivation(1)
                .compile();

    }


    /**
     * Runs the same getters in the same order as supDeviceInfo, but directly on the caller's
     * thread and without any upload; a failure likewise returns a partly filled bean.
     */
    public DeviceInfoBean getDeviceInfo() {

        DeviceInfoBean bean = new DeviceInfoBean();
        try {
            bean.os = "Android";
            getDeviceId(bean);
            getBuildInfo(bean);
            getScreenRes(bean);
            getWifiMac(bean);
            getCupSpeed(bean);
            getCpuType(bean);
            getCpuSerial(bean);
        } catch (Exception e) {

        }
        return bean;
    }

}
