/*
 * Shows one list of investment records, either current or past holdings, picked by the "isFrom"
 * extra, and opens a record's detail screen when a row whose status is "0" is tapped. onCreate
 * starts one background runnable that calls ServerProxy.queryInvestProjectSecond with the "time"
 * extra. The runnable moves back to the UI thread to turn the response's "data" array into maps in
 * mList, which both adapters and the click listener share. It then posts a handler message whose
 * "what" value picks the adapter, 0 for current and 1 for past, and that adapter is only attached
 * at that point.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财项目详情页面
 * */
public class InvestProjectDetailSecondActivity extends BaseActivity {
	private TextView tv_title;
	private ListView mListView;

	/**
	 * At most one of these two runnables is created, chosen by isFrom; the other field stays null.
	 */
	private MyCurrentThread mCurrentThread;
	private MyFormalThread mFormalThread;

	private SimpleDateFormat format;
	private String resultCode, resultMessage;// 服务器返回的状态码
	/**
	 * Written on the worker thread and then read inside the runOnUiThread callback, so the read
	 * always sees the finished response.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();// 服务器响应返回的map

	private ItemCurrentAdapter mCurrentAdapter;
	private ItemFormalAdapter mFormalAdapter;

	/**
	 * Row maps keyed by JSON field names; cleared and refilled only on the UI thread, because the
	 * adapters read it during layout.
	 */
	private List<Map<String, Object>> mList;// 数据源
	private String isFrom = "";// 是从哪个界面进来
	/**
	 * Defaults to 0 when the extra is absent, and is passed as the last query argument by both
	 * runnables.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_project_detail_second);

		// Shared by both adapters to render millisecond timestamps as year, month and day.
		format = new SimpleDateFormat("yyyy年MM月dd日");

		time = getIntent().getLongExtra("time", 0);
		isFrom = getIntent().getStringExtra("isFrom");

		tv_title = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.list_current_detail);
		mList = new ArrayList<Map<String, Object>>();

		// Any isFrom other than "current" or "formal" (including null) starts no query, so the
		// list never gets an adapter.
		if ("current".equals(isFrom)) {
			tv_title.setText("当前投资");
			mCurrentAdapter = new ItemCurrentAdapter();
			mCurrentThread = new MyCurrentThread();
			new Thread(mCurrentThread).start();

		} else if ("formal".equals(isFrom)) {
			tv_title.setText("历史投资");
			mFormalAdapter = new ItemFormalAdapter();
			mFormalThread = new MyFormalThread();
			new Thread(mFormalThread).start();
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String status = mList.get(position).get("status").toString();
				// Only status "0" rows open the detail screen; the current adapter shows the arrow
				// for exactly these rows.
				if ("0".equals(status)) {
					Intent intent = new Intent(InvestProjectDetailSecondActivity.this,
							InvestProjectSuccessActivity.class);
					// The rid is passed on as a string; the next screen parses it back to a long.
					intent.putExtra("rid", mList.get(position).get("rid").toString());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 展示历史投资的适配器
	 */
	class ItemFormalAdapter extends BaseAdapter {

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
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the child lookups run
			// once per inflated view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_details_formal_project, parent, false);
				holder = new ViewHolder();
				holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.tv_time_start = (TextView) convertView.findViewById(R.id.detail_time_start);
				holder.tv_time_end = (TextView) convertView.findViewById(R.id.detail_time_end);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> itemMap = mList.get(position);
			// The JSON value is converted with toString and then parsed, so an integer of either
			// boxed type works, but a non-integer value throws NumberFormatException.
			long time_start = Long.parseLong(itemMap.get("time").toString());
			long time_end = Long.parseLong(itemMap.get("backTime").toString());
			String amount = itemMap.get("amount").toString();

