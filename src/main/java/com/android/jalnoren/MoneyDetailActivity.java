/*
 * Shows a paged list of money records in two stages. A worker runnable fetches up to 20 records of
 * type 1, and once those rows are appended the handler starts a second runnable that fetches
 * type-0 records after a rid cursor, 20 at a time. Each runnable makes its network call off the
 * main thread, then parses and updates state inside runOnUiThread, so mList, the page buffers and
 * rid_latest change only on the UI thread, while resultMap is written by the worker and read in
 * the UI block. Handler messages drive the layouts: 0 shows the list, 1 chains the second load, 2
 * shows the empty layout and 3 shows the retry layout.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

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

/**
 * 资金明细
 *
 */
public class MoneyDetailActivity extends BaseActivity {

	/**
	 * Indexed by status + 1, so status -1 picks the first string, 0 the second and 1 the third;
	 * getView needs status to be one of these three values.
	 */
	private static final int[] DETAIL_STATUS = { R.string.money_status_ing,R.string.money_status_fail, R.string.money_status_success };

	/**
	 * Indexed directly by the isadd value: 0 gives a minus sign, 1 a plus sign and 2 no sign.
	 */
	private static final String[] SIGNAL = { "-", "+", "" };

	/**
	 * Text colour of the status label, indexed by status + 1 in the same way as DETAIL_STATUS.
	 */
	private static final int[] TYPE_COLOR = {R.color.theme_blue,R.color.theme_red,R.color.gray_text_light};
	
	/**
	 * Passed as the first argument of getTradeDetailList; the type-0 load pages by rid_latest,
	 * while the type-1 load is fetched once with rid -1.
	 */
	private static int TYPE_MONEY_FORMAL = 0;
	private static int TYPE_MONEY_CURRENT = 1;

	private ListView mListView;
	private ItemAdapter mAdapter;

	/**
	 * Rows the adapter shows: the type-1 rows first, then each page of type-0 rows appended in the
	 * order they arrive.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Buffer for one page of type-0 rows; the formal runnable only adds to it, and only message 0
	 * clears it, so a page must be shown before the next one is loaded.
	 */
	private List<Map<String, Object>> tmpList;
	private List<Map<String, Object>> tmpCurrentList;

	private String resultCode;
	private String resultMessage;

	private Handler handler;

	/**
	 * Paging cursor for the type-0 load: 0 before the first page, then the rid of the last row in
	 * mList after each successful response.
	 */
	private long rid_latest;
	/**
	 * The adapter is attached on the first message 0 only, so the list has no adapter until a load
	 * succeeds.
	 */
	private boolean firstTime = true;
	/**
	 * Set while a footer-started load runs so repeated taps start no second request; cleared as
	 * soon as any type-0 response reaches the UI thread.
	 */
	private boolean loadingMore;

