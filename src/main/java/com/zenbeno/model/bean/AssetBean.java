/*
 * One page of asset items, with its page id, item count and the id of the next page to load.
 */
package com.zenbeno.model.bean;

import java.util.List;

public class AssetBean {
    private int pageId;
    private int num;
    private List<AssetItem> list;
    private int nextPageId;  //用于加载更多 -1表示没有更多

    public int getPageId() {
        return pageId;
    }

    public int getNum() {
        return num;
    }


    public int getNextPageId() {
        return nextPageId;
    }

    public List<AssetItem> getList() {
        return list;
    }

    /**
     * Natural order is by status, highest first. Items with equal status compare as 0, so a sorted
     * set keeps one item per status.
     */
    public static class AssetItem implements Comparable<AssetItem> {
        /**
         * All fields except status are strings, including amount, so numeric use needs parsing.
         */
        private String rid;
        private String borrowerName;
        private String idcard;
        private String city;
        private String amount;
        private String intend;
        private int status;

        public String getRid() {
            return rid;
        }

        public String getBorrowerName() {
            return borrowerName;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getCity() {
            return city;
        }

        public String getAmount() {
            return amount;
        }

        public String getIntend() {
            return intend;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public int compareTo (final AssetItem another){
            // The negated difference sorts in descending order: statuses 2 and 1 give -(2-1) = -1,
            // so the item with status 2 comes first.
            return -(status-another.status);
        }


    }
}
