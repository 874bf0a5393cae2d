/*
 * Shows a user's current and history investment summaries as two lists on one screen, toggled by
 * two buttons. Each button click hides both empty views, switches which list is visible and starts
 * a new background thread running that list's Runnable. The Runnable calls
 * ServerProxy.queryInvestProjectSummary off the UI thread, then on the UI thread parses the
 * returned map's JSON array into a list of maps. It posts a handler message that either attaches
 * the adapter or shows the matching empty view. Tapping a row opens
 * InvestProjectDetailSecondActivity with that row's rid.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestProjectDetailActivity extends BaseActivity {

	/**
	 * Written by the current worker thread and then read inside its UI-thread Runnable; MapFormal
	 * plays the same role for the history list.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	private Map<String, Object> MapFormal = new HashMap<String, Object>();
	/**
	 * Type codes passed to the query: the history list sends 0 and the current list sends 1.
	 */
	private static int TYPE_INVEST = 0;
	private static int TYPE_INVEST_CURRENT = 1;
	private String resultCode;
	private String resultMessage;
	private String CodeFormal;
	private String MessageFormal;

	private ListView lv_current;
	private ListView lv_formal;
	private Button btn_current;
	private Button btn_history;

	private List<Map<String, Object>> mCurrentList;
	private List<Map<String, Object>> mFormalList;

	private ItemCurrentAdapter mCurrentAdapter;
	private ItemFormalAdapter mFormalAdapter;

	private MyCurrentThread mCurrentThread;
	private MyFormalThread mFormalThread;

	private SimpleDateFormat format;
	private RelativeLayout layout_current_no_data;
	private LinearLayout layout_formal_no_data;

	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Formats amounts with grouping and two decimals, e.g. 1234567.5 becomes "1,234,567.50".
	 */
	DecimalFormat decimalFormatFinal = new DecimalFormat(",###,##0.00");
	DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_project_detail);
		// Used to render each row's rid, read as epoch milliseconds, as a date.
		format = new SimpleDateFormat("yyyy年MM月dd日");
		btn_current = (Button) findViewById(R.id.btn_current);
		btn_history = (Button) findViewById(R.id.btn_history);
		lv_current = (ListView) findViewById(R.id.list_current_detail);
		lv_formal = (ListView) findViewById(R.id.list_formal_detail);
		layout_current_no_data = (RelativeLayout) findViewById(R.id.layout_current_no_data);
		layout_formal_no_data = (LinearLayout) findViewById(R.id.layout_formal_no_data);

		btn_current.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout_current_no_data.setVisibility(View.GONE);
				layout_formal_no_data.setVisibility(View.GONE);
				btn_current.setSelected(true);
				btn_history.setSelected(false);
				lv_current.setVisibility(View.VISIBLE);
				lv_formal.setVisibility(View.GONE);
				// The same Runnable instance is reused for every click, so each click refetches
				// and replaces the current list.
				new Thread(mCurrentThread).start();
			}
		});
		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout_current_no_data.setVisibility(View.GONE);
				layout_formal_no_data.setVisibility(View.GONE);
				btn_history.setSelected(true);
				btn_current.setSelected(false);
				lv_current.setVisibility(View.GONE);
				lv_formal.setVisibility(View.VISIBLE);
				new Thread(mFormalThread).start();
			}
		});
		// The screen opens on the current tab and fetches only that list; the history list is
		// first fetched when its button is clicked.
		btn_current.setSelected(true);
		btn_history.setSelected(false);
		mCurrentList = new ArrayList<Map<String, Object>>();
		mCurrentAdapter = new ItemCurrentAdapter();
		mCurrentThread = new MyCurrentThread();

		new Thread(mCurrentThread).start();

		mFormalList = new ArrayList<Map<String, Object>>();
		mFormalAdapter = new ItemFormalAdapter();
		mFormalThread = new MyFormalThread();

		lv_current.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The rid both dates the row and identifies the record; it is sent as the "time"
				// extra, and "isFrom" tells the next screen which list it came from.
				long time = Long.parseLong(mCurrentList.get(position).get("rid").toString());
				startActivity(new Intent(
						InvestProjectDetailActivity.this,
						InvestProjectDetailSecondActivity.class)
						.putExtra("time", time)
						.putExtra("isFrom", "current"));
			}
		});

		lv_formal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				long time = Long.parseLong(mFormalList.get(position).get("rid").toString());
				startActivity(new Intent(
						InvestProjectDetailActivity.this,
						InvestProjectDetailSecondActivity.class)
						.putExtra("time", time)
						.putExtra("isFrom", "formal"));
			}
		});

	}

	class ItemCurrentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCurrentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCurrentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given, caching its text views in the
			// tag so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_details_current_project_summary, parent,
						false);
				holder = new ViewHolder();
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.detail_time);
				holder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.tv_rate = (TextView) convertView
						.findViewById(R.id.tv_rate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> itemMap = mCurrentList.get(position);

			String amount = itemMap.get("amount").toString();
			String time = format.format(new Date(Long.parseLong(itemMap.get("rid").toString())));
			String rate = itemMap.get("roi").toString();
			// roi is a fraction scaled to a percent, e.g. "0.0525" gives 5.25 and then "5.25%".
			String rateStr = decimalFormat.format(Double.parseDouble(rate) * 100) + "%";

			holder.tv_time.setText(time);
			holder.tv_amount.setText(decimalFormatFinal.format(Double.parseDouble(amount)) + "元");
			// The percent text is substituted into the project_summary_rate string resource.
			holder.tv_rate.setText(String.format(
					getResources().getString(R.string.project_summary_rate),
					rateStr));
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_time;
			public TextView tv_amount;
			public TextView tv_rate;
		}
	}

	/**
	 * Shows only amount and date; roi is stored in each history map but not displayed.
	 */
	class ItemFormalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFormalList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFormalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_details_formal_project_summary, parent,
						false);
				holder = new ViewHolder();
				holder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.detail_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> itemMap = mFormalList.get(position);

			String amount = itemMap.get("amount").toString();
			String time = format.format(new Date(Long.parseLong(itemMap.get("rid").toString())));

			holder.tv_amount.setText(decimalFormatFinal.format(Double.parseDouble(amount)) + "元");
			holder.tv_time.setText(time);
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_amount;
			public TextView tv_time;
		}
	}

	// 0/1: show the current/history list; 5/6: show the empty view for current/history
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				layout_current_no_data.setVisibility(View.GONE);
				layout_formal_no_data.setVisibility(View.GONE);
				// The adapter is attached here rather than in onCreate, so a list stays without an
				// adapter until its first non-empty result.
				lv_current.setAdapter(mCurrentAdapter);
				mCurrentAdapter.notifyDataSetChanged();
			} else if (msg.what == 5) {
				layout_current_no_data.setVisibility(View.VISIBLE);
				layout_formal_no_data.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				layout_current_no_data.setVisibility(View.GONE);
				layout_formal_no_data.setVisibility(View.GONE);
				lv_formal.setAdapter(mFormalAdapter);
				mFormalAdapter.notifyDataSetChanged();
			} else if (msg.what == 6) {
				layout_formal_no_data.setVisibility(View.VISIBLE);
				layout_current_no_data.setVisibility(View.GONE);
			}
		}
	};

	class MyCurrentThread implements Runnable {
		@Override
		public void run() {
			// -1 and 50 are passed through unchanged; the network call runs on this worker thread
			// and the result is handled in runOnUiThread.
			resultMap = ServerProxy.queryInvestProjectSummary(TYPE_INVEST_CURRENT, -1, 50);
			runOnUiThread(new Runnable() {
				public void run() {
					// The list is cleared before the result is checked, so a timeout or error
					// leaves the current list empty.
					mCurrentList.clear();
					// An empty map is treated as no server response and only a timeout toast is
					// shown.
					if (resultMap.isEmpty()) {
						Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						// Code "0" means success, the invalid-session code triggers showRelogin,
						// and any other code shows the server's message.
						if ("0".equals(resultCode)) {
							try {
								// If a JSONException occurs partway through, the rows parsed so
								// far are kept and the empty check below still runs.
								JSONArray queueArray = (JSONArray) resultMap.get("data");
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("rid", queueObject.get("rid"));
									map.put("amount", queueObject.get("amount"));
									map.put("roi", queueObject.get("roi"));
									mCurrentList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// No rows, e.g. an empty data array, sends 5 to show the empty view;
							// otherwise 0 attaches the adapter.
							if (mCurrentList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(5));
							} else {
								handler.sendMessage(handler.obtainMessage(0));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							showRelogin();
						} else {
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
					// Refreshes the list even on timeout or error, so the cleared list is redrawn
					// empty.
					mCurrentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Mirrors the current fetch with type 0 and messages 6 and 1. The history list is cleared only
	 * on success, so on timeout or error the previous rows stay on screen.
	 */
	class MyFormalThread implements Runnable {
		@Override
		public void run() {
			MapFormal = ServerProxy.queryInvestProjectSummary(TYPE_INVEST, -1,50);
			runOnUiThread(new Runnable() {
				public void run() {
					if (MapFormal.isEmpty()) {
						Toast.makeText(getApplicationContext(), "服务器响应超时",
								Toast.LENGTH_SHORT).show();
					} else {
						CodeFormal = MapFormal.get("code").toString();
						if ("0".equals(CodeFormal)) {
							// Clearing inside the success branch keeps earlier history rows when a
							// later request fails.
							mFormalList.clear();
							try {
								JSONArray queueArray = (JSONArray) MapFormal.get("data");
								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("rid", queueObject.get("rid"));
									map.put("amount", queueObject.get("amount"));
									map.put("roi", queueObject.get("roi"));
									mFormalList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// An empty history result sends 6 for the empty view; otherwise 1
							// attaches the history adapter.
							if (mFormalList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(6));
							} else {
								handler.sendMessage(handler.obtainMessage(1));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(CodeFormal)) {
							showRelogin();
						} else {
							MessageFormal = MapFormal.get("message").toString();
							Toast.makeText(getApplicationContext(),
									MessageFormal, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

}
