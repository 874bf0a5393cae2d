/*
 * Backs an expandable list of investment records. Each group is an InvestRecordBean showing its
 * date, amount and rate, and its children are InvestRecordSubBean rows kept in subMap by group
 * position. addGroupData appends groups, setGroupData replaces them, and addSubData appends
 * children for one group; each of these calls notifyDataSetChanged. A group with loaded children
 * reports one extra child, drawn as a load-more row, and getLastId gives the rid of the last
 * loaded child. The status text and icon of child rows depend on the type string given to the
 * constructor.
 */
package com.android.jalnoren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.utils.AlaUtil;
import com.zenbeno.contract.InvestRecordContract;
import com.zenbeno.model.bean.InvestRecordBean;
import com.zenbeno.model.bean.InvestRecordSubBean;
import com.zenbeno.util.F;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestRecordListAdapter extends BaseExpandableListAdapter {

    /**
     * Caches a child row's views in the row's tag, so reused rows skip the lookups. Each row holds
     * both the record content and the load-more part, and only one of them is visible at a time.
     */
    public static class ChildHolder {
        private LinearLayout contentLayout;
        private TextView tvMoney;
        private TextView tvStatus;
        private ImageView iv;
        private RelativeLayout loadMoreLayout;
        public TextView loadMoreTv;
        public ProgressBar progressBar;
    }

    private LayoutInflater mInflater;
    private List<InvestRecordBean> groupList;
    /**
     * Keyed by group position; setGroupData clears it when the groups are replaced.
     */
    private Map<Integer, List<InvestRecordSubBean>> subMap;
    private String mType;
    private final static SimpleDateFormat SFORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public InvestRecordListAdapter(String type) {
        this.mType = type;
        // Inflates with the application instance's context rather than an activity's.
        mInflater = LayoutInflater.from(AlaApplication.getInstance());
        groupList = new ArrayList<InvestRecordBean>();
        subMap = new HashMap<Integer, List<InvestRecordSubBean>>();
    }

    /**
     * Appends after the existing groups, so the subMap entries stay tied to the same positions.
     */
    public synchronized void addGroupData(List<InvestRecordBean> beans){
        groupList.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * Clears the groups and the child lists loaded for them in subMap.
     */
    public synchronized void setGroupData(List<InvestRecordBean> beans){
        groupList.clear();
        subMap.clear();
        addGroupData(beans);
    }

    /**
     * True only when the group has at least one loaded child; a missing or empty list counts as
     * none.
     */
    public synchronized boolean isGroupContansSub(int groupPosition){
        List<InvestRecordSubBean> subList = subMap.get(groupPosition);
        return (subList != null &&subList.size() > 0);
    }

    /**
     * The first list for a group is stored as given, so later additions go into that same list
     * object. An empty first list is stored, but the group still reports zero children.
     */
    public synchronized void addSubData(int groupPosition, List<InvestRecordSubBean> newSubList){
        List<InvestRecordSubBean> subList = subMap.get(groupPosition);
        if (subList == null) {
            subMap.put(groupPosition, newSubList);
        } else {
            subList.addAll(newSubList);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<InvestRecordSubBean> subList = subMap.get(groupPosition);
        // Valid only below the loaded list size. getChildView handles the extra load-more position
        // before it calls this method.
        return subList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_invest_sub, null, false);
            holder = new ChildHolder();
            holder.contentLayout = (LinearLayout) F.Find(convertView, R.id.layout_content);
            holder.tvMoney = (TextView) F.Find(convertView, R.id.tvMoney);
            holder.tvStatus = (TextView) F.Find(convertView, R.id.tvStatus);
            holder.iv = (ImageView) F.Find(convertView, R.id.iv);
            holder.loadMoreLayout = (RelativeLayout) F.Find(convertView, R.id.layout_load_more);
            holder.loadMoreTv = (TextView) F.Find(convertView, R.id.tv_load_more);
            holder.progressBar = (ProgressBar) F.Find(convertView, R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The extra last row is the "load more" row
        if (isLastChild) {
            // INVISIBLE keeps the hidden part's space, so both kinds of row keep the same height.
            holder.contentLayout.setVisibility(View.INVISIBLE);
            holder.loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.loadMoreLayout.setVisibility(View.INVISIBLE);

            InvestRecordSubBean item = (InvestRecordSubBean) getChild(groupPosition, childPosition);
            String amount = AlaUtil.DECI_FORMAT.format(item.getAmount());
            holder.tvMoney.setText(amount);
            // Any other type keeps the querying text and leaves the icon's visibility as the
            // reused row had it.
            int res = R.string.invest_querying;
            if (InvestRecordContract.Type.QUEUE.equals(mType)) {
                res = R.string.invest_querying;
                holder.iv.setVisibility(View.GONE);
            } else if (InvestRecordContract.Type.INVEST.equals(mType)) {
                res = R.string.invest_success;
                holder.iv.setVisibility(View.VISIBLE);
            }
            holder.tvStatus.setText(res);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupId) {
        int childrenCount = 0;
        List<InvestRecordSubBean> subList = subMap.get(groupId);
        if (subList != null && subList.size() > 0) {
            // Adds one row for load-more, so 5 loaded children give 6 rows. A group with none
            // gives 0 and shows no load-more row.
            childrenCount = subList.size() + 1;
        }

        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    /**
     * Returns "-1" when the group has no children yet; otherwise returns the rid of the last
     * loaded child.
     */
    public String getLastId(int groupPosition) {
        String lastId = "-1";
        List<InvestRecordSubBean> subList = subMap.get(groupPosition);
        if (subList != null && subList.size() > 0) {
            lastId = subList.get(subList.size() - 1).getRid();
        }

        return lastId;
    }

    /**
     * Same test as the list's last-child flag: with 3 loaded children there are 4 rows, and
     * position 3 gives 4 == 3 + 1, so it returns true.
     */
    public boolean isLastChild(int groupPosition, int childPosition) {
        boolean result = false;
        if (getChildrenCount(groupPosition) == childPosition + 1) {
            result = true;
        }

        return result;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHoldder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_invest_group, parent, false);
            holder = new GroupHoldder();
            holder.tvMoney = (TextView) F.Find(convertView, R.id.tvMoney);
            holder.tvTime = (TextView) F.Find(convertView, R.id.tvInvestTime);
            holder.iv = (ImageView) F.Find(convertView, R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHoldder) convertView.getTag();
        }

        InvestRecordBean item = (InvestRecordBean) getGroup(groupPosition);
        String str = item.getDate();
        holder.tvTime.setText(str);
        String amount = AlaUtil.DECI_FORMAT.format(item.getMoney());
        // The rate string is parsed and multiplied by 100, so "0.085" becomes about 8.5 before
        // DECI_FORMAT formats it and "%" is appended.
        String roi = AlaUtil.DECI_FORMAT.format(Float.parseFloat(item.getRoi()) * 100);
        String money = amount + " 元" + "- " + roi + "%";
        holder.tvMoney.setText(money);

        // The arrow icon follows the group's expanded state and is set on every bind, because
        // views are reused.
        if (isExpanded) {
            holder.iv.setImageResource(R.drawable.account_invest_detail_up);
        } else {
            holder.iv.setImageResource(R.drawable.account_invest_detail_below);
        }
        return convertView;
    }

    class GroupHoldder {
        public TextView tvTime;
        public TextView tvMoney;
        public ImageView iv;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift when groups or children are added, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
