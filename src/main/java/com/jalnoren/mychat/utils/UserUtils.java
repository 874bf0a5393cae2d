package com.jalnoren.mychat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.squareup.picasso.Picasso;
import com.zenbeno.model.bean.ImContactBean;

import java.util.Map;

public class UserUtils {

    /**
     * The contact with this chat user name in the contact list held in memory, or null.
     */
    public static ImContactBean getUserInfo(String username) {
        Map<String, ImContactBean> contacts = AlaApplication.getInstance().getContactList();
        // Without a contact list in memory, or with a null name, the answer is null.
        if (contacts != null && username != null) {
            // Contacts are compared by getUsername, not by the map's keys. The first match wins.
            for (ImContactBean user : contacts.values()) {
                if (username.equals(user.getUsername())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * 设置用户头像: the contact's picture when it has one, else the default avatar.
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        ImContactBean user = getUserInfo(username);
        // Without a contact or a picture the default is set, which also replaces a picture a
        // reused view still shows.
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.default_avatar_man)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avatar_man);
        }
    }
}
