/*
 * Serializable purchase record: a status and three long timestamps; id, pic, number and words
 * strings; and one Good and one Address.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class BuyGoodBean  implements Serializable{
    /**
     * The nested classes are Serializable, so a BuyGoodBean with goods or address set can be
     * serialized.
     */
    public static class Good implements Serializable{
        /**
         * Good keeps its onion and price values as strings, so any arithmetic on them needs
         * parsing first.
         */
        private String id;
        private String name;
        private String onion;
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOnion() {
            return onion;
        }

        public String getPrice() {
            return price;
        }
    }
    /**
     * Address carries its own id alongside name, mobile and address text; all of them are
     * read-only strings.
     */
    public static class Address implements Serializable{
        private String id;
        private String name;
        private String mobile;
        private String address;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }
    }

    private int status;
    private long rtime;
    private long stime;
    private long ctime;
    private String id;
    private String pic;
    private String number;
    private String words;
    private Good goods;
    private BuyGoodBean.Address address;
}
