/*
 * Serializable, read-only holder for a url, an action id and an html string.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class SinaOptBean implements Serializable{
    private String url;
    private String actionId;
    private String html;

    public String getUrl() {
        return url;
    }

    public String getActionId() {
        return actionId;
    }

    public String getHtml() {
        return html;
    }
}
