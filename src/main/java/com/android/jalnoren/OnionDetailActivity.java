/*
 * Shows a paged list of trade records of type TYPE_ONION, fetched from ServerProxy at up to 50 per
 * request and grouped under month headers. A MyThread run does the blocking fetch on a worker
 * thread. It then hops to the UI thread to parse the JSON into tmpList, append it to mList and
 * move the rid_latest cursor to the last record. Finally it signals handler with 0 (records
 * shown), 2 (nothing ever loaded) or 3 (timeout or server error). The handler toggles the loading,
 * reload and no-data layouts and refreshes ItemAdapter, which renders mList. One MyThread instance
 * serves the first load, the reload layout and the footer button.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnionDetailActivity extends BaseActivity {
	private LinearLayout layout_loading;
	
	private LinearLayout layout_reload; // 重新加载布局
	private RelativeLayout layout_no_data; // 无数据布局
	/**
	 * Stays true until the first successful result; the adapter is attached only then, so an empty
	 * or failed first load leaves the ListView without one.
	 */
	private boolean firstTime = true;
	private SimpleDateFormat format, formatHeader;
	
	/**
	 * Indexed by a record's isadd value: 0 gives "-", 1 gives "+".
	 */
	private static final String[] SIGNAL = {"-","+"};
	
	// 界面控件

	private ListView mListView;
	// 页脚数据
	private RelativeLayout btn_more;
	private TextView loadMoreText;
	private ProgressBar progressBar;

	
	/**
	 * Record type sent with every getTradeDetailList request.
	 */
	private static int TYPE_ONION = 2;

	private String resultCode, resultMessage; // 查询结果
	/**
	 * Replaced by each MyThread run; an empty map is read as a server timeout.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	
	/**
	 * Holds only the page just parsed; the handler clears it after a success so the next page does
	 * not re-append these records.
	 */
	private List<Map<String, Object>> tmpList; // 临时数据链表
	/**
	 * Every record loaded so far, in server order; the adapter reads this list directly.
	 */
	private List<Map<String, Object>> mList;// 明细记录链表

	private ItemAdapter mAdapter;
	
	private MyThread mThread;
	/**
	 * Paging cursor: 0 for the first request, then the rid of the last record in mList.
	 */
	private long rid_latest;
	/**
	 * Set by the footer button and cleared once any response reaches the UI thread.
	 */
	private boolean loadingMore = false; // 是否正在加载更多

	// 加载布局
	private View loadMoreView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onion_detail);
		
		format = new SimpleDateFormat("MM-dd  HH:mm");
		// Month key used to decide where a header row appears.
		formatHeader = new SimpleDateFormat("yyyy年MM月");
		
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		
		// Hides the error and empty layouts, shows the spinner and reruns the request from the
		// current rid_latest.
		layout_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				
				new Thread(mThread).start();
			}
		});

		// Inflated without a parent because it becomes the list footer.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_more = (RelativeLayout) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		
		btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				
				// Further taps are ignored until the current request has been handled.
				new Thread(mThread).start();
			}
		});

		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();

		mListView = (ListView) findViewById(R.id.list_onion_detail);
		// The footer is added before any adapter is set, which older platform versions require for
		// addFooterView.
		mListView.addFooterView(loadMoreView);
		
		mListView.setOnItemClickListener(new listItemClickListener());
		
		mAdapter = new ItemAdapter();
		

		rid_latest = 0;
		
		// The single shared Runnable means every request reads the latest rid_latest at the moment
		// it runs.
		mThread = new MyThread();
		new Thread(mThread).start();
	}
	
	/**
	 * Created with the activity on the main thread, so messages are handled there alongside the
	 * list.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 0) { // 明细记录查询成功
				// 清空临时链表
				tmpList.clear();
				
				if (layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText("查看更多");
				
				// setAdapter is called once; later pages only need notifyDataSetChanged.
				if (firstTime) {
					mListView.setAdapter(mAdapter);
					firstTime = false;
				}
				
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
				
			} else if (msg.what == 3) { // 加载失败
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
			}
		}

	};

	class MyThread implements Runnable {

		@Override
		public void run() {
			System.out.println("rid ----> " + rid_latest);
			// Blocking call, kept off the UI thread, asking for up to 50 records after the
			// rid_latest cursor.
			resultMap = ServerProxy.getTradeDetailList(TYPE_ONION, rid_latest,
					50); // 一次获取50条记录

			// Parsing and list changes are posted to the UI thread, so mList is only modified
			// where the adapter reads it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Cleared for every outcome, so the footer can be tapped again after a failure
					// as well.
					loadingMore = false;

					if (resultMap.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(), "服务器响应超时了",
								Toast.LENGTH_SHORT).show();
					} else {

						// Code "0" means success; any other code is either the session error,
						// which triggers relogin, or a failure whose message is toasted.
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) { // 查询成功
							// 解析JSON数据
							try {
								// Each element's six fields are copied into a fresh map; a
								// JSONException ends the loop but keeps the records parsed before
								// it.
								JSONArray queueArray = (JSONArray) resultMap.get("data");
								
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									
									map.put("rid", queueObject.get("rid"));
									map.put("time", queueObject.get("time"));
									map.put("type", queueObject.get("type"));
									map.put("amount", queueObject.get("amount"));
									map.put("isadd", queueObject.get("isadd"));
									map.put("desc", queueObject.get("desc"));
									
									tmpList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (tmpList.isEmpty()) {
	
							}

							// 将临时数据加入原数据链表
							Iterator iter = tmpList.iterator();
							while (iter.hasNext()) {
								mList.add((Map<String, Object>) iter.next());
							}
							
							// mList is tested rather than tmpList, so an empty later page still
							// sends 0 and keeps the existing rows with the cursor unchanged. Only
							// a first load with no records shows the no-data layout.
							if (!mList.isEmpty()) {
								// The last record's rid becomes the cursor for the next "查看更多"
								// request. The JSON "rid" value may come back as an Integer or a
								// Long, so it is read as a Number.
								rid_latest = ((Number) mList.get(mList.size()-1).get("rid")).longValue();
								handler.sendMessage(handler.obtainMessage(0));
							} else {
								handler.sendMessage(handler.obtainMessage(2));
							}
							
						} else {
							// An invalid session shows the relogin flow instead of the reload
							// layout.
							if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
								showRelogin();
							 }else{
								 handler.sendMessage(handler.obtainMessage(3));
								 resultMessage = resultMap.get("message").toString();
								 Toast.makeText(getApplicationContext(), resultMessage,Toast.LENGTH_SHORT).show();
							 }
						}
					}//end else
				}//end run
			});

		}

	}

	/**
	 * Renders mList rows; item ids are simply positions.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_details_onion, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.layout_header = (RelativeLayout) convertView.findViewById(R.id.layout_header);
				viewHolder.text_header = (TextView) convertView.findViewById(R.id.header) ;
				viewHolder.text_type = (TextView) convertView.findViewById(R.id.detail_name);
				viewHolder.text_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				viewHolder.text_time = (TextView) convertView.findViewById(R.id.detail_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = mList.get(position);
			// time holds epoch milliseconds as text, parsed once per format.
			String time = format.format(new Date(Long.parseLong(map.get("time").toString())));
			String headerTime = formatHeader.format(new Date(Long.parseLong(map.get("time").toString())));
			
			viewHolder.text_header.setText(headerTime);
			// Month of the previous row; stays empty for row 0.
			String formalHeaderTime = "";

			if (position > 0) {
				formalHeaderTime = formatHeader.format(new Date(Long.parseLong(getItem(position-1).get("time").toString())));
			}
			
			// The header shows on the first row and wherever the month differs from the row above.
			// Both branches set visibility because recycled views keep the previous state.
			if (position == 0 || !headerTime.equals(formalHeaderTime)) {
				viewHolder.layout_header.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layout_header.setVisibility(View.GONE);
			}
			viewHolder.text_type.setText(map.get("desc").toString());
			// isadd picks the sign and the amount is cut to int: isadd 1 with amount "12.7" shows
			// "+12".
			viewHolder.text_amount.setText(SIGNAL[Integer.parseInt(map.get("isadd").toString())] +  (int)Float.parseFloat(map.get("amount").toString()));
			viewHolder.text_time.setText(time);

			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips lookups on reuse.
		 */
		private class ViewHolder {
			public RelativeLayout layout_header;
			public TextView text_header;
			public TextView text_type;
			public TextView text_amount;
			public TextView text_time;
		}

	}
	
	class listItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
		}

	}
}
