/*
 * Lists new-friend entries held in an in-memory list of maps. Opening the screen sets the
 * application's new-friend message count to 0 and attaches ItemAdapter to the list view. The
 * adapter reads its count and items straight from mList, so changes to the list need
 * notifyDataSetChanged before they show. Rows are inflated once and recycled, with their child
 * views cached in a ViewHolder stored in the row's tag.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendActivity extends BaseActivity {
	private ListView mListView;
	private ItemAdapter mAdapter;
	private List<Map<String, Object>> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		AlaApplication.getInstance().setMsgCountNf(0);
		mListView = (ListView) findViewById(R.id.listview);
		mList = new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// First use inflates item_new_friend and caches its views in the tag; a recycled row
			// reuses that holder and skips the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_new_friend, parent, false);
				holder = new ViewHolder();
				holder.avater = (ImageView) convertView.findViewById(R.id.user_head_image);
				holder.name = (TextView) convertView.findViewById(R.id.user_nick_name);
				holder.btn_accept = (Button) convertView.findViewById(R.id.add_btn);
				holder.tv_added = (TextView) convertView.findViewById(R.id.tv_added);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		private class ViewHolder {
			public ImageView avater;
			public Button btn_accept;
			public TextView name;
			public TextView tv_added;
		}
	}
}
