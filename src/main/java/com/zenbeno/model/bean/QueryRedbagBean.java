/*
 * Serializable container for red-bag query data. It holds a recv count, one result item and a list
 * of items of the same nested type. Every field has a getter only, so callers cannot change these
 * values through this class.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class QueryRedbagBean implements Serializable{
    private int recv;
    /**
     * Uses the same item type as the list elements, so code that renders list entries can render
     * this single item too.
     */
    private QueryRedbagItem result;
    private List<QueryRedbagItem> list;

    public int getRecv() {
        return recv;
    }

    public QueryRedbagItem getResult() {
        return result;
    }

    public List<QueryRedbagItem> getList() {
        return list;
    }

    /**
     * One red-bag entry. Most of its values are strings, including amount and otime, so callers
     * must parse them before doing arithmetic or time handling. The int fields are isAsk, serial
     * and partnerSex.
     */
    public static class QueryRedbagItem implements Serializable{
        private String id;
        private int isAsk;
        private String creator;
        private String partner;
        /**
         * Kept as a String rather than a number, so its format depends on how the value was
         * received.
         */
        private String amount;
        private int serial;
        private String otime;
        private String words;
        private String creatorNn;
        private String creatorSa;
        private String partnerNn;
        private String partnerSa;
        private int partnerSex;

        public int getPartnerSex() {
            return partnerSex;
        }

        public String getId() {
            return id;
        }

        public int getIsAsk() {
            return isAsk;
        }

        public String getCreator() {
            return creator;
        }

        public String getPartner() {
            return partner;
        }

        public String getAmount() {
            return amount;
        }

        public int getSerial() {
            return serial;
        }

        public String getOtime() {
            return otime;
        }

        public String getWords() {
            return words;
        }

        public String getCreatorNn() {
            return creatorNn;
        }

        public String getCreatorSa() {
            return creatorSa;
        }

        public String getPartnerNn() {
            return partnerNn;
        }

        public String getPartnerSa() {
            return partnerSa;
        }
    }
}
