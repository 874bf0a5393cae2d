/*
 * Holds an ad list and a times count; each ad item is identified by its target and image URLs.
 * Items compare equal and hash alike on those two URLs only. Collections therefore treat two items
 * as one ad regardless of title, priority or read flag.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class AdBean implements Serializable {
    private int times;
    private List<AdItem> adsList;

    public int getTimes() {
        return times;
    }

    public List<AdItem> getAdsList() {
        return adsList;
    }

    public void setAdsList(final List<AdItem> Adslist) {
        adsList = Adslist;
    }

    public static class AdItem implements Serializable {
        private String title;
        private String imageUrl;
        private String gotoUrl;
        private String priority;
        private boolean isRead; // 用来标注该ad是否显示过

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getPriority() {
            return priority;
        }

        @Override
        public int hashCode() {
            // Sum of both URL hashes, consistent with equals. An item whose gotoUrl or imageUrl is
            // null throws NullPointerException here and in equals.
            return gotoUrl.hashCode() + imageUrl.hashCode();
        }

        @Override
        public boolean equals(Object b) {
            boolean isEqu = false;
            if (b instanceof AdItem) {
                AdBean.AdItem adItem = (AdBean.AdItem) b;
                if (gotoUrl.equals(adItem.gotoUrl)
                        && imageUrl.equals(adItem.imageUrl)) {
                    isEqu = true;
                }
            }
            return isEqu;

        }

    }

}
