/*
 * Loads the user's coupons from ServerProxy.queryCoupon on a background thread and shows them as a
 * list whose look depends on each coupon's status. The worker parses the JSON on the UI thread
 * into maps in tmpList, copies them to mList, and then posts one message to the handler. The
 * handler switches between the loading, reload and no-data panels, and attaches or refreshes
 * ItemAdapter. ItemAdapter reads mList directly. Tapping a row sends that row's map to
 * CouponInfoActivity, and tapping the reload panel runs the same worker again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.zenbeno.util.F;

import java.io.Serializable;
import java.text.DecimalFormat;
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

public class CouponDetailsActivity extends BaseActivity {

	/** 日期格式 */
	private SimpleDateFormat format;
	/**
	 * Shows only month and day; getView uses it for end times. The full yyyy-MM-dd format is used
	 * for start, expiry and stop dates.
	 */
	private SimpleDateFormat format_month;
	/** 接口返回值 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	/**
	 * The "code" value from the response as a string. "0" means success, and
	 * AlaApplication.ERROR_INVALID_SESSION leads to the re-login prompt.
	 */
	private String resultCode;
	private String resultMessage;

	/**
	 * Created once in onCreate and reused by the reload button, which starts it on a new Thread
	 * each time.
	 */
	private MyThread mThread;
	public View view;

	private ItemAdapter mAdapter;

	/**
	 * Message codes for the handler; each one picks which panel is visible after a load.
	 */
	private final static int NOTIFY_DATA_CHANGED = 0;
	private final static int NO_DATA = 2;
	private final static int LOAD_ERROR = 3;

	/**
	 * Backing list for ItemAdapter and for item clicks. It is only added to, never cleared, so a
	 * reload appends the newly parsed entries after the existing ones.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Staging list filled while one response is parsed. The handler clears it once its entries
	 * have been copied into mList.
	 */
	private List<Map<String, Object>> tmpList;

	private ListView mListView;
	
    /**
     * The first pattern always shows two decimals with thousands grouping (50000 becomes
     * "50,000.00"). The second drops all decimals and rounds (123.45 becomes "123").
     */
    DecimalFormat decimalFormatFinal=new DecimalFormat(",###,##0.00");// 构造方法
    DecimalFormat decimalFormatOnionFinal=new DecimalFormat(",###,###");// 构造方法
	/** 加载界面布局 */
	private LinearLayout layout_loading;
	/**
	 * Shown after a failed load; tapping it hides the other panels, shows the loading panel and
	 * reruns mThread.
	 */
	private LinearLayout layout_reload;
	/* 没有详情 */
	private RelativeLayout layout_no_data;
	
	/** 首次加载adapter */
	private boolean firstTime;

	/**
	 * Runs on the main thread because it is built in the activity. The adapter is attached on the
	 * first successful message only, and later successes just call notifyDataSetChanged. NO_DATA
	 * and LOAD_ERROR hide the loading panel and show the no-data or reload panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFY_DATA_CHANGED) {
				tmpList.clear();
				if (layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				
				// The adapter is set here rather than in onCreate, so the ListView stays empty
				// until data is ready.
				if(firstTime){
					mListView.setAdapter(mAdapter);
					firstTime = false;
				}
				
				mAdapter.notifyDataSetChanged();
			}else if (msg.what == NO_DATA) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
			}else if (msg.what == LOAD_ERROR) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_details);

		format = new SimpleDateFormat("yyyy-MM-dd");
		format_month = new SimpleDateFormat("MM-dd");
		
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout)findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout)findViewById(R.id.layout_no_data);
		
		layout_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				new Thread(mThread).start();
			}
		});
		
		mListView = (ListView) findViewById(R.id.listview);
		// The map comes from mList at the same index the adapter rendered. Its values are the JSON
		// values placed in it by the parser.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(CouponDetailsActivity.this, CouponInfoActivity.class);
				mIntent.putExtra("map", (Serializable) mList.get(position));
				startActivity(mIntent);
			}
		});

		// These must exist before the worker starts, because the worker's UI-thread block writes
		// to them.
		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();
		firstTime = true;
		
		mThread = new MyThread();
		new Thread(mThread).start();
	}

	/**
	 * Only the network call runs off the main thread. All parsing, list changes and handler
	 * messages happen inside runOnUiThread, so the activity's lists are touched on one thread
	 * only.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			// 获取数据
			resultMap = ServerProxy.queryCoupon();

			runOnUiThread(new Runnable() {
				public void run() {
					// An empty result map is treated as a timeout: the reload panel is shown and a
					// toast appears.
					if (resultMap.isEmpty()) {
						handler.sendMessage(handler
								.obtainMessage(LOAD_ERROR));
						Toast.makeText(getApplicationContext(), "服务器响应超时了",
								Toast.LENGTH_SHORT).show();

					} else {
						resultCode = resultMap.get("code").toString();
						// On success, every JSON object becomes one map of common keys plus extra
						// keys that depend on status.
						if ("0".equals(resultCode)) {
							try {
								JSONArray queueArray = (JSONArray) resultMap
										.get("data");

								for (int i = 0; i < queueArray.length(); i++) {
									JSONObject queueObject = queueArray
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", queueObject.get("id"));
									map.put("status", queueObject.get("status"));
									map.put("limitDays", queueObject.get("limitDays"));
									map.put("expireTime", queueObject.get("expireTime"));
									map.put("targetAward",queueObject.get("targetAward"));
									map.put("targetInvest",queueObject.get("targetInvest"));
									map.put("awardDays",queueObject.get("awardDays"));
									map.put("dayAward",queueObject.get("dayAward"));
									map.put("serverTime", queueObject.get("serverTime"));
									// A JSON null in cmts is stored as an empty string so later
									// readers get a String instead of JSONObject.NULL.
									if(queueObject.isNull("cmts"))map.put("cmts","");else map.put("cmts",queueObject.get("cmts"));
									
									// The cast needs the status to arrive as a JSON integer.
									// Status 0 adds the invest progress fields. Status 1 or 4 add
									// start, end and actual figures. Status 3 also adds stopTime.
									// Status 2 and any other value keep only the common keys.
									int status = (Integer) queueObject.get("status");
									if(status ==0){
										map.put("areadyInvest",queueObject.get("areadyInvest"));
										map.put("moreInvest",queueObject.get("moreInvest"));
									}else if(status ==1 || status == 4){
										map.put("startTime",queueObject.get("startTime"));
										map.put("endTime",queueObject.get("endTime"));
										map.put("actualDays",queueObject.get("actualDays"));
										map.put("actualOnion",queueObject.get("actualOnion"));
									}else if(status ==3){
										map.put("startTime",queueObject.get("startTime"));
										map.put("endTime",queueObject.get("endTime"));
										map.put("stopTime",queueObject.get("stopTime"));
										map.put("actualDays",queueObject.get("actualDays"));
										map.put("actualOnion",queueObject.get("actualOnion"));
									}
									tmpList.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Iterator iter = tmpList.iterator();
							while (iter.hasNext()) {
								mList.add((Map) iter.next());
							}
							if (!mList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(NOTIFY_DATA_CHANGED));
							} else {
								// 没有历史记录
								handler.sendMessage(handler.obtainMessage(NO_DATA));
							}
						} else if (AlaApplication.ERROR_INVALID_SESSION
								.equals(resultCode)) {
							showRelogin();
						} else {
							// Any other code keeps showing what mList already holds, or shows the
							// no-data panel when it is empty.
							if (!mList.isEmpty()) {
								handler.sendMessage(handler.obtainMessage(NOTIFY_DATA_CHANGED));
							} else {
								// 没有历史记录
								handler.sendMessage(handler.obtainMessage(NO_DATA));
							}
						}
					}
				}
			});
		}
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

		/**
		 * Each call inflates a new row and builds a new ViewHolder; convertView is not used. It
		 * then fills in the status-specific parts, followed by the parts shared by every status.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_coupon_detail, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.layout_coupon = (RelativeLayout) view.findViewById(R.id.layout_coupon);
			holder.iv_tag = (ImageView)view.findViewById(R.id.iv_tag);
			holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
			holder.tv_onion_num = (TextView) view.findViewById(R.id.tv_onion_num);
			holder.tv_target_invest = (TextView) view.findViewById(R.id.tv_target_invest);
			holder.tv_target_onion = (TextView) view.findViewById(R.id.tv_target_onion);
			holder.tv_period = (TextView) view.findViewById(R.id.tv_period); 
			
			holder.layout_bottom_desc_ing = (LinearLayout) view.findViewById(R.id.layout_bottom_desc_ing);
			holder.tv_bottom_ing_start_time = (TextView) view.findViewById(R.id.tv_bottom_ing_start_time);
			holder.tv_bottom_ing_end_time = (TextView) view.findViewById(R.id.tv_bottom_ing_end_time);
			holder.tv_bottom_ing_onion_num = (TextView) view.findViewById(R.id.tv_bottom_ing_onion_num);
			
			holder.layout_bottom_desc_interrupt = (LinearLayout) view.findViewById(R.id.layout_bottom_desc_interrupt);
			holder.tv_bottom_interrupt_end_time = (TextView) view.findViewById(R.id.tv_bottom_interrupt_end_time);
			
			holder.layout_bottom_desc_unused = (LinearLayout) view.findViewById(R.id.layout_bottom_desc_unused);
			holder.tv_bottom_unused_end_time = (TextView) view.findViewById(R.id.tv_bottom_unused_end_time);
			
			holder.tv_bottom_status = (TextView) view.findViewById(R.id.tv_bottom_status);
			
			holder.ivOnionHead=(ImageView) F.Find(view, R.id.ivHead);

			Map<String, Object> item = mList.get(position);
			String limitDays = item.get("limitDays").toString();
			// One second is taken off before formatting. An expiry exactly at the start of a day
			// therefore shows the previous day, the last day the coupon is still valid.
			long expireTimeTmp = (Long.parseLong(item.get("expireTime").toString()) - 1*1000); //有效期
			String expireTime = format.format(new Date(expireTimeTmp));
			// The amount is parsed as a double and cut to an int, so "1500.75" becomes "1500".
			// Amounts must parse as numbers, or a NumberFormatException ends the row.
			String targetAward  = String.valueOf((int)Double.parseDouble(item.get("targetAward").toString()));//洋葱
			String targetInvest  = String.valueOf((int)Double.parseDouble(item.get("targetInvest").toString()));//投资额
			String awardDays  = item.get("awardDays").toString(); //补贴时间
			String dayAward  = item.get("dayAward").toString(); //每日加息
			int status = (Integer) item.get("status");
			
			// Status 0 shows the expiry date in the unused panel. Statuses 1 and 4 show start, end
			// and daily amount in the in-use panel; 4 also marks it finished. Status 3 shows the
			// stop date in the interrupt panel. Status 2 shows the expiry date greyed out. Other
			// values keep the layout defaults.
			if(status ==0){
				holder.layout_coupon.setBackgroundResource(R.drawable.coupon_ing);
				holder.iv_tag.setImageResource(R.drawable.union_money_orange);
				holder.tv_tag.setText("未使用");
				
				holder.layout_bottom_desc_ing.setVisibility(View.GONE);
				holder.layout_bottom_desc_unused.setVisibility(View.VISIBLE);
				holder.tv_bottom_unused_end_time.setText(expireTime);
				holder.tv_onion_num.setTextColor(getResources().getColor(R.color.theme_red));
				holder.tv_bottom_status.setVisibility(View.GONE);
				
				holder.ivOnionHead.setImageResource(R.drawable.account_invest_strip_orange);
			}else if(status ==1){
				holder.layout_coupon.setBackgroundResource(R.drawable.coupon_ing);
				holder.iv_tag.setImageResource(R.drawable.union_money_using);
				holder.tv_tag.setText("使用中");
				
				holder.tv_onion_num.setTextColor(getResources().getColor(R.color.theme_blue));
				holder.layout_bottom_desc_ing.setVisibility(View.VISIBLE);
				holder.layout_bottom_desc_unused.setVisibility(View.GONE);
				holder.tv_bottom_ing_start_time.setText(format.format(new Date(Long.parseLong(item.get("startTime").toString()))));
				// The end time also has one second taken off, and only month and day are shown.
				holder.tv_bottom_ing_end_time.setText(format_month.format(new Date(Long.parseLong(item.get("endTime").toString()) - 1000)));
				// Status 1 shows dayAward exactly as received. Status 4 formats it with grouping
				// and no decimals.
				holder.tv_bottom_ing_onion_num.setText(dayAward);
				holder.tv_bottom_status.setVisibility(View.GONE);
				holder.ivOnionHead.setImageResource(R.drawable.account_invest_strip_blue);
			}else if(status ==4){
				holder.layout_coupon.setBackgroundResource(R.drawable.coupon_past);
				holder.iv_tag.setImageResource(R.drawable.union_money_used);
				holder.tv_tag.setText("已结束");
				holder.tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
				
				holder.layout_bottom_desc_ing.setVisibility(View.VISIBLE);
				holder.layout_bottom_desc_unused.setVisibility(View.GONE);
				
				holder.tv_bottom_ing_start_time.setText(format.format(new Date(Long.parseLong(item.get("startTime").toString()))));
				holder.tv_bottom_ing_end_time.setText(format_month.format(new Date(Long.parseLong(item.get("endTime").toString()) - 1000)));
				holder.tv_bottom_ing_onion_num.setText(decimalFormatOnionFinal.format(Double.parseDouble(dayAward)));
				holder.tv_bottom_status.setVisibility(View.VISIBLE);
				holder.tv_bottom_status.setText("已完成");
				holder.ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
			}else if(status ==3){
				holder.layout_coupon.setBackgroundResource(R.drawable.coupon_past);
				holder.iv_tag.setImageResource(R.drawable.union_money_used);
				holder.tv_tag.setText("已停用");
				holder.tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
				
				holder.layout_bottom_desc_ing.setVisibility(View.GONE);		
				holder.layout_bottom_desc_unused.setVisibility(View.GONE);	
				holder.layout_bottom_desc_interrupt.setVisibility(View.VISIBLE);		
				
				long endTimeTmp = (Long.parseLong(item.get("stopTime").toString()) - 1*1000); //停用
				String stopTime = format.format(new Date(endTimeTmp));
				holder.tv_bottom_interrupt_end_time.setText(stopTime);
				holder.tv_bottom_status.setVisibility(View.VISIBLE);
				holder.tv_bottom_status.setText("已停用");
				holder.ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
			}else if(status ==2){
				holder.layout_coupon.setBackgroundResource(R.drawable.coupon_past);
				holder.iv_tag.setImageResource(R.drawable.union_money_used);
				holder.tv_tag.setText("已失效");
				holder.tv_onion_num.setTextColor(getResources().getColor(R.color.gray_text_light));
				holder.layout_bottom_desc_ing.setVisibility(View.GONE);
				holder.layout_bottom_desc_unused.setVisibility(View.VISIBLE);	
				holder.tv_bottom_unused_end_time.setText(expireTime);
				holder.tv_bottom_status.setVisibility(View.VISIBLE);
				holder.tv_bottom_status.setText("已失效");
				holder.ivOnionHead.setImageResource(R.drawable.account_invest_strip_gray);
			}
			
			holder.tv_onion_num.setText("+"+decimalFormatOnionFinal.format(Double.parseDouble(targetAward))+"洋葱");
			// The length is counted on the truncated integer text. An award of 12345 has five
			// digits, so the smaller 15sp text is used.
			if(targetAward.length()>4){
				holder.tv_onion_num.setTextSize(15);
			}
			holder.tv_target_invest.setText(decimalFormatFinal.format(Double.parseDouble(targetInvest)));
			// This shows the award divided by 100 with no decimals. 1500 shows as "15", and 12345
			// shows as "123" after 123.45 is rounded.
			holder.tv_target_onion.setText(decimalFormatOnionFinal.format(Double.parseDouble(targetAward)/100));
			holder.tv_period.setText(awardDays);
			
			return view;
		}

		/**
		 * Holds this row's view lookups. It is neither stored on the view nor reused, since
		 * getView builds a new one each time.
		 */
		private class ViewHolder {
			ImageView iv_tag;
			TextView tv_tag;
			public RelativeLayout layout_coupon;
			TextView tv_onion_num ; //洋葱
			TextView tv_target_invest ; //投资额
			TextView tv_target_onion ;	//补贴洋葱
			TextView tv_period ;		 //补贴期数
			
			public LinearLayout layout_bottom_desc_ing ; //使用中
			public TextView tv_bottom_ing_start_time;
			public TextView tv_bottom_ing_end_time ;
			public TextView tv_bottom_ing_onion_num  ; //日均
			
			public LinearLayout layout_bottom_desc_interrupt ; //中断时
			public TextView tv_bottom_interrupt_end_time  ;
			
			public LinearLayout layout_bottom_desc_unused  ; //未使用
			public TextView tv_bottom_unused_end_time ;
			
			TextView tv_bottom_status;
			public ImageView ivOnionHead;
		}

	}
}
