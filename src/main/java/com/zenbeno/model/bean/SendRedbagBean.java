/*
 * Serializable data for a sent red bag. It has a getter and a setter for each field, so callers
 * can build or change every value. Amounts, times, lnumber and status are strings, while number is
 * a long and isAsk is an int.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class SendRedbagBean implements Serializable{
    private String id;
    private int isAsk;
    private String creator;
    private String ctime;
    private String etime;
    private String words;
    private String amount;
    /**
     * Stored as a long, unlike lnumber, which is a String; callers handling both must convert
     * between the two types.
     */
    private long number;
    private String lamount;
    private String lnumber;
    private String status;


    public String getId() {
        return id;
    }

    public int getIsAsk() {
        return isAsk;
    }

    public String getCreator() {
        return creator;
    }

    public String getCtime() {
        return ctime;
    }

    public String getEtime() {
        return etime;
    }

    public String getWords() {
        return words;
    }

    public String getAmount() {
        return amount;
    }

    public long getNumber() {
        return number;
    }

    public String getLamount() {
        return lamount;
    }

    public String getLnumber() {
        return lnumber;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Every setter writes its field directly, with no check on the value.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIsAsk(int isAsk) {
        this.isAsk = isAsk;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setLamount(String lamount) {
        this.lamount = lamount;
    }

    public void setLnumber(String lnumber) {
        this.lnumber = lnumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
