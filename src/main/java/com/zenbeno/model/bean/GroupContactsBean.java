/*
 * Turns either a single contact or a chat group into one row shape with a name, an avatar string,
 * a group flag and an id, so both can share one list.
 */
package com.zenbeno.model.bean;

import com.jalnoren.txchat.model.TxGroupInfo;

public class GroupContactsBean {
    public GroupContactsBean(ImContactBean bean) {
        name = bean.getName();
        author = bean.getAvatar();
        isGroup = false;
        id = bean.getUserId();
    }

    public GroupContactsBean(TxGroupInfo.GroupInfo info) {
        name = (info.getGroupName() == null) ? "佚名" : info.getGroupName();
        // Groups carry no picture, so author is empty text rather than null.
        author = "";
        isGroup = true;
        id = info.getGroupId();
    }

    public String name;
    public String author;
    public boolean isGroup;
    public String id;
}
