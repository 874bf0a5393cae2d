/*
 * Feeds an expandable list of redeem records from a flat group list that mixes title rows with
 * processing and finished records, plus child sub-records stored per group position. setGroupData
 * rebuilds the groups and records mIndex, where the processing section ends. addGroupData appends
 * further finished records, and addSubData attaches children to one position. getGroupView styles
 * records before mIndex as processing rows and records after it as expandable history rows.
 * isGroupExpandable uses the same boundary to decide which rows may open.
 */
package com.android.jalnoren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.utils.AlaUtil;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.model.bean.RedeemRecordBean;
import com.zenbeno.model.bean.RedeemRecordBean.RedeemRecordItem;
import com.zenbeno.model.bean.RedeemRecordSubBean;
import com.zenbeno.util.F;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedeemRecordAdapter extends BaseExpandableListAdapter {

    private static final SimpleDateFormat SFORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Inflater comes from the application context, so the adapter holds no reference to an
     * Activity.
     */
    private LayoutInflater mInflater = LayoutInflater.from(AlaApplication.getInstance());
    /**
     * Number of rows in the processing section, counting its title, so it is also the position of
     * the history title when there is one. For example, two processing records give title plus two
     * rows, so mIndex is 3 and the history title sits at 3.
     */
    private int mIndex;
    private List<RedeemRecordItem> groupList = new ArrayList<>();
    /**
     * Keyed by position in groupList rather than by record, so the lists only line up while the
     * group order stays as it was when they were added.
     */
    private Map<Integer,List<RedeemRecordSubBean>> subMap = new HashMap<>();

    public int getGroupSize(){
        return groupList.size();
    }

    /**
     * Builds the list in a fixed order: an optional processing title and its records, then an
     * optional history title and its records. Each title is added only when its section has at
     * least one record.
     */
    public synchronized void setGroupData(RedeemRecordBean bean){
        mIndex = 0;
        groupList.clear();
        if(bean.getProcessing()!=null && bean.getProcessing().size()>0){
            groupList.add(RedeemRecordItem.createProcessTitle());
            groupList.addAll(bean.getProcessing());
        }
        // Taken before the history section is added. With no processing records this stays 0, and
        // the history title lands at position 0.
        mIndex = groupList.size();

        if(bean.getFinish()!=null && bean.getFinish().size()>0){
            groupList.add(RedeemRecordItem.createFinishTitle());
            groupList.addAll(bean.getFinish());
        }

        notifyDataSetChanged();
    }

    /**
     * Only finished records are appended, with no title and no change to mIndex, so they follow
     * the existing history rows. Any processing records in the bean are ignored.
     */
    public synchronized void addGroupData(RedeemRecordBean bean){

        if(bean.getFinish() !=null && bean.getFinish().size()>0){
            groupList.addAll(bean.getFinish());
        }

        notifyDataSetChanged();
    }

    /**
     * True only when a non-empty list is stored for this position. A missing list and an empty
     * list both give false.
     */
    public synchronized boolean isGroupContansSub(int group){
        boolean flag = false;
        List<RedeemRecordSubBean> list = subMap.get(group);
        if(list != null && list.size()>0){
            flag = true;
        }

        return flag;
    }

    /**
     * Replaces any list already stored for pos.
     */
    public synchronized void addSubData(int pos,List<RedeemRecordSubBean> beans){
        subMap.put(pos,beans);
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        List<RedeemRecordSubBean> list = subMap.get(groupPosition);
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_invest_sub,null,false);
            holder = new ChildHolder();
            holder.tvMoney = F.Find(convertView,R.id.tvMoney);
            holder.tvStatus = F.Find(convertView,R.id.tvStatus);
            holder.iv = F.Find(convertView,R.id.iv);

            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }

        final RedeemRecordSubBean sub = (RedeemRecordSubBean) getChild(groupPosition,childPosition);
        holder.tvMoney.setText(String.valueOf(sub.getMoney()));
        holder.tvStatus.setText(sub.getType());
        // Child rows always show the arrow icon, whatever state a recycled view was in.
        holder.iv.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<RedeemRecordSubBean> list = subMap.get(groupPosition);
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //create or hold view
        GroupHoldder holder;
        // Recycled views keep whatever visibility and colors the previous row set, so each branch
        // below sets the title and content visibility explicitly.
        if(convertView == null){
            convertView =  mInflater.inflate(R.layout.item_redeem_group,parent,false);
            holder = new GroupHoldder();
            holder.vgTitle = F.Find(convertView,R.id.layout_title);
            holder.vgContent = F.Find(convertView,R.id.vgContent);
            holder.tvTitle = F.Find(convertView,R.id.tv_title);
            holder.tvRedeemInfo = F.Find(convertView,R.id.tv_redeem_info);
            holder.tvMoney = F.Find(convertView,R.id.tvMoney);
            holder.tvTime = F.Find(convertView,R.id.tvInvestTime);
            holder.iv = F.Find(convertView,R.id.img_arrow);
            convertView.setTag(holder);
        }else{
            holder = (GroupHoldder)convertView.getTag();
        }

        RedeemRecordItem item = (RedeemRecordItem) getGroup(groupPosition);
        // The processing title shows the redeem info line and hides the arrow. The history title
        // does the opposite.
        if(item.isProcessTitle()){
            holder.tvTitle.setText("处理中");
            holder.vgTitle.setVisibility(View.VISIBLE);
            holder.tvRedeemInfo.setVisibility(View.VISIBLE);
            holder.vgContent.setVisibility(View.GONE);
            holder.iv.setVisibility(View.GONE);
        }else if(item.isFinishTitle()){
            holder.tvTitle.setText("历史记录");
            holder.vgTitle.setVisibility(View.VISIBLE);
            holder.tvRedeemInfo.setVisibility(View.GONE);
            holder.vgContent.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
        } else{
            holder.vgContent.setVisibility(View.VISIBLE);
            holder.vgTitle.setVisibility(View.GONE);
            

            //投资时间
            String m = item.getTime();
            // The time is read as a string of epoch milliseconds; a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            holder.tvTime.setText(FormatUtil.FORMAT_DAY_ACROSS.format(new Date(Long.parseLong(m))));
            // Money is formatted with the shared decimal format and suffixed with the yuan unit
            // character.
            m = AlaUtil.DECI_FORMAT.format(item.getMoney())+"元";
            holder.tvMoney.setText(m);

            // Records before mIndex belong to the processing section: no arrow and the name color.
            // When setGroupData added a history section, position mIndex holds its title, which
            // the branch above handles.
            if(groupPosition< mIndex){
                holder.iv.setVisibility(View.GONE);
                holder.tvTime.setTextColor(AlaApplication.getInstance().getResources().getColor(R.color.qr_name_color));
                holder.tvMoney.setTextColor(AlaApplication.getInstance().getResources().getColor(R.color.qr_name_color));
            }else if(groupPosition>mIndex){

                holder.iv.setVisibility(View.VISIBLE);
                holder.tvTime.setTextColor(AlaApplication.getInstance().getResources().getColor(R.color.qr_prompt_color));
                holder.tvMoney.setTextColor(AlaApplication.getInstance().getResources().getColor(R.color.qr_prompt_color));
                // The arrow points up while the group is expanded and down while it is collapsed.
                if(isExpanded){
                    holder.iv.setImageResource(R.drawable.arrow_up_gray);
                }else{
                    holder.iv.setImageResource(R.drawable.arrow_down_gray);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    class GroupHoldder{
        public View vgTitle;
        public View vgContent;
        public TextView tvTitle;
        public TextView tvRedeemInfo;
        public TextView tvMoney;
        public TextView tvTime;
        public ImageView iv;
    }

    class ChildHolder{
        public TextView tvMoney;
        public TextView tvStatus;
        public ImageView iv;
    }

    /**
     * True only for record rows at or after mIndex, which excludes processing rows and both
     * titles. For example, with mIndex 3, position 2 gives false, 3 (the history title) gives
     * false, and 4 gives true.
     */
    public boolean isGroupExpandable(int groupPosition){
        boolean flag = false;
        if(groupPosition>= mIndex){
            RedeemRecordItem item = (RedeemRecordItem) getGroup(groupPosition);
            if(!item.isFinishTitle() && !item.isProcessTitle()) {
                flag = true;
            }
        }
        return  flag;
    }
}
