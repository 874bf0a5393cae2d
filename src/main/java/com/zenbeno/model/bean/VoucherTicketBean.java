/*
 * Holds a user's voucher tickets together with a usefulMoney total. Each ticket lists the products
 * it applies to through a nested product item type.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class VoucherTicketBean implements Serializable {
    private double usefulMoney;
    private List<VoucherTicketItem> ticketList;

    public double getUsefulMoney() {
        return usefulMoney;
    }

    public List<VoucherTicketItem> getTicketList() {
        return ticketList;
    }

    /**
     * VoucherTicketItem implements Serializable, as ProductItem does.
     */
    public static class VoucherTicketItem implements Serializable {
        private String ticketId;
        private double voucherMoney;
        private double targetMoney;
        private int status;
        /**
         * Stored as a long, like the other timestamps in these beans.
         */
        private long expireDate;
        /**
         * Each element names one product by type, id and name.
         */
        private List<ProductItem> forProductList;

        public double getTargetMoney() {
            return targetMoney;
        }

        public double getVoucherMoney() {
            return voucherMoney;
        }

        public int getStatus() {
            return status;
        }

        public long getExpireDate() {
            return expireDate;
        }

        public List<ProductItem> getForProductList() {
            return forProductList;
        }

        public String getTicketId() {
            return ticketId;
        }
    }

    /**
     * productId is a String here, while ProductConfigBean keeps productId as a long, so callers
     * comparing the two must convert one side.
     */
    public static class ProductItem implements Serializable {
        private String productType;
        private String productId;
        private String productName;

        public String getProductName() {
            return productName;
        }

        public String getProductType() {
            return productType;
        }

        public String getProductId() {
            return productId;
        }
    }
}
