/*
 * Shows a paged list of activity notices fetched from the server. onCreate wires the views and
 * starts MyThread on a background thread. MyThread calls ServerProxy with the rid_latest cursor,
 * then on the UI thread parses the JSON messageList into maps, appends them to mList, moves
 * rid_latest to the last item's id and posts message 0, 2 or 3 to handler. The handler switches
 * between the loading, reload and no-data layouts and attaches ItemAdapter after the first
 * successful load. The reload layout and the footer button both rerun the same Runnable, so every
 * request continues from the current rid_latest.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.loader.ImageLoad;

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

public class NoticeActivityActivity extends BaseActivity {
	public View view;
	private TextView tv_title;
	private OnionProgressDialog pd;
	private List<Map<String, Object>> tmpList;
	private MyThread mThread;
	private List<Map<String, Object>> mList;
	/**
	 * Paging cursor sent to the server: 0 for the first request, then the id of the last item in
	 * mList.
	 */
	private long rid_latest;
	private ListView mListView;
	private ItemAdapter mAdapter;
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;
	private SimpleDateFormat format_header;
	private LinearLayout layout_loading;
	private LinearLayout layout_reload;
	private RelativeLayout layout_no_data;
	private RelativeLayout btn_more;
	private View loadMoreView;
	private TextView loadMoreText;
	private ProgressBar progressBar;
	/**
	 * True until the first successful response, which is when the adapter is attached to the list.
	 */
	private boolean firstTime;
	/**
	 * Set by the footer click and cleared on the UI thread when any response arrives, so the
	 * footer accepts only one request at a time.
	 */
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notice_coupon);
		AlaApplication.getInstance().setActivityCountNf(0);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动通知");
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		mListView = (ListView) findViewById(R.id.listview);
		// Used by getView to format each item's createTime, which is read as a millisecond
		// timestamp.
		format_header = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		layout_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// A retry reuses the current rid_latest, so after a failure the same page is
				// requested again.
				new Thread(mThread).start();
			}
		});
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_more = (RelativeLayout) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//重新连接网络，更新数据
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				// The same Runnable is started on a new Thread on each accepted click; a click
				// while a request is running is ignored, so two requests cannot read the same
				// rid_latest.
				new Thread(mThread).start();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mList.get(position).get("attr").toString();
				String url = mList.get(position).get("url").toString();
				String title = mList.get(position).get("title").toString();
				// Only rows with a non-empty url open the detail screen; tapping other rows does
				// nothing.
				if (url != null && !"".equals(url)) {
					startActivity(new Intent(NoticeActivityActivity.this, NoticeActivityDetailActivity.class).putExtra("url", url)
						.putExtra("title", title).putExtra("from", "activity"));
				}
			}
		});
		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();
		// The footer is added here, but the adapter is only set later by the handler; older
		// Android versions require footers to be added before setAdapter.
		mListView.addFooterView(loadMoreView);
		rid_latest = 0;
		//第一次进来，需要setAdapter而已了
		firstTime = true;
		mThread = new MyThread();
		new Thread(mThread).start();

	}

	class MyThread implements Runnable {

		@Override
		public void run() {
			//正在加载更多activity消息
			resultMap = ServerProxy.queryNoticeActivity(1, rid_latest, 50); //type为1，获取活动通知
			// Parsing and view updates run on the main thread; the handler messages posted here
			// are handled after this Runnable returns.
			runOnUiThread(new Runnable() {
				public void run() {
					loadingMore = false;
					// An empty result map is treated as a timeout and shows the reload layout
					// through message 3.
					if (resultMap.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(), "服务器响应超时了", Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) { // 请求返回数据成功
							try {
								// get throws on any missing key; items parsed before the failing
								// one stay in tmpList and are still appended below.
								JSONArray queueArray = ((JSONObject) resultMap.get("data")).getJSONArray("messageList");
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", queueObject.get("id"));
									map.put("createTime", queueObject.get("createTime"));
									map.put("type", queueObject.get("type"));
									map.put("content", queueObject.get("content"));
									map.put("title", queueObject.get("title"));
									map.put("attr", queueObject.opt("attr"));
									map.put("url", queueObject.get("url"));
									map.put("image", queueObject.get("image"));
									//有attr的话，添加进去
									if (queueObject.has("attr")) {
										map.put("attr", queueObject.get("attr"));
									} else {
										map.put("attr", "");
									}
									// tmpList is a staging buffer; the handler clears it on
									// message 0 so the next response does not append these items
									// again.
									tmpList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							for (Iterator iter = tmpList.iterator(); iter.hasNext();) {
								mList.add((Map<String, Object>) iter.next());
							}
							// Checks the whole list, not this page: if 50 items were already
							// loaded and a later page is empty, rid_latest stays at the last
							// item's id and message 0 is sent again. The no-data layout appears
							// only when nothing was ever loaded.
							if (!mList.isEmpty()) {
								// The id is converted to text and parsed as a long, so it must be
								// numeric.
								rid_latest = Long.parseLong(mList.get(mList.size() - 1).get("id").toString());
								//取最后一条的id，作为下次加载的起点
								System.out.println("rid_latest : " + rid_latest);
								handler.sendMessage(handler.obtainMessage(0));
							} else {
								handler.sendMessage(handler.obtainMessage(2));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							// No handler message is sent on this path, so the layouts stay as they
							// were.
							showRelogin();
						} else {
							handler.sendMessage(handler.obtainMessage(3));
							// For any other code, the map is expected to carry a message entry,
							// which is shown as a toast.
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Codes: 0 means items are available,
	 * 2 means no items at all, 3 means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tmpList.clear();

				if (layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText("查看更多");
				// The adapter is attached once; later pages only call notifyDataSetChanged.
				if (firstTime) {
					mListView.setAdapter(mAdapter);
					firstTime = false;
				}
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				// The empty state hides both the loading and reload layouts.
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				// The failure state shows the reload layout, whose click starts another request.
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
			}
		}
	};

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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New row views are inflated only when there is no recycled view; a recycled view's
			// holder is read back from its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_notice_coupon, parent, false);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.text_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
				holder.text_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.text_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_click = (TextView) convertView.findViewById(R.id.tv_click);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> item = mList.get(position);
			// For example, a createTime of "1000" becomes new Date(1000L) and is then formatted
			// with format_header.
			String time_msg = format_header.format(new Date(Long.parseLong(item.get("createTime").toString())));
			String title = item.get("title").toString();
			String content = item.get("content").toString();
			String image = item.get("image").toString();
			String mUrl = item.get("url").toString();
			holder.text_msg_time.setText(time_msg);
			holder.text_title.setText(title);
			holder.text_desc.setText(content);
			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state.
			if (image==null || "".equals(image)) {
				holder.iv_pic.setVisibility(View.GONE);
			} else {
				holder.iv_pic.setVisibility(View.VISIBLE);
				ImageLoad.getInstance().load(image, holder.iv_pic);
			}
			// The click hint appears only for items with a url, matching the rows the item click
			// listener opens.
			if (mUrl == null || "".equals(mUrl)) {
				holder.tv_click.setVisibility(View.GONE);
			} else {
				holder.tv_click.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs only when a row is inflated.
		 */
		private class ViewHolder {
			public TextView text_title;
			public TextView text_desc;
			public TextView text_msg_time;
			public ImageView iv_pic;
			public TextView tv_click;
		}

	}
}
