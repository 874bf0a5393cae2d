/*
 * Wraps a list of PredictItem rows, each holding text, profit and money as strings, plus a single
 * bankRoiTip string. There are getters only, so values come from field-level filling. getItems
 * returns the stored list itself, which is null if it was never filled.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class PredictBean implements Serializable {
    private List<PredictItem> items;
    private String bankRoiTip;

    public String getBankRoiTip() {
        return bankRoiTip;
    }

    public List<PredictItem> getItems() {
        return items;
    }

    public static class PredictItem implements Serializable {
        private String text;
        private String profit;
        private String money;

        public String getMoney() {
            return money;
        }

        public String getProfit() {
            return profit;
        }

        public String getText() {
            return text;
        }
    }
}
