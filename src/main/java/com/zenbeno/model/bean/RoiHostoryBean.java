/*
 * Holds data for a roi history chart: a title, a list of history points, a list of y-axis values
 * and an int mode. Gson annotations map the JSON keys "history" and "range" onto differently named
 * fields. Each point's values are kept as strings.
 */
package com.zenbeno.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoiHostoryBean implements Serializable {

    private String title;

    /**
     * Gson fills this list from the JSON key "history".
     */
    @SerializedName("history")
    private List<RoiItem> roiItems;
    /**
     * Gson fills this list from the JSON key "range"; each element supplies one y value.
     */
    @SerializedName("range")
    private List<YCoor> yCoor;
    private int mode;

    public String getTitle() {
        return title;
    }

    public List<RoiItem> getRoiItems() {
        return roiItems;
    }

    public List<YCoor> getyCoor() {
        return yCoor;
    }

    public int getMode() {
        return mode;
    }

    /**
     * One history point. All of its values are strings, including roi and timestamp, so callers
     * must parse them before charting. Its fields are package-private.
     */
    public static class RoiItem implements Serializable {
        String om;
        String pm;
        String roi;
        String onion;
        String time;
        String timestamp;

        public String getTime() {
            return time;
        }

        public String getRoi() {
            return roi;
        }

        public String getPm() {
            return pm;
        }

        public String getOm() {
            return om;
        }

        public String getOnion() {
            return onion;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }

    public static class YCoor implements Serializable {
        /**
         * Gson maps the JSON key "value" onto this float.
         */
        @SerializedName("value")
        private float y;

        public float getY() {
            return y;
        }
    }
}
