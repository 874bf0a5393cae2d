/*
 * Shows a contact list where each row has a name, an avatar, an invested marker, a title with a
 * matching level image, and a section header that appears where the relation value changes from
 * the row before. The rows come from the list given to the constructor, which the base
 * ArrayAdapter also uses, and the constructor copies that list into copyUserList as the unfiltered
 * source. The filter from getFilter matches the query against nickname and real name in that copy.
 * publishResults then overwrites the shared list in place and notifies the list view.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.android.jalnoren.view.VHead;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.util.F;

import java.util.ArrayList;
import java.util.List;

public class OnionContactAdapter extends ArrayAdapter<ImContactBean> {
    private Context mContext;

    private LayoutInflater layoutInflater;
    /**
     * The same list object the ArrayAdapter holds, so clearing and refilling it in publishResults
     * changes what getCount and getItem return.
     */
    List<ImContactBean> userList;
    /**
     * A snapshot of all contacts taken at construction; later changes to the shared list do not
     * reach it.
     */
    List<ImContactBean> copyUserList;
    List<String> list;
    private MyFilter myFilter;

    // 图片数组
    private int[] iv_onion = { R.drawable.level_onion_01,
            R.drawable.level_onion_02, R.drawable.level_onion_03,
            R.drawable.level_onion_04, R.drawable.level_onion_05,
            R.drawable.level_onion_06, R.drawable.level_onion_07,
            R.drawable.level_onion_08, R.drawable.level_onion_09 };

    // 设置级别名称
    private String[] str_onion = { "贵人", "小开", "掌柜", "干爹", "金主", "霸道总裁",
            "煤老板", "土豪", "财神" };

    public OnionContactAdapter(Context context, int textViewResourceId,
            List<ImContactBean> objects) {
        super(context, textViewResourceId, objects);

        mContext = context;
        userList = objects;
        copyUserList = new ArrayList<ImContactBean>();

        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        View view = layoutInflater.inflate(R.layout.row_onion_contact, parent,
                false);

        ViewHolder holder = new ViewHolder();
        holder.tv_name = ((TextView) view.findViewById(R.id.tv_name));
        holder.iv_avatar = (VHead) F.Find(view, R.id.iv_avatar);
        holder.iv_invest = ((ImageView) view.findViewById(R.id.iv_invested));
        // 装级别图片的ImageView
        holder.iv_title = (ImageView) view.findViewById(R.id.iv_title);
        holder.tv_title = ((TextView) view.findViewById(R.id.tv_title));

        holder.layout_header = (LinearLayout) view
                .findViewById(R.id.layout_header);
        holder.tv_header = (TextView) view.findViewById(R.id.tv_header);

        ImContactBean user = getItem(position);

        holder.tv_name.setText(user.getName());
        holder.iv_avatar.setHead(user.getAvatar(), user.getName(), user.getSex());
        // getIsInvest equal to 1 marks an invested contact, which shows the marker and the primary
        // color; any other value hides the marker and uses the normal text color.
        if (user.getIsInvest() == 1) {
            holder.iv_invest.setVisibility(View.VISIBLE);
            holder.tv_name.setTextColor(parent.getResources().getColor(R.color.primary));
        } else {
            holder.iv_invest.setVisibility(View.GONE);
            holder.tv_name.setTextColor(parent.getResources().getColor(R.color.text));
        }
        holder.tv_title.setText(user.getTitle());
        // 设置级别图片
        for (int i = 0; i < str_onion.length; i++) {
            // The first name in str_onion found inside the title picks the image at the same index
            // in iv_onion, so the two arrays must stay in the same order; a title containing 土豪
            // gets level_onion_08, and a title matching none leaves the layout's default image.
            if (user.getTitle().contains(str_onion[i])) {
                holder.iv_title.setImageResource(iv_onion[i]);
                break;
            }
        }

        // ||----------判断是否是第一个联系人----------||
        if (position == 0) {

            // The first row gets a header for relation -1, 0, 2 or 3, and any other relation hides
            // it; -1 maps to user_info_rela_0 and 0 maps to user_info_rela_1, so the string
            // numbers are offset from the codes.
            if ("-1".equals(user.getRelation())) {
                holder.layout_header.setVisibility(View.VISIBLE);
                holder.tv_header.setText(mContext.getResources().getString(
                        R.string.user_info_rela_0));
            } else if ("0".equals(user.getRelation())) {
                holder.layout_header.setVisibility(View.VISIBLE);
                holder.tv_header.setText(mContext.getResources().getString(
                        R.string.user_info_rela_1));
            } else if ("2".equals(user.getRelation())) {
                holder.layout_header.setVisibility(View.VISIBLE);
                holder.tv_header.setText(mContext.getResources().getString(
                        R.string.user_info_rela_2));
            } else if ("3".equals(user.getRelation())) {
                holder.layout_header.setVisibility(View.VISIBLE);
                holder.tv_header.setText(mContext.getResources().getString(
                        R.string.user_info_rela_3));
            } else {
                holder.layout_header.setVisibility(View.GONE);
            }
        } else {
            /*********** 判断和前一个联系人是否是相同关系 ****************/
            ImContactBean formalUser = getItem(position - 1);
            // Later rows show a header only where the relation differs from the previous row, so
            // contacts with one relation share a single header only when they sit next to each
            // other; a changed relation outside 0, 2 and 3 shows the header with empty text.
            if (position == 0 || user.getRelation().equals(formalUser.getRelation())) { // 与前一个联系人关系相同则不显示
                holder.layout_header.setVisibility(View.GONE);
            } else {
                holder.layout_header.setVisibility(View.VISIBLE);
                if ("0".equals(user.getRelation())) {
                    holder.tv_header.setText(mContext.getResources().getString(
                            R.string.user_info_rela_1));
                } else if ("2".equals(user.getRelation())) {
                    holder.tv_header.setText(mContext.getResources().getString(
                            R.string.user_info_rela_2));

                } else if ("3".equals(user.getRelation())) {
                    holder.tv_header.setText(mContext.getResources().getString(
                            R.string.user_info_rela_3));
                } else {
                    holder.tv_header.setText("");
                }

            }
            /************* END *********************/

        }

        return view;
    }

    @Override
    public ImContactBean getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every query searches the copyUserList taken in the
        // constructor.
        if (myFilter == null) {
            myFilter = new MyFilter(copyUserList);
        }
        return myFilter;
    }

    private class MyFilter extends Filter {
        List<ImContactBean> mOriginalList = null;

        public MyFilter(List<ImContactBean> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalList == null) {
                mOriginalList = new ArrayList<ImContactBean>();
            }
            // A null or empty query restores the full snapshot from copyUserList.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<ImContactBean> newValues = new ArrayList<ImContactBean>();
                for (int i = 0; i < count; i++) {
                    final ImContactBean user = mOriginalList.get(i);

                    // Case-sensitive substring match on either nickname or real name; a contact
                    // matching on both is still added only once.
                    if (user.getNickName().contains(prefixString)
                            || user.getTrueName().contains(prefixString)) {
                        newValues.add(user);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,
                FilterResults results) {
            // Writes into the adapter's own backing list; results.values may be copyUserList
            // itself, which is a separate list, so clearing userList first does not empty it.
            userList.clear();
            userList.addAll((List<ImContactBean>) results.values);
            // A non-empty result redraws the rows, while zero matches invalidates the data set
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds the looked-up views for one row; here it is built fresh for each row and not stored in
     * a tag.
     */
    private static class ViewHolder {
        TextView tv_name;
        VHead iv_avatar;
        ImageView iv_invest;
        ImageView iv_title;
        TextView tv_title;

        LinearLayout layout_header;
        TextView tv_header;
    }
}
