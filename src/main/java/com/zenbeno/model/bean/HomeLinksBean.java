/*
 * Read-only Serializable holder for one int count and eight string values; no field has a setter
 * or constructor argument, so this class never writes them itself.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class HomeLinksBean implements Serializable {
    public int getPlatUser() {
        return platUser;
    }

    public String getAbout() {
        return about;
    }

    public String getRiskSafe() {
        return riskSafe;
    }

    public String getDataSafe() {
        return dataSafe;
    }

    public String getMedia() {
        return media;
    }

    public String getPlatData() {
        return platData;
    }

    public String getAcmTrade() {
        return acmTrade;
    }

    public String getAcmEarn() {
        return acmEarn;
    }

    public String getInviteFriend() {
        return inviteFriend;
    }

    /**
     * The only numeric field; every other value is kept as a String.
     */
    private int platUser;
    private String about;
    private String riskSafe;
    private String dataSafe;
    private String media;
    private String platData;
    private String acmTrade;
    private String acmEarn;
    private String inviteFriend;
}
