/*
 * Read-only investment record of ids, times, a status, a name, an amount and a rate, with recordid
 * as the only writable field.
 */
package com.zenbeno.model.bean;

public class InvestBean {
    public long getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public long getBackTime() {
        return backTime;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public double getRoi() {
        return roi;
    }

    private long rid;
    private long backTime;
    private long time;
    private int status;

    /**
     * recordid is a String that is set from outside and is separate from the long rid, which has
     * no setter.
     */
    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getRecordid() {
        return recordid;
    }

    private String recordid;
    private String name;
    private double amount;
    private double roi;
}
