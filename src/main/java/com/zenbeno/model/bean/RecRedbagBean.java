/*
 * Serializable container for received red-bag data: a recv count, one result item and a list of
 * items. Its shape matches the query container, but it uses its own nested item type.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class RecRedbagBean implements Serializable {
    private int recv;
    private RecRedbagItem result;
    private List<RecRedbagItem> list;

    public int getRecv() {
        return recv;
    }

    public RecRedbagItem getResult() {
        return result;
    }

    public List<RecRedbagItem> getList() {
        return list;
    }

    /**
     * Declares its fields but has no accessors, so its values can be reached only by reflection,
     * as a deserializer or Java serialization does.
     */
    public static class RecRedbagItem implements Serializable {
        private String id;
        private int isAsk;
        private String creator;
        private String partner;
        private String amount;
        private int serial;
        private String otime;
        private String words;
        private String cname;
        private String pname;
    }
}
