/*
 * Serializable, read-only pair of unread counts, one for system messages and one for activity
 * messages.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class UnreadMsgBean implements Serializable{
    private int systemUnRead;
    private int activityUnRead;

    public int getActivityUnRead() {
        return activityUnRead;
    }

    public int getSystemUnRead() {
        return systemUnRead;
    }
}
