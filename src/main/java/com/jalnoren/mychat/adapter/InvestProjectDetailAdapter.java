/*
 * Feeds an ExpandableListView with investment records. Each group row is one InvestBean showing
 * its date, amount and return rate, and its children are the InvestBeans that addSubData attached
 * to it, each showing an amount and a status. Groups arrive through setGroupData or addGroupData,
 * and child lists arrive through addSubData by group position; each of these calls
 * notifyDataSetChanged so the list redraws. Children are found by using the group bean itself as
 * the key in subMap, so InvestBean's equals and hashCode decide which list a group gets.
 */
package com.jalnoren.mychat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.utils.AlaUtil;
import com.zenbeno.model.bean.InvestBean;
import com.zenbeno.util.F;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestProjectDetailAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Formats as year-month-day with no time part; one instance is shared by every adapter
	 * instance.
	 */
	private static final SimpleDateFormat SFORMAT = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Caches a group row's views in the row's tag so a recycled row skips the lookups.
	 */
	class GroupHoldder {
		public TextView tvTime;
		public TextView tvMoney;
		public ImageView iv;
	}
	
	class ChildHolder{
		public TextView tvMoney;
		public TextView tvStatus;
		public ImageView iv;
	}
	
	private LayoutInflater mInflater = LayoutInflater.from(AlaApplication.getInstance());

	private List<InvestBean> groupList = new ArrayList<InvestBean>();
	
	/**
	 * Child lists keyed by their group bean; a group with no entry has no child list yet.
	 */
	private Map<InvestBean, List<InvestBean>> subMap = new HashMap<InvestBean, List<InvestBean>>();
	
	public synchronized void addGroupData(List<InvestBean> beans){
		groupList.addAll(beans);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces all groups; sub lists already stored in subMap are not cleared here.
	 */
	public synchronized void setGroupData(List<InvestBean> beans){
		groupList.clear();
		addGroupData(beans);
	}
	
	/**
	 * Lets a caller check, before expanding, whether addSubData has already given this group at
	 * least one child; a missing or empty list gives false.
	 */
	public synchronized boolean isGroupContansSub(int groupPosition){
		InvestBean group = (InvestBean) getGroup(groupPosition);
		List<InvestBean> subList = subMap.get(group);
		return subList != null && subList.size() > 0;
	}
	
	/**
	 * Stores the list under the bean at pos and replaces any earlier list for that bean; pos must
	 * be a valid group index or getGroup throws.
	 */
	public synchronized void addSubData(int pos, List<InvestBean> subList){
		InvestBean group = (InvestBean) getGroup(pos);
		subMap.put(group, subList);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		InvestBean group = groupList.get(groupPosition);
		List<InvestBean> subList = subMap.get(group);
		return subList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition,final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_invest_sub, null, false);
			holder = new ChildHolder();
			holder.tvMoney = (TextView) F.Find(convertView, R.id.tvMoney);
			holder.tvStatus = (TextView) F.Find(convertView, R.id.tvStatus);
			holder.iv = (ImageView) F.Find(convertView, R.id.iv);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		InvestBean item = (InvestBean) getChild(groupPosition, childPosition);
		holder.tvMoney.setText(String.valueOf(item.getAmount()));
		int status = item.getStatus();
		// Hidden by default and shown only for status 0, so a recycled row never keeps the icon
		// from an earlier successful item.
		holder.iv.setVisibility(View.INVISIBLE);
		// Status -1 and any value other than 0 or 1 fall back to the querying text.
		int res = R.string.invest_querying;
		if(status == -1){
			res = R.string.invest_querying;
		}else if(status == 0){
			holder.iv.setVisibility(View.VISIBLE);
			res = R.string.invest_success;
		}else if(status == 1){
			res = R.string.invest_overdue;
		}
		holder.tvStatus.setText(res);
		return convertView;
	}

	/**
	 * Precondition: a list must already be stored for this group, because a missing entry makes
	 * subMap.get return null and size() then throws; isGroupContansSub can be checked first.
	 */
	@Override
	public int getChildrenCount(int groupId) {
		InvestBean group = groupList.get(groupId);
		List<InvestBean> subList = subMap.get(group);
		return subList.size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupHoldder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_invest_group, parent, false);
			holder = new GroupHoldder();
			holder.tvMoney = (TextView) F.Find(convertView, R.id.tvMoney);
			holder.tvTime = (TextView) F.Find(convertView, R.id.tvInvestTime);
			holder.iv = (ImageView) F.Find(convertView, R.id.iv);
			convertView.setTag(holder);
		}else{
			holder = (GroupHoldder) convertView.getTag();
		}
		InvestBean item = (InvestBean) getGroup(groupPosition);
		// getRid is passed to Date as milliseconds since the epoch, so the row shows the day that
		// value falls on.
		Date date = new Date(item.getRid());
		String str = SFORMAT.format(date);
		holder.tvTime.setText(str);
		String amount = AlaUtil.DECI_FORMAT.format(item.getAmount());
		// The rate is scaled by 100 before formatting, so a stored rate of 0.085 is formatted from
		// 8.5 and then followed by a percent sign.
		String roi = AlaUtil.DECI_FORMAT.format(item.getRoi() * 100);
		String money = amount + " 元- " + roi + "%";
		holder.tvMoney.setText(money);
		// The arrow image is set on every bind from the expanded state, so recycled rows always
		// point the right way.
		if(isExpanded){
			holder.iv.setImageResource(R.drawable.account_invest_detail_up);
		}else{
			holder.iv.setImageResource(R.drawable.account_invest_detail_below);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		InvestBean bean = (InvestBean) getChild(groupPosition, childPosition);
		// Only children with status 0 (success) can be selected; querying and overdue rows cannot.
		return bean.getStatus() == 0;
	}

}
