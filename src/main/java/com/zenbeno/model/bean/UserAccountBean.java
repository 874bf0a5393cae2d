/*
 * Holds a user's account summary: a list of per-product account items, a total amount and an
 * accumulated profit. Each item may carry a ProductConfigBean, which can be attached later through
 * its setter.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable itself, although its nested AccountItem is.
 */
public class UserAccountBean {
    private List<AccountItem> accountList;
    private double amountTotal;
    private double accProfit;

    public double getAccProfit() {
        return accProfit;
    }

    public double getAmountTotal() {
        return amountTotal;
    }


    public List<AccountItem> getAccountList() {
        return accountList;
    }

    /**
     * Serializable, like the ProductConfigBean it holds, so an item can be serialized together
     * with its attached product.
     */
    public static class AccountItem implements Serializable {
        private String productType;
        private long productId;
        private String productName;
        private double amount;
        private int investNum;
        private double roiFrom;
        private double roiTo;
        private int status;//0是结束
        /**
         * Holds a reference rather than a copy, so changes to the ProductConfigBean passed in also
         * show here.
         */
        private ProductConfigBean productBean;
        private double maxRoi;
        private double profit;
        private int days;

        public String getProductType() {
            return productType;
        }

        public long getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public double getAmount() {
            return amount;
        }

        public int getInvestNum() {
            return investNum;
        }

        public double getRoiFrom() {
            return roiFrom;
        }

        public double getRoiTo() {
            return roiTo;
        }

        public int getStatus() {
            return status;
        }

        public ProductConfigBean getProductBean() {
            return productBean;
        }

        /**
         * The only setter in the item; it stores the reference as given, and null is accepted.
         */
        public void setProductBean(ProductConfigBean productBean) {
            this.productBean = productBean;
        }

        public double getMaxRoi() {
            return maxRoi;
        }

        public double getProfit() {
            return profit;
        }

        public int getDays() {
            return days;
        }
    }

}
