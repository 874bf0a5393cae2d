/*
 * Shows the user's notice messages as a paged list and opens a detail screen or a server lookup
 * when a row is tapped, choosing by the row's type. One MyThread Runnable does every list load on
 * a new background Thread. Its callback runs on the UI thread: it parses messageList into maps,
 * adds them to mList through tmpList and stores the last row's id in rid_latest for the next
 * request. It then sends handler code 0, 2 or 3 to switch between the list, the no-data view and
 * the reload view. Taps on withdraw and coupon rows first call the server behind a progress
 * dialog, then pass the response data to the next activity as an Intent extra.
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
import com.squareup.picasso.Picasso;

import java.io.Serializable;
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

public class NoticeMsgActivity extends BaseActivity {

	private TextView tv_title;
	
	public View view;
	private ListView mListView;
	private RelativeLayout btn_more;
	//加载更多时显示的视图，ProgressBar和Button的父视图
	private View loadMoreView;
	//进度条
	private ProgressBar progressBar;
	//按钮上面显示的字体“加载中..."
	private TextView loadMoreText;

	private LinearLayout layout_loading;
	private LinearLayout layout_reload;
	private RelativeLayout layout_no_data;

	
	/**
	 * mList holds every row loaded so far and is what the adapter shows. tmpList holds only the
	 * rows parsed from the latest response until they are copied into mList.
	 */
	private ItemAdapter mAdapter;
	private List<Map<String, Object>> mList;
	private List<Map<String, Object>> tmpList;
	private MyThread mThread;
	/**
	 * isLoadingMore is true from a load-more tap until that run's UI-thread callback ends, so more
	 * taps in that time start no second request.
	 */
	private boolean isLoadingMore;
	/**
	 * rid_latest is 0 before the first load and afterwards holds the id of the last row in mList;
	 * each MyThread run sends it in its request.
	 */
	private long rid_latest;

	/**
	 * format gives the date-only text for tv_time, and format_header adds hours, minutes and
	 * seconds for tv_msg_time; both use the default locale and time zone.
	 */
	private SimpleDateFormat format, format_header;

	/**
	 * These are scratch fields shared by all four response handlers; each response overwrites
	 * them.
	 */
	private String resultCode, resultMessage;

	/**
	 * The adapter is attached only on the first successful page (handler code 0), after which
	 * firstTime stays false.
	 */
	private boolean firstTime;
	
	/**
	 * Each lookup replaces pd with a new dialog, and its callback dismisses whichever dialog pd
	 * points to at that moment.
	 */
	private OnionProgressDialog pd;

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_notice_coupon);

		// Opening this screen sets the application's notice message count to zero.
		AlaApplication.getInstance().setMsgCountNf(0);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息通知");

		
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		mListView = (ListView) findViewById(R.id.listview);
		//初始化时间格式
		format = new SimpleDateFormat("yyyy年MM月dd日");
		format_header = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		
		// 重新加载
		layout_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reload hides the error and no-data views, shows the loading view and runs the
				// same Runnable again with the current rid_latest.
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				new Thread(mThread).start();
			}
		});
	
		//初始化视图
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		//获取显示加载视图容器
		btn_more = (RelativeLayout) loadMoreView.findViewById(R.id.loadMoreButton);
		//获取显示加载视图中的文字
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		//获取显示加载视图中的进度条
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		//按钮监听事件
		btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isLoadingMore) {
					return;
				}
				// The flag is set before the thread starts and is cleared in MyThread's UI-thread
				// callback, whether the load works or fails.
				isLoadingMore = true;
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				new Thread(mThread).start();
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These keys are the ones MyThread.run puts into each row map.
				String attrStr = mList.get(position).get("attr").toString();
				String url = mList.get(position).get("url").toString();
				String type = mList.get(position).get("type").toString();
				String title = mList.get(position).get("title").toString();
				// Type 100 with an empty attr opens the money detail screen; any other attr is
				// parsed as a long id, e.g. attr "57" calls queryWithdraw(57).
				if ("100".equals(type)) {// 提现
					if ("".equals(attrStr)) {
						startActivity(new Intent(getApplicationContext(), MoneyDetailActivity.class));
					}else {
						queryWithdraw(Long.parseLong(attrStr));
					}
				}else if ("103".equals(type)) {
					startActivity(new Intent(getApplicationContext(), RateActivity.class));
				}
				else if("600".equals(type)){	//	优惠劵礼包
					if(attrStr!=null && !"".equals(attrStr)){
						long mId = Long.parseLong(attrStr);
						getCouponInfo(mId);
					}
					
				}else if("601".equals(type)){	//	体验礼包
					if(attrStr!=null && !"".equals(attrStr)){
						long mId = Long.parseLong(attrStr);
						getCouponPackageDetail(mId);
					}
					
				}
				// The url check is separate from the type checks, so a row with both a type action
				// and a url starts both screens.
				if (!"".equals(url)) {
					startActivity(new Intent(NoticeMsgActivity.this, NoticeActivityDetailActivity.class).putExtra("url", url).putExtra("title", title).putExtra("from", "msg"));
				}
			}
		
		});
	
		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();
		// The footer is added here, before handler sets the adapter, which older ListView versions
		// require.
		mListView.addFooterView(loadMoreView);
		// With rid_latest at 0, the first request is sent with no last-row id yet.
		rid_latest = 0;
		firstTime = true;
		mThread = new MyThread();
		// The same MyThread Runnable is reused for the first load, reload and "load more". Each
		// run wraps it in a new Thread, so runs share rid_latest.
		new Thread(mThread).start();
	}

	/**
	 * Shows a dialog that touches outside cannot close, then calls queryWithDraw off the UI
	 * thread. On the UI thread an empty map gives a timeout toast. Code "0" sends the data object
	 * to WithdrawProcessNewActivity as JSON text, the invalid-session code calls showRelogin, and
	 * any other code toasts the server's message.
	 */
	private void queryWithdraw(final long rid) {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.queryWithDraw(rid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (!resultMap.isEmpty()) {
							resultCode = resultMap.get("code").toString();
							if ("0".equals(resultCode)) {
								JSONObject mObject = (JSONObject) resultMap.get("data");
								Intent intent = new Intent(NoticeMsgActivity.this, WithdrawProcessNewActivity.class);
								intent.putExtra("data", mObject.toString());
								startActivity(intent);
							}else {
								if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
									showRelogin();
								}else {
									resultMessage = resultMap.get("message").toString();
									Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}else {
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 体验包详情
	 */
	private void getCouponPackageDetail(final long id){
		// Follows the same flow as queryWithdraw. On code "0" with non-empty data, it copies a few
		// fields into a map and passes that map as a Serializable extra to CouponPackageActivity.
		// An empty result map only dismisses the dialog and shows nothing.
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.queryCouponPackageDetail(id);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						if(!resultMap.isEmpty()){
							resultCode = resultMap.get("code").toString();
							if("0".equals(resultCode)){
								if(resultMap.get("data")!=null && !"".equals(resultMap.get("data").toString())){
									try {
										JSONObject mData = (JSONObject) resultMap.get("data");
										
										Map<String, Object> map = new HashMap<String, Object>();
										// pkgId is the id that was requested; it is not read from
										// the response.
										map.put("pkgId", id);
										map.put("status", mData.get("status"));
										map.put("expireDay", mData.get("expireDay"));
										map.put("expireTime", mData.get("expireTime"));
										
										// The array is stored as JSON text so the map passed as an
										// extra holds only plain values. A missing list throws
										// JSONException, which is logged, and no screen opens.
										map.put("list", mData.getJSONArray("list").toString());
										
										Intent intent = new Intent(NoticeMsgActivity.this,CouponPackageActivity.class);
										intent.putExtra("map", (Serializable) map);
										startActivity(intent);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							}else {
								if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
									showRelogin();
								}else{
									resultMessage = resultMap.get("message").toString();
									Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}
						
					}
				});
					
			}
		}).start();
		
	}
	
	/**
	 * Follows the same flow as getCouponPackageDetail, but sends the map to CouponInfoActivity and
	 * copies more fields, some of them only for certain status values.
	 */
	private void getCouponInfo(final long id) {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.checkCouponInfo(id);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (!resultMap.isEmpty()) {
							resultCode = resultMap.get("code").toString();
							if ("0".equals(resultCode)) {
								if(resultMap.get("data")!=null && !"".equals(resultMap.get("data").toString())){
									try {
										JSONObject mData = (JSONObject) resultMap.get("data");
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", mData.get("id"));
										map.put("status", mData.get("status"));									//礼包状态
										map.put("limitDays", mData.get("limitDays"));							//定投期限
										map.put("expireTime", mData.get("expireTime"));							//过期时间
										
										map.put("targetAward", mData.get("targetAward"));						//	目标收益
										map.put("targetInvest", mData.get("targetInvest"));						//	目标金额
										map.put("awardDays", mData.get("awardDays"));							//	达标天数
										map.put("dayAward", mData.get("dayAward"));								//	当天总收益
										map.put("serverTime", mData.get("serverTime"));							//	当前时间
										
										// status picks which extra fields are copied. 0 adds
										// areadyInvest and moreInvest. 1 or 4 adds startTime,
										// endTime, actualDays and actualOnion. 3 adds those four
										// plus stopTime, and any other value adds nothing. status
										// must arrive as a JSON integer for this cast.
										int status = (Integer) mData.get("status");
										if(status==0){//	使用中
											map.put("areadyInvest", mData.get("areadyInvest"));
											map.put("moreInvest", mData.get("moreInvest"));						//	还差金额
										}else if (status==1 || status==4) {
											map.put("startTime", mData.get("startTime"));
											map.put("endTime", mData.get("endTime"));
											map.put("actualDays", mData.get("actualDays"));
											map.put("actualOnion", mData.get("actualOnion"));
											
										}else if(status==3){//	体验失败
											map.put("startTime", mData.get("startTime"));
											map.put("endTime", mData.get("endTime"));
											map.put("stopTime", mData.get("stopTime"));
											map.put("actualDays", mData.get("actualDays"));
											map.put("actualOnion", mData.get("actualOnion"));
										}
										Intent intent = new Intent(NoticeMsgActivity.this, CouponInfoActivity.class);
										intent.putExtra("map", (Serializable) map);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							}else {
								if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
									showRelogin();
								}else {
									resultMessage = resultMap.get("message").toString();
									Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Shows mList row by row; an item's id is its position.
	 */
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
			// Each call inflates a new row and does not reuse convertView, so the holder only
			// groups this row's views.
			View view = getLayoutInflater().inflate(R.layout.item_notice_system, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.iv_withdraw = (ImageView) view.findViewById(R.id.iv_withdraw);
			holder.text_msg_time = (TextView) view.findViewById(R.id.tv_msg_time);
			holder.text_title = (TextView) view.findViewById(R.id.tv_title);
			holder.text_desc = (TextView) view.findViewById(R.id.tv_desc);
			holder.text_time = (TextView) view.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			holder.layout_click = (LinearLayout) view.findViewById(R.id.layout_click_detail);

			Map<String, Object> item = mList.get(position);
			String title = item.get("title").toString();
			String content = item.get("content").toString();
			// createTime is parsed as epoch milliseconds and shown twice, once with seconds and
			// once as the date alone.
			String time_msg = format_header.format(new Date(Long.parseLong(item.get("createTime").toString())));
			String time = format.format(new Date(Long.parseLong(item.get("createTime").toString())));
			
			// Types 100 to 400 pick an icon, and 100 also shows layout_click. Case 600 has no
			// break, so it runs into 601's statements; both hide the icon and show layout_click.
			// Other types keep the layout's defaults.
			switch (item.get("type").toString()) {
			case "100":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_withdraw);
				holder.layout_click.setVisibility(View.VISIBLE);
				break;
			case "101":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_withdraw);
					break;
			case "200":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_onion);
				break;
			case "300":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_contact);
				break;
			case "400":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_invest);
				break;
			case "102":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_pk);
				break;
			case "600":
				holder.iv_withdraw.setVisibility(View.GONE);
				holder.layout_click.setVisibility(View.VISIBLE);
			case "601":
				holder.iv_withdraw.setVisibility(View.GONE);
				holder.layout_click.setVisibility(View.VISIBLE);
			}
			
			holder.text_msg_time.setText(time_msg);
			holder.text_title.setText(title);
			holder.text_desc.setText(content);
			holder.text_time.setText(time);
			String imageUrl = item.get("image").toString();
			// A non-empty image value is loaded into iv_pic with Picasso and shown; otherwise
			// iv_pic is hidden.
			if (imageUrl != null && !"".equals(imageUrl)) {
				Picasso.with(NoticeMsgActivity.this).load(imageUrl).into(holder.iv_pic);
				holder.iv_pic.setVisibility(View.VISIBLE);
			}else {
				holder.iv_pic.setVisibility(View.GONE);
			}
			
			String url = item.get("url").toString();
			// A non-empty url also shows layout_click, whatever the type.
			if (!"".equals(url)) {
				holder.layout_click.setVisibility(View.VISIBLE);
			}
			
			return view;
		}

		private class ViewHolder {
			public ImageView iv_withdraw;
			public TextView text_msg_time;
			public TextView text_title;
			public TextView text_desc;
			public TextView text_time;
			public ImageView iv_pic;
			public LinearLayout layout_click;
		}
	}

	/**
	 * Runs on the UI thread. Code 0 means a page was added to mList, 2 means nothing has loaded at
	 * all, and 3 means the request failed and the reload view is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// tmpList is cleared here, after its rows have been copied into mList, so the next
				// page starts from an empty list.
				tmpList.clear();
				if (layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText("查看更多");
				if (firstTime) {
					mListView.setAdapter(mAdapter);
					firstTime = false;
				}
				// notifyDataSetChanged is also needed on the first page, after setAdapter.
				mAdapter.notifyDataSetChanged();
			}
			else if (msg.what == 2) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
			}else if (msg.what == 3) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Sends rid_latest in the request, so after the first page each run sends the id of the last
	 * row already loaded, with 50 as the page size argument.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			final Map<String, Object> resultMap = ServerProxy.queryUserMsg(1, rid_latest, 50);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared for every response, so a failed load-more can be tapped
					// again.
					isLoadingMore = false;
					if(resultMap.isEmpty()){
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(), "服务器响应超时了", Toast.LENGTH_SHORT).show();
					}else{
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							JSONArray queueArray = ((JSONObject) resultMap.get("data")).optJSONArray("messageList");
							JSONObject queueObject;
							try {
								// If a JSONException stops the loop partway, rows parsed before it
								// stay in tmpList and are still added.
								for (int i = 0; i < queueArray.length(); i++) {
									queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", queueObject.get("id"));
									map.put("createTime", queueObject.get("createTime"));
									map.put("type", queueObject.get("type"));
									map.put("content", queueObject.get("content"));
									map.put("title", queueObject.get("title"));
									map.put("attr", queueObject.get("attr"));
									map.put("url", queueObject.get("url"));
									map.put("image", queueObject.get("image"));
									tmpList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The new rows are appended after the rows from earlier pages, keeping
							// server order.
							Iterator<Map<String, Object>> iter = tmpList.iterator();
							while (iter.hasNext()) {
								mList.add(iter.next());
							}

							// rid_latest comes from the last row, e.g. a page ending with id 4321
							// makes the next run send 4321. A later page with no rows still sends
							// code 0, and rid_latest stays the same; only an mList that is still
							// empty sends code 2.
							if (!mList.isEmpty()) {
								rid_latest = Long.parseLong(mList.get(mList.size() - 1).get("id").toString());
								System.out.println("rid_latest : " + rid_latest);
								handler.sendMessage(handler.obtainMessage(0));
							}else {
								handler.sendMessage(handler.obtainMessage(2));
							}
						} else {
							// An invalid session calls showRelogin and leaves the loading, reload
							// and no-data views unchanged.
							if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
								showRelogin();
							}else {
								handler.sendMessage(handler.obtainMessage(3));
								resultMessage = resultMap.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}
}
