/*
 * Fills a list of ImContactBean rows from one layout resource and reuses recycled rows. Each row
 * gets the contact's name, and its avatar is loaded by Picasso from the contact's URL or set to
 * the default picture when the URL is empty.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.squareup.picasso.Picasso;
import com.zenbeno.model.bean.ImContactBean;

import java.util.List;

/**
 * Contact rows in the layout given: each shows the contact's avatar (R.id.avatar) and name
 * (R.id.name). Subclasses add their own views of the same row.
 */
public class ContactAdapter extends ArrayAdapter<ImContactBean> {

    private int resource;
    private LayoutInflater layoutInflater;

    public ContactAdapter(Context context, int resource, List<ImContactBean> objects) {
        super(context, resource, objects);
        this.resource = resource;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to parent, as adapter rows must be; a recycled view skips
            // this, so every field below is set again on each call.
            convertView = layoutInflater.inflate(resource, parent, false);
        }
        ImContactBean user = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        // Both branches set the image, so a recycled row never keeps the previous contact's
        // avatar.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.with(getContext()).load(user.getAvatar())
                    .placeholder(R.drawable.default_avatar_man).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar_man);
        }
        return convertView;
    }
}
