/*
 * Lists groups and contacts together in one list for sharing. The constructor splits the mixed
 * object list by index, treating the first groupLength entries as EMGroup and the rest as
 * ImContactBean. getItem and getView use the same boundary, so a position below groupLength is a
 * group and any other position is the contact at position minus groupLength. The caller must order
 * the list this way, or the casts fail.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.mychat.utils.UserUtils;
import com.android.jalnoren.R;
import com.easemob.chat.EMGroup;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.List;

public class ShareCGAdapter extends ArrayAdapter<Object> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    List<Object> mList;
    List<ImContactBean> userList;
    List<EMGroup> mGroupList;
    List<ImContactBean> copyUserList;
    List<EMGroup> copyGroupList;
    List<String> list;
    /**
     * The number of leading group entries in the list; it is the split point for every lookup.
     */
    int groupLength;
    int userLength;

    public ShareCGAdapter(Context context, int textViewResourceId,
                         int groupLength, int userLength, List<Object> objects) {
        super(context, textViewResourceId, objects);

        mList = objects;
        copyUserList = new ArrayList<ImContactBean>();
        copyGroupList = new ArrayList<EMGroup>();
        this.groupLength = groupLength;
        this.userLength = userLength;

        // Example: with groupLength 2 and five objects, indexes 0 and 1 go to copyGroupList and
        // indexes 2 to 4 go to copyUserList.
        for (int i = 0; i < objects.size(); i++) {
            if (i < groupLength)
                copyGroupList.add((EMGroup) objects.get(i));
            else
                copyUserList.add((ImContactBean) objects.get(i));
        }

        userList = copyUserList;
        mGroupList = copyGroupList;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = layoutInflater
                .inflate(R.layout.row_group, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.tv_name = ((TextView) view.findViewById(R.id.name));
        holder.iv_avatar = (ImageView) view.findViewById(R.id.avatar);
        // 小于群聊长度则为群聊
        if (position < groupLength) {
            EMGroup group = (EMGroup) getItem(position);
            String groupName = group.getGroupName();

            if (groupName != null && !"".equals(groupName)) {
                holder.tv_name.setText(groupName);
            } else {
                holder.tv_name.setText("佚名");
            }
        } else {
            ImContactBean user = (ImContactBean) getItem(position);

            String username = user.getUsername();

            // The name shown is the nickname, else the real name, else the fixed anonymous label.
            // Only contacts get an avatar loaded by username; group rows keep the layout's default
            // image.
            if (!"".equals(user.getNick())) {
                holder.tv_name.setText(user.getNick());
            } else if (!"".equals(user.getTrueName())) {
                holder.tv_name.setText(user.getTrueName());
            } else {
                holder.tv_name.setText("佚名");
            }
            UserUtils.setUserAvatar(getContext(), username, holder.iv_avatar);
        }

        return view;
    }

    /**
     * Reads from the split copies rather than mList, so position 4 with groupLength 2 returns
     * userList.get(2).
     */
    @Override
    public Object getItem(int position) {
        // 对于群聊组列表和好友列表，要分开获取对象
        // size为groupLength+userLength
        return position < groupLength ? mGroupList.get(position) : userList
                .get(position - groupLength);
    }

    @Override
    public int getCount() {
        // Counts the full list passed in, which covers both parts; the userLength field is not
        // consulted.
        return mList.size();
    }

    private static class ViewHolder {
        TextView tv_name;
        ImageView iv_avatar;

    }

}
