/*
 * Adapts one list that shows groups first and contacts after them. The constructor splits the
 * given objects by index: the first gLength entries are cast to group entries and the rest to
 * contacts, so the caller must pass them in that order. getItem maps a list position back into one
 * of these two lists, and getView draws either a group name or a contact name with its avatar.
 */
package com.jalnoren.txchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.mychat.utils.UserUtils;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.android.jalnoren.R;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.List;

public class TxShareCGAdapter extends ArrayAdapter<Object> {
    private Context mContext;
    List<Object> mList;
    List<ImContactBean> copyUserList;
    List<TxGroupInfo.GroupInfo> copyGroupList;
    int groupLength,userLength;
    private LayoutInflater layoutInflater;
    List<ImContactBean> userList;
    List<TxGroupInfo.GroupInfo> mGroupList;
    List<String> list;
    public TxShareCGAdapter(Context context, int resource, int gLength, int uLength,List<Object> objects) {
        super(context, resource, objects);
        mList = objects;
        copyUserList = new ArrayList<ImContactBean>();
        copyGroupList = new ArrayList<TxGroupInfo.GroupInfo>();
        groupLength = gLength;
        userLength = uLength;
        // A cast throws ClassCastException if an object sits on the wrong side of gLength.
        for (int i = 0; i < objects.size(); i++) {
            if(i < gLength) {
                copyGroupList.add((TxGroupInfo.GroupInfo) objects.get(i));
            } else {
                copyUserList.add((ImContactBean) objects.get(i));
            }
        }
        userList = copyUserList;
        mGroupList = copyGroupList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
            // A new row is inflated on every call and convertView is not reused, so the holder
            // lives only for this call.
            convertView = layoutInflater.inflate(R.layout.row_group, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.name);
            // 头像
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
        if(position < groupLength) {
            TxGroupInfo.GroupInfo group = (TxGroupInfo.GroupInfo) getItem(position);
            // 群组名称
            String groupName = group.getGroupName();
            // A null or empty group name is shown as a fixed placeholder label.
            if (groupName != null && !"".equals(groupName)) {
                holder.tv_name.setText(groupName);
            } else {
                holder.tv_name.setText("佚名");
            }
        } else {
            ImContactBean user = (ImContactBean) getItem(position);
            String username = user.getName();
            holder.tv_name.setText(username);
            UserUtils.setUserAvatar(getContext(), username, holder.iv_avatar);
        }
        return convertView;
    }
    //重写获取列表数据项的方法
    @Override
    public Object getItem(int position) {
        // Positions past the groups are shifted down by groupLength: with 2 groups, position 3 is
        // userList index 1.
        if(position < groupLength) {
            return mGroupList.get(position);
        }
        return userList.get(position - groupLength);
    }
    private static class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
    }
    @Override
    public int getCount() {
        // The count comes from the original objects list, which the constructor split fully, so it
        // equals groups plus contacts as given at construction.
        return mList.size();
    }

}
