/*
 * Serializable state of PK matches: the pk count, remaining count, overall status and reason, one
 * result item and the list of matches. Each GoPkItem holds fields for a match's creator side and
 * partner side, along with amounts, serial, otime and words.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class GoPkBean implements Serializable{
    /**
     * Every field is read-only. Amounts and otime are longs, while ids, names and the other
     * details are strings.
     */
    public static class GoPkItem implements Serializable{
        private String id;
        private String creator;
        private String cname;
        private String partner;
        private String pname;
        private long amount;
        private long camount;
        private String serial;
        private long otime;
        private String words;
        private String creatorNn;
        private String creatorSa;
        private String partnerNn;
        private String partnerSa;
        private long sumAmount;   //结束时是总金额准确。进行中：上次计算的总额。
        /**
         * Kept beside sumAmount and read through getcSumAmount, whose lowercase c follows the
         * field name.
         */
        private long cSumAmount;

        public long getSumAmount() {
            return sumAmount;
        }

        public long getcSumAmount() {
            return cSumAmount;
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

        public String getCreatorNn() {
            return creatorNn;
        }

        public String getId() {
            return id;
        }

        public String getCreator() {
            return creator;
        }

        public String getCname() {
            return cname;
        }

        public String getPartner() {
            return partner;
        }

        public String getPname() {
            return pname;
        }

        public long getAmount() {
            return amount;
        }

        public long getCamount() {
            return camount;
        }

        public String getSerial() {
            return serial;
        }

        public long getOtime() {
            return otime;
        }

        public String getWords() {
            return words;
        }
    }
    private int pk;
    private int remain;
    private int status;             //1-pk状态 2-pk结束
    private String reason;

    /**
     * A single match kept apart from list. getList returns the bean's own list, so changes made to
     * it through the getter change this bean.
     */
    private GoPkItem result;
    private List<GoPkItem> list;  //主动发起与接纳的PK

    public int getPk() {
        return pk;
    }

    public int getRemain() {
        return remain;
    }

    public String getReason() {
        return reason;
    }

    public GoPkItem getResult() {
        return result;
    }

    public List<GoPkItem> getList() {
        return list;
    }

    public int getStatus(){
        return status;
    }


}
