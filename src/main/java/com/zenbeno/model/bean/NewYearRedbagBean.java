/*
 * Read-only set of text strings, a picture string and a URL, with an int version number; nothing
 * here writes the fields.
 */
package com.zenbeno.model.bean;

public class NewYearRedbagBean {

    private String desc;
    private String pic;
    private String url;
    private String txt;
    private int version;

    public String getTxt() {
        return txt;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public int getVersion() {
        return version;
    }

    public String getPic() {
        return pic;
    }
}
