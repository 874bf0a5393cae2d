package com.zenbeno.model.bean;

/**
 * Holds a url and an image string, exposed only through getters.
 */
public class BannerBean {
    private String url;
    private String image;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
