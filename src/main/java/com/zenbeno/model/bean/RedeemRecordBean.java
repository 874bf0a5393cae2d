/*
 * Holds redemption records in two lists, processing and finished. The nested item type can also
 * act as a section header, which is marked by a reserved id value.
 */
package com.zenbeno.model.bean;

import java.util.List;

public class RedeemRecordBean {
    private List<RedeemRecordItem> processing;
    private List<RedeemRecordItem> finish;

    public List<RedeemRecordItem> getProcessing() {
        return processing;
    }

    public List<RedeemRecordItem> getFinish() {
        return finish;
    }

    public static class RedeemRecordItem {
        /**
         * Reserved id values that turn an item into a section header rather than a real record.
         */
        public static final String TITLE_PROCESS = "title_rpocess";
        public static final String TITLE_FINISH = "title_finish";
        private String id;//标题项为TITLE_PROCESS或TITLE_FINISH，其它为id
        private String time;
        private double money;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public double getMoney() {
            return money;
        }

        /**
         * Returns a header item: id is TITLE_PROCESS, time is null and money is 0.
         */
        public static RedeemRecordItem createProcessTitle() {
            RedeemRecordItem item = new RedeemRecordItem();
            item.id = TITLE_PROCESS;
            return item;
        }

        /**
         * Like createProcessTitle, but the id is TITLE_FINISH.
         */
        public static RedeemRecordItem createFinishTitle() {
            RedeemRecordItem item = new RedeemRecordItem();
            item.id = TITLE_FINISH;
            return item;
        }

        /**
         * Calls equals on id, so id must not be null; an item with a null id throws
         * NullPointerException here and in isFinishTitle.
         */
        public boolean isProcessTitle() {
            return id.equals(TITLE_PROCESS);
        }

        public boolean isFinishTitle() {
            return id.equals(TITLE_FINISH);
        }
    }
}
