/*
 * Shows contacts to share with, each row with a display name and an avatar loaded by username. The
 * list passed in is the ArrayAdapter's backing list, and it is also copied into copyUserList at
 * construction. Filtering picks the display name the same way getView does, nickname first and
 * then real name, and matches the query against it. publishResults then replaces the backing
 * list's contents with the result.
 */
package com.jalnoren.mychat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.mychat.utils.UserUtils;
import com.android.jalnoren.R;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.List;

public class ShareContactAdapter extends ArrayAdapter<ImContactBean> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	List<ImContactBean> userList;
	List<ImContactBean> copyUserList;
	List<String> list;
	/**
	 * Set to true only while the filter's notifyDataSetChanged call runs.
	 */
	private boolean notiyfyByFilter;
	private MyFilter myFilter;

	public ShareContactAdapter(Context context, int textViewResourceId,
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
		
		// A new row is inflated for every position; convertView is not reused.
		View view = layoutInflater.inflate(R.layout.row_contact, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tv_name = ((TextView) view.findViewById(R.id.name));
		holder.iv_avatar = (ImageView) view.findViewById(R.id.avatar);
		

		ImContactBean user = getItem(position);
		if(user == null){
			Log.d("ContactAdapter", "" + position);
		}
		String username = user.getUsername();
		
		user.getHeader();

		
		// The display name is the nickname if it is not empty, else the real name, else the
		// anonymous label; the avatar is loaded by username whichever name is shown.
		if (!"".equals(user.getNick())) {
			holder.tv_name.setText(user.getNick());
		} else if (!"".equals(user.getTrueName())) {
			holder.tv_name.setText(user.getTrueName());
		} else {
			holder.tv_name.setText("佚名");
		}
		UserUtils.setUserAvatar(getContext(), username, holder.iv_avatar);	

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
		if (myFilter == null) {
			// The filter searches copyUserList, which publishResults never clears, so every
			// search scans the full contact list; copyUserList is also used to restore on
			// an empty query.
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
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (mOriginalList == null) {
				mOriginalList = new ArrayList<ImContactBean>();
			}
			// A null or empty query restores every contact from copyUserList.
			if (prefix == null || prefix.length() == 0) {
				results.values = copyUserList;
				results.count = copyUserList.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mOriginalList.size();
				final ArrayList<ImContactBean> newValues = new ArrayList<ImContactBean>();
				for (int i = 0; i < count; i++) {
					final ImContactBean user = mOriginalList.get(i);
					// Builds the same display name as getView. A contact with neither name gets an
					// empty string, and "".contains of any non-empty query is false, so that
					// contact never matches a search.
					String username = "";
					if (!"".equals(user.getNick())) {
						username = user.getNick();
					} else if (!"".equals(user.getTrueName())) {
						username = user.getTrueName();
					}

					if (username.contains(prefixString)) {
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
			// Refills the adapter's backing list in place so getCount and getItem follow the
			// filtered result.
			userList.clear();
			userList.addAll((List<ImContactBean>) results.values);
			// Zero matches invalidates the data set rather than just redrawing it.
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