	/**
	 * Shared between both runnables: the last server result written by a worker, read later in
	 * that runnable's runOnUiThread block.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();

	private MyFormalThread mFormalThread;
	private MyCurrentThread mCurrentThread;
	
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	private SimpleDateFormat format;
	private SimpleDateFormat formatHeader;

	private OnionProgressDialog pd;

	private LinearLayout layout_loading; // 正在加载布局
	private LinearLayout layout_reload; // 网络错误布局
	private RelativeLayout layout_no_data; // 无结果布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);
		
		// Rows show month-day and hour-minute, while the header format gives year and month; rows
		// are grouped by comparing the header strings.
		format = new SimpleDateFormat("MM-dd  HH:mm");
		formatHeader = new SimpleDateFormat("yyyy年MM月");

		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);

		layout_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// Retry restarts the whole chain from the current list, which then triggers the
				// formal load through message 1; mList is cleared first, so rows are loaded afresh.
				mList.clear();
				rid_latest = 0;
				mAdapter.notifyDataSetChanged();
				new Thread(mCurrentThread).start();
			}
		});

		loadMoreView = this.getLayoutInflater().inflate(R.layout.load_more,
				null);
		btn_more = (RelativeLayout) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				// Fetches the page after rid_latest; message 0 later hides the progress bar and
				// restores the footer text.
				new Thread(mFormalThread).start();
			}
		});

		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		tmpCurrentList = new ArrayList<Map<String,Object>>();

		mListView = (ListView) findViewById(R.id.list_money_detail);
		// The footer is added before the adapter is set in the handler, which older ListView
		// versions require.
		mListView.addFooterView(loadMoreView);
		mAdapter = new ItemAdapter();

		rid_latest = 0;

		// Built on the main thread without a looper argument, so its messages are handled on the
		// UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The page's rows are already in mList by now; clearing the buffer keeps the
					// next page from re-adding them.
					tmpList.clear();
					if (layout_loading.getVisibility() == View.VISIBLE) {
						layout_loading.setVisibility(View.GONE);
						layout_no_data.setVisibility(View.GONE);
						layout_reload.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.GONE);
					loadMoreText.setText("查看更多");
					if (firstTime) {
						mListView.setAdapter(mAdapter);
						firstTime = false;
					}
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					// Second stage of the first load; it starts only after the type-1 rows were
					// appended, so type-0 rows always come after them.
					new Thread(mFormalThread).start();
				} else if(msg.what == 2) { //无数据
					layout_loading.setVisibility(View.GONE);
					layout_reload.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
				} else if(msg.what == 3){ //失败
					layout_loading.setVisibility(View.GONE);
					layout_reload.setVisibility(View.VISIBLE);
					layout_no_data.setVisibility(View.GONE);
				}
			}

		};

		mCurrentThread = new MyCurrentThread();
		mFormalThread = new MyFormalThread();
		// Starts the chain; the type-0 load follows through message 1.
		new Thread(mCurrentThread).start();
	}

	class MyCurrentThread implements Runnable {

		@Override
		public void run() {
			// Blocking network call on the worker thread; an empty map is treated as no response
			// and leads to message 3.
			resultMap = ServerProxy.getTradeDetailList(TYPE_MONEY_CURRENT,-1L, 20);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (resultMap.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(),"服务器响应超时了",Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							JSONArray queueArray;
							try {
								queueArray = (JSONArray) resultMap.get("data");
								// Only this buffer is cleared here, not mList, so a rerun depends
								// on the retry handler having cleared mList first.
								tmpCurrentList.clear();

								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();

									map.put("rid", queueObject.get("rid"));
									map.put("time", queueObject.get("time"));
									map.put("type", queueObject.get("type"));
									map.put("attr", queueObject.get("attr"));
									map.put("desc", queueObject.get("desc"));
									map.put("isadd", queueObject.get("isadd"));
									map.put("amount", queueObject.get("amount"));
									map.put("status", queueObject.get("status"));

									tmpCurrentList.add(map);
								}
							} catch (JSONException e) {
								// A malformed record stops parsing at that record; rows read
								// before it are still appended.
								e.printStackTrace();
							}

							if (!tmpCurrentList.isEmpty()) {
								for (Map<String, Object> map : tmpCurrentList) {
									mList.add(map);
								}
							}

							// Sent even when no type-1 rows came back, so the type-0 load still
							// runs.
							handler.sendMessage(handler
									.obtainMessage(1));
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							// No handler message is sent on this path, so the layouts are left
							// unchanged.
							showRelogin();
						} else {
							handler.sendMessage(handler.obtainMessage(3));
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(),
									resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	class MyFormalThread implements Runnable {

		@Override
		public void run() {
			System.out.println("rid ---> " + rid_latest);
			// Reads rid_latest at call time; the first page sends 0.
			resultMap = ServerProxy.getTradeDetailList(TYPE_MONEY_FORMAL,rid_latest, 20);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Reset before any branch, so a failed or expired request still lets the
					// footer load again.
					loadingMore = false;
					if (resultMap.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(),"服务器响应超时了",Toast.LENGTH_SHORT).show();
					} else {
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							JSONArray queueArray;
							try {
								queueArray = (JSONArray) resultMap.get("data");

								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();

									map.put("rid", queueObject.get("rid"));
									map.put("time", queueObject.get("time"));
									map.put("type", queueObject.get("type"));
									map.put("attr", queueObject.get("attr"));
									map.put("desc", queueObject.get("desc"));
									map.put("isadd", queueObject.get("isadd"));
									map.put("amount", queueObject.get("amount"));
									map.put("status", queueObject.get("status"));

									tmpList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// An empty page only shows a notice; the rows already in mList stay,
							// and rid_latest is set again to the same last row.
							if (tmpList.isEmpty()) {
								Toast.makeText(getApplicationContext(),"没有更多历史资金明细",Toast.LENGTH_SHORT).show();
							} else {
								for (Map<String, Object> map : tmpList) {
									mList.add(map);
								}
							}

							if (!mList.isEmpty()) {
								// The rid is read as a Number, so Integer and Long values both
								// work. If the last row came from
								// the current list, its rid becomes the cursor.
								rid_latest = ((Number) mList.get(mList.size() - 1).get("rid")).longValue();
								handler.sendMessage(handler.obtainMessage(0));
							} else {
								// Reached only when neither load returned any rows.
								handler.sendMessage(handler.obtainMessage(2));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							showRelogin();
						} else {
							handler.sendMessage(handler.obtainMessage(3));
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(),
									resultMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	private RelativeLayout btn_more;
	private TextView loadMoreText;
	private View loadMoreView;
	private ProgressBar progressBar;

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
			ViewHolder holder;
			if (convertView == null) {
				// Rows are recycled through the ViewHolder tag, so findViewById runs once per
				// inflated row.
				convertView = getLayoutInflater().inflate(R.layout.item_details, parent,false);
				holder = new ViewHolder();
				holder.tvHeader = (TextView)convertView.findViewById(R.id.header);
				holder.vgHeader = convertView.findViewById(R.id.vgHeader);
				holder.text_type = (TextView) convertView.findViewById(R.id.detail_name);
				holder.text_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.text_time = (TextView) convertView.findViewById(R.id.detail_time);
				holder.text_status = (TextView)convertView.findViewById(R.id.tv_status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> item = mList.get(position);
			
			String status = item.get("status").toString();
			// The time field is parsed as epoch milliseconds.
			String time = format.format(new Date(Long.parseLong(item.get("time").toString())));
			// Rows with status -1 are grouped under the pending header instead of their month.
			String headerTime = "-1".equals(status)?"处理中":formatHeader.format(new Date(Long.parseLong(item.get("time").toString())));
			holder.tvHeader.setText(headerTime);
			String formalHeaderTime = "";
			if(position>0){
				formalHeaderTime = "-1".equals(getItem(position-1).get("status").toString())?"处理中":formatHeader.format(new Date(Long.parseLong(getItem(position-1).get("time").toString())));
			}
			
			// Example: two rows whose times fall in the same month give equal header strings, so
			// the second hides its header; a pending row after a dated row shows a new header.
			if(position == 0 || !headerTime.equals(formalHeaderTime)){
				holder.vgHeader.setVisibility(View.VISIBLE);
			}else{
				holder.vgHeader.setVisibility(View.GONE);
			}

			holder.text_type.setText(item.get("desc").toString());
			// Example: isadd 1 with amount 12.5 is shown as +12.50.
			holder.text_amount.setText(SIGNAL[Integer.parseInt(item.get("isadd").toString())] + decimalFormat.format(Float.parseFloat(item.get("amount").toString())));
			holder.text_time.setText(time);
			holder.text_status.setText(getResources().getString(DETAIL_STATUS[Integer.parseInt(item.get("status").toString())+1]));
			holder.text_status.setTextColor(getResources().getColor(TYPE_COLOR[Integer.parseInt(item.get("status").toString())+1]));
			

			return convertView;
		}

		private class ViewHolder {
			public TextView tvHeader;
			public View vgHeader;
			public TextView text_type;
			public TextView text_amount;
			public TextView text_time;
			public TextView text_status;
		}
	}
}
