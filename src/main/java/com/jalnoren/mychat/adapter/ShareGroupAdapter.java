/*
 * Shows EMGroup objects as rows with the group name, or an anonymous label when the name is null
 * or empty. The list passed in is the ArrayAdapter's backing list. copyGroupList, a copy made at
 * construction, is the source for filtering and for restoring on an empty query. publishResults
 * rewrites the backing list's contents, so the rows shown always come from the latest filter
 * result.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.easemob.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class ShareGroupAdapter extends ArrayAdapter<EMGroup>{

	private LayoutInflater inflater;
	List<EMGroup> mGroupList;
	List<EMGroup> copyGroupList;
	/**
	 * True only while the filter's notifyDataSetChanged call runs.
	 */
	private boolean notiyfyByFilter;
	private MyFilter myFilter;


	public ShareGroupAdapter(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
		mGroupList = groups;
		copyGroupList = new ArrayList<EMGroup>();
		copyGroupList.addAll(groups);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row each time; the avatar view is looked up but never set, so it shows
		// the layout's default image.
		View view = inflater.inflate(R.layout.row_group, parent, false);


		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) view.findViewById(R.id.name);
		holder.iv_avatar = (ImageView) view.findViewById(R.id.avatar);
		
		EMGroup group = getItem(position);
		String groupName = group.getGroupName();

		if(groupName != null && !"".equals(groupName)){
			holder.tv_name.setText(groupName);
		}else{
			holder.tv_name.setText("佚名");
		}

		return view;
	}
	
	@Override
	public EMGroup getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			// Searches the snapshot of all groups, so every query sees the full list.
			myFilter = new MyFilter(copyGroupList);
		}
		return myFilter;
	}

	private class MyFilter extends Filter {
		List<EMGroup> mOriginalList = null;

		public MyFilter(List<EMGroup> myList) {
			this.mOriginalList = myList;
		}

		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (mOriginalList == null) {
				mOriginalList = new ArrayList<EMGroup>();
			}
			// A null or empty query returns the whole snapshot.
			if (prefix == null || prefix.length() == 0) {
				results.values = copyGroupList;
				results.count = copyGroupList.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mOriginalList.size();
				final ArrayList<EMGroup> newValues = new ArrayList<EMGroup>();
				for (int i = 0; i < count; i++) {
					final EMGroup group = mOriginalList.get(i);
					
					String groupName = group.getGroupName();
					
					// Groups with a null name are skipped. The match is a case-sensitive substring
					// test, so the query ab matches "lab chat" but not "AB".
					if (groupName != null && groupName.contains(prefixString)) {
						newValues.add(group);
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
			// mGroupList is the adapter's backing list, so clearing and refilling it changes
			// getCount; copyGroupList is a separate list, so the clear does not affect restoring
			// from it.
			mGroupList.clear();
			mGroupList.addAll((List<EMGroup>) results.values);
			// Zero matches invalidates the data set instead of redrawing it.
			if (results.count > 0) {
				notiyfyByFilter = true;
				notifyDataSetChanged();
				notiyfyByFilter = false;
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		ImageView iv_avatar;

	}
}
