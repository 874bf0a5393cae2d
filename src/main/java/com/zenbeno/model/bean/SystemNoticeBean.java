/*
 * Serializable, read-only title and content of one notice.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class SystemNoticeBean implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
