/*
 * Loads the user's exchange orders from the server on a worker thread and shows them as a list of
 * rows, each with an image, name, cost, time, status and, for status 1 or 2, carrier and waybill
 * number. MyThread blocks on ServerProxy.queryShopList, then on the UI thread parses the "data"
 * array into maps appended to mList, which ItemAdapter reads. The result goes to the Handler as
 * message 0 (rows exist), 1 (no rows) or 2 (failure), which swaps between list, empty and reload
 * panels. Tapping the reload panel runs the same MyThread again.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.zenbeno.util.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodExchangeHistoryActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Shared by the parser in MyThread and ItemAdapter, and only touched on the UI thread; each
	 * map holds raw JSON values under keys such as ctime, status, pic, name, onion, sendCompany
	 * and sendNo.
	 */
	private List<Map<String, Object>> mList;
	private ItemAdapter mAdapter;
	private MyThread mThread;
	private SimpleDateFormat format;
	/**
	 * Replaced by each fetch; an empty map is read as no server response.
	 */
	private Map<String,Object> resultMap = new HashMap<String,Object>();
	private String resultCode;
	private String resultMessage;
	/**
	 * Indexed directly by the server's "status" value, so only 0, 1 and 2 can be shown; any other
	 * value shows no status text in getView.
	 */
	private String[] STATUS_RESULT = {"下单成功","发货完成","已签收"};
	
	private TextView tv_desc;
	private LinearLayout layout_loading;
	private LinearLayout layout_reload;
	private RelativeLayout layout_no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_history);
		
		// Formats each row's ctime, which getView passes to new Date(long) as milliseconds since
		// the epoch, shown in the device time zone.
		format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		
		tv_desc= (TextView) findViewById(R.id.tv_desc);
		
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		
		// Hides the other panels, shows the loading panel and starts a new thread on mThread,
		// which onCreate assigns before any click can arrive.
		layout_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				new Thread(mThread).start();
			}
		});
		
		mList = new ArrayList<Map<String, Object>>();
		mListView = (ListView) findViewById(R.id.listview);
		
		mAdapter = new ItemAdapter();
		mThread = new MyThread();
		// The first fetch starts only once the list, adapter and mThread exist, since the parse
		// step writes into mList.
		new Thread(mThread).start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
	 * fetch result arrives here as message 0, 1 or 2.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Rows exist: the adapter is attached here rather than in onCreate, so the list stays
			// without an adapter until the first successful load, and notifyDataSetChanged redraws
			// it.
			if (msg.what==0) {
				if(layout_loading.getVisibility()==View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.GONE);
					layout_reload.setVisibility(View.GONE);
				}
				tv_desc.setVisibility(View.VISIBLE);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
			} else if(msg.what==1) {
				// The server succeeded but returned no rows, so the empty panel replaces the list
				// and its header text.
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
				tv_desc.setVisibility(View.GONE);
				
			} else if(msg.what==2){
				// No response, an error code or a parse failure: the reload panel is shown so the
				// user can retry.
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
				tv_desc.setVisibility(View.GONE);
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
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder kept in the view's tag, so inflation and view
		 * lookup happen only when no convertView is offered.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.goods_exchange_item_2_5, parent, false);
				holder = new ViewHolder();
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_onion = (TextView) view.findViewById(R.id.tv_onion);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				holder.tv_company= (TextView) view.findViewById(R.id.tv_company);
				holder.tv_bill_num= (TextView) view.findViewById(R.id.tv_bill_num);
				
				


				int screenWidth = ScreenUtil.getWidthPx(view.getContext());
				ScreenUtil.getHeightPx(view.getContext());
				
				// The image fills the screen width at a 4:3 ratio: on a screen 1080 px wide the
				// height is 1080 * 3 / 4 = 810 px.
				ViewGroup.LayoutParams param = holder.iv_avatar.getLayoutParams();
				param.width = screenWidth;
				param.height = param.width * 3 / 4;
				holder.iv_avatar.setLayoutParams(param);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Map<String, Object> item = mList.get(position);
			
			// ctime is parsed from its string form, so a value that is not a whole number throws
			// NumberFormatException here.
			String time = format.format(new Date(Long.parseLong(item.get("ctime").toString())));
			holder.tv_time.setText(time);
			holder.tv_name.setText(item.get("name").toString());
			holder.tv_onion.setText(item.get("onion").toString());
			
			// The cast needs the stored value to be an Integer object, as org.json gives for small
			// whole numbers.
			int status = (Integer) item.get("status");
			holder.tv_status.setText(status >= 0 && status < STATUS_RESULT.length ? STATUS_RESULT[status] : "");
			// Because rows are recycled, each branch sets the carrier and waybill visibility
			// itself; only status 1 or 2 shows them.
			if(status==0){
				holder.tv_company.setVisibility(View.GONE);
				holder.tv_bill_num.setVisibility(View.GONE);
			}else if (status==1||status==2) {
				holder.tv_company.setVisibility(View.VISIBLE);
				holder.tv_bill_num.setVisibility(View.VISIBLE);
				
				String company = item.get("sendCompany").toString();
				String sendNo = item.get("sendNo").toString();
				if(!TextUtils.isEmpty(company))holder.tv_company.setText("承运来源:"+company);
				if(!TextUtils.isEmpty(sendNo))holder.tv_bill_num.setText("运单编号:"+sendNo);
			}else{
				holder.tv_company.setVisibility(View.GONE);
				holder.tv_bill_num.setVisibility(View.GONE);
			}
			
			// Picasso loads the image asynchronously into the recycled ImageView.
			Picasso.with(GoodExchangeHistoryActivity.this).load(item.get("pic").toString()).into(holder.iv_avatar);
			
			return view;
		}

		private class ViewHolder {
			public TextView tv_time;
			public TextView tv_name;
			public TextView tv_onion;
			public TextView tv_status;
			public ImageView iv_avatar;
			public TextView tv_company;
			public TextView tv_bill_num;
		}
	}
	
	/**
	 * Run on a new Thread at start and on each reload; only the network call stays on the worker,
	 * and all parsing and list changes run inside runOnUiThread.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			resultMap = ServerProxy.queryShopList();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (resultMap.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(2));
						Toast.makeText(getApplicationContext(), "服务器响应超时了", 0).show();
					} else {
						// Code "0" means success; the session-invalid code sends the user to log
						// in again; any other code shows the server's message.
						resultCode = resultMap.get("code").toString();
						if ("0".equals(resultCode)) {
							// 处理返回结果
							try {
								// Any JSONException stops parsing. The rows added so far are
								// dropped and the reload panel is shown.
								JSONArray mArray = (JSONArray)resultMap.get("data");
								// Each order supplies its own fields and a nested goods object
								// gives name, onion and price; getJSONObject and get throw
								// JSONException when a key is missing, so one incomplete order
								// stops the whole parse.
								for(int i=0;i<mArray.length();i++) {
									JSONObject mObject = mArray.getJSONObject(i);
									JSONObject goods = mObject.getJSONObject("goods");
									
									Map<String, Object> map = new HashMap<String,Object>();
									map.put("id", mObject.get("id"));
									map.put("pic", mObject.get("pic"));
									map.put("number", mObject.get("number"));
									map.put("ctime", mObject.get("ctime"));
									map.put("status", mObject.get("status"));
									
									map.put("sendCompany", mObject.get("sendCompany"));//发货公司
									map.put("sendNo", mObject.get("sendNo"));//发货单号
									
									map.put("name", goods.get("name"));
									map.put("onion", goods.get("onion"));
									map.put("price", goods.get("price"));
									mList.add(map);
								}
								
								// An empty "data" array leads to message 1, the empty panel.
								if(mList.isEmpty()) handler.sendMessage(handler.obtainMessage(1));
								else handler.sendMessage(handler.obtainMessage(0));

							} catch (JSONException e) {
								e.printStackTrace();
								mList.clear();
								handler.sendMessage(handler.obtainMessage(2));
							}
							
						} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							// No message is sent here, so the panels keep whatever state they had,
							// such as the loading panel.
							showRelogin();
						} else {
							handler.sendMessage(handler.obtainMessage(2));
							resultMessage = resultMap.get("message").toString();
							Toast.makeText(getApplicationContext(), resultMessage, 0).show();
						}
					}
				}
			});
		}
	}
}
