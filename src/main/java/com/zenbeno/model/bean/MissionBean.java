/*
 * Task progress flags for name verification, first investment and official chat binding, plus a
 * total, with OnionMap holding one int for each of the same three tasks.
 */
package com.zenbeno.model.bean;

public class MissionBean {

    private int verifyName;
    private int firstInvest;
    private int bindOfficialWechat;
    private int allOnion;
    private OnionMap onionMap;

    public int getVerifyName() {
        return verifyName;
    }

    public int getFirstInvest() {
        return firstInvest;
    }

    public int getAllOnion() {
        return allOnion;
    }

    /**
     * Only the top-level flags have setters, so they can be updated locally while OnionMap stays
     * as received.
     */
    public void setVerifyName(int verifyName) {
        this.verifyName = verifyName;
    }

    public void setFirstInvest(int firstInvest) {
        this.firstInvest = firstInvest;
    }

    public int getBindOfficialWechat() {
        return bindOfficialWechat;
    }

    public void setBindOfficialWechat(int bindOfficialWechat) {
        this.bindOfficialWechat = bindOfficialWechat;
    }

    public OnionMap getOnionMap() {
        return onionMap;
    }

    public static class OnionMap {

        private int verifyName;
        private int firstInvest;
        private int bindOfficialWechat;

        public int getVerifyName() {
            return verifyName;
        }

        public int getFirstInvest() {
            return firstInvest;
        }

        /**
         * The getter name is spelled getBindOffcialWechat, unlike the outer getBindOfficialWechat.
         */
        public int getBindOffcialWechat() {
            return bindOfficialWechat;
        }
    }
}
