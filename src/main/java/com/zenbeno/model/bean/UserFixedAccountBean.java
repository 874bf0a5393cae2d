/*
 * Holds a fixed-term account: an amount, an accumulated profit, open and current times and a list
 * of investment records. Each record carries one flag, showAction, that is not mapped from JSON.
 */
package com.zenbeno.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserFixedAccountBean {
    private double accountAmount;
    private double accProfit;
    private List<InvestRecord> investList;
    private long openTime;
    /**
     * Starts at -1, so when Gson builds the bean through the implicit no-arg constructor and the
     * JSON lacks this key, the field reads -1.
     */
    private long currentTime = -1;

    public long getOpenTime() {
        return openTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public double getAccountAmount() {
        return accountAmount;
    }

    public double getAccProfit() {
        return accProfit;
    }

    public List<InvestRecord> getInvestList() {
        return investList;
    }

    /**
     * One purchase record. Besides the mapped values it keeps two mutable fields, action and
     * showAction, each with its own setter.
     */
    public static class InvestRecord {
        private String buyId;
        private long buyTime;
        private double money;
        private int status;
        private double profit;
        private double roi;
        /**
         * Gson fills this field from the JSON key "endtype"; setAction can overwrite it later.
         */
        @SerializedName("endtype")
        private int action;
        /**
         * Defaults to false; any change comes only through setShowAction, independently of action.
         */
        private boolean showAction = false;

        public void setShowAction(boolean showAction) {
            this.showAction = showAction;
        }

        public boolean isShowAction() {
            return showAction;
        }

        public String getBuyId() {
            return buyId;
        }

        public long getBuyTime() {
            return buyTime;
        }

        public double getMoney() {
            return money;
        }

        public int getStatus() {
            return status;
        }

        public double getProfit() {
            return profit;
        }

        public double getRoi() {
            return roi;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }
}