			holder.tv_amount.setText(amount);
			holder.tv_time_start.setText(format.format(new Date(time_start)));
			holder.tv_time_end.setText(format.format(new Date(time_end)));

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_amount, tv_time_start, tv_time_end;
		}
	}

	/**
	 * 展示当前投资的适配器
	 */
	class ItemCurrentAdapter extends BaseAdapter {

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
			ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_details_current_project, parent, false);
				holder = new ViewHolder();
				holder.tv_time = (TextView) convertView.findViewById(R.id.detail_time);
				holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> itemMap = mList.get(position);
			String amount = itemMap.get("amount").toString();
			String time = format.format(new Date(Long.parseLong(itemMap.get("time").toString())));
			String status = itemMap.get("status").toString();
			String statusStr = "";// 状态

			// For "-1" the date becomes a projected text, for example "预计 " + date + " 投资成功", and
			// the arrow is hidden. Any status other than "-1" or "0" leaves the status text empty.
			if ("-1".equals(status)) {
				time = "预计 " + time + " 投资成功";
				statusStr = getResources().getString(R.string.invest_querying);
				holder.iv_arrow.setVisibility(View.GONE);
			} else if ("0".equals(status)) {
				statusStr = getResources().getString(R.string.invest_success);
				holder.iv_arrow.setVisibility(View.VISIBLE);
			}

			holder.tv_time.setText(time);
			holder.tv_amount.setText(amount);
			holder.tv_status.setText(statusStr);

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_time, tv_status, tv_amount;
			public ImageView iv_arrow;
		}
	}

	/**
	 * 查询历史投资项目
	 */
	class MyFormalThread implements Runnable {

		@Override
		public void run() {
			// Same call as the current-investment query except that the first argument is 0
			// instead of 1.
			resultMap = ServerProxy.queryInvestProjectSecond(0, -1, 50, time);

			// The parsing runs on the UI thread because it mutates mList, which the adapters read,
			// and shows toasts.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An empty map is what this code treats as no server response.
					if (resultMap.isEmpty()) {
						Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							// The list is cleared only on a successful code, so an error response
							// leaves earlier rows in place.
							mList.clear();
							try {
								JSONArray queueArray = (JSONArray) resultMap.get("data");
								// A JSONException part-way through the array keeps the rows
								// already added. Those rows are still shown if the list is
								// non-empty.
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("rid", queueObject.get("rid"));
									map.put("time", queueObject.get("time"));
									map.put("backTime", queueObject.get("backTime"));
									map.put("name", queueObject.get("name"));
									map.put("status", queueObject.get("status"));
									map.put("amount", queueObject.get("amount"));
									map.put("roi", queueObject.get("roi"));

									mList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// With an empty result no message is sent, so no adapter is attached
							// and the list shows nothing.
							if (!mList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(1));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							// An invalid-session code goes to showRelogin instead of showing the
							// server message.
							showRelogin();
						} else {
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * 查询当前投资项目
	 */
	class MyCurrentThread implements Runnable {

		@Override
		public void run() {
			resultMap = ServerProxy.queryInvestProjectSecond(1, -1, 50, time);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Unlike the past-investment query, the list is cleared before the response is
					// checked, so a timeout or error also empties it.
					mList.clear();
					if (resultMap.isEmpty()) {
						Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							try {
								JSONArray queueArray = (JSONArray) resultMap.get("data");
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("rid", queueObject.get("rid"));
									map.put("status", queueObject.get("status"));
									map.put("amount", queueObject.get("amount"));
									map.put("time", queueObject.get("time"));
									map.put("name", queueObject.get("name"));
									map.put("roi", queueObject.get("roi"));

									mList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!mList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(0));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							showRelogin();
						} else {
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/** 更新一下数据源 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The adapter is attached here rather than in onCreate, so the list is only bound
				// once mList holds data.
				mListView.setAdapter(mCurrentAdapter);
				mCurrentAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				mListView.setAdapter(mFormalAdapter);
				mFormalAdapter.notifyDataSetChanged();
			}
		};
	};

}
