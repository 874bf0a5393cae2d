/*
 * Shows a grid of goods that is fetched again each time the activity resumes. A MyThread worker
 * queries the server off the UI thread, then parses the reply on the UI thread into the shared
 * mList, and signals the handler with what 0 (show grid) or 1 (show reload panel). Only the worker
 * currently held in mThread may apply its result. Tapping a grid item opens a detail screen with
 * that item's fields. The exchange button opens the exchange history, or a register dialog when
 * the user status is "4".
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnionShopActivity extends BaseActivity{
	private GridView gridView;
	private TextView btn_exchange;
	private List<Map<String, Object>> mList;
	private GoodsAdapter mAdapter;
	private LinearLayout layout_loading, layout_reload;
	private MyThread mThread;
	private String resultCode, resultMessage;
	/**
	 * Created during construction on the main thread, so messages run there: what 0 hides the
	 * loading panel and binds the adapter, and what 1 swaps loading for the reload panel.
	 */
	private Handler handler  = new Handler(){
		public void handleMessage(Message msg) {		
			if(msg.what == 0) {
				if(layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				gridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else if(msg.what == 1) {
				// Reload is shown only while loading is still visible, so a failure that arrives
				// after the grid is already showing changes nothing.
				if(layout_loading.getVisibility() == View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
					layout_reload.setVisibility(View.VISIBLE);
				}								
			}		
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		
		btn_exchange = (TextView)findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if("4".equals(AlaApplication.getInstance().getUserStatus())) {
					popupRegisterDialog();
				} else {
					Intent intent = new Intent(OnionShopActivity.this, GoodExchangeHistoryActivity.class);
	   				startActivity(intent);
				}				
			}
		});		
		layout_loading = (LinearLayout)findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout)findViewById(R.id.layout_reload);
		layout_reload.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// Reruns the same MyThread instance, so it still passes the mThread identity check
				// when its result is posted.
				new Thread(mThread).start();
			}
		});
		gridView = (GridView)findViewById(R.id.grid_view);
	}
	
	@Override
	protected void onResume() {
		// A fresh list and adapter on every resume mean the grid is rebuilt from the new response
		// rather than appended to the old one.
		mList = new ArrayList<Map<String,Object>>();
		mAdapter = new GoodsAdapter(this, mList);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,  int position, long id) {
			   Map<String, Object> map = mList.get(position);
			   String onion_num = map.get("onion").toString();
			   Intent intent = new Intent(OnionShopActivity.this, GoodDetailActivity.class);
			   intent.putExtra("id", map.get("id").toString());
			   intent.putExtra("name", map.get("name").toString());
			   intent.putExtra("desc",map.get("desc").toString());
			   intent.putExtra("pic", map.get("pic").toString());
			   intent.putExtra("pics", (String[])map.get("pics"));
			   intent.putExtra("onion", onion_num);
			   // The price is parsed as a float and cast to int, which truncates, so "19.9" is
			   // sent as "19".
			   intent.putExtra("price", String.valueOf((int)Float.parseFloat(map.get("price").toString())));
			   // Integer division of the onion count by 100 truncates, so "2500" gives "25" and
			   // "250" gives "2".
			   intent.putExtra("current_price", String.valueOf(Integer.parseInt(map.get("onion").toString())/100));
			   startActivity(intent);
			}
		});
		
		// Replacing mThread makes any worker still in flight from an earlier resume stale, so its
		// result is dropped at the identity check.
		mThread = new MyThread();
		new Thread(mThread).start();
		super.onResume();
	}
	
	
	class MyThread implements Runnable {		
		@Override
		public void run() {
			// An empty map is treated as a timeout; each worker keeps its own response for the
			// UI thread to read.
			final Map<String, Object> map = ServerProxy.queryGoods("1.2", 0L);		
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {				
					// A worker whose instance is no longer mThread returns without touching mList
					// or the panels.
					if(mThread != MyThread.this) {
						return;
					}
					if(map.isEmpty()) {
						Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						handler.sendMessage(handler.obtainMessage(1));
					} else {
						resultCode = map.get("code").toString();	
						if("0".equals(resultCode)) {
							try {
								JSONObject mData = (JSONObject)map.get("data");
								// Defaults to an empty array so a reply without "data" adds no
								// items but still reaches the what 0 message, leaving an empty
								// grid.
								JSONArray mArray = new JSONArray();
								if(mData != null) {
									// JSONObject.get throws JSONException when "goods" is absent,
									// which is caught below.
									mArray = (JSONArray)mData.get("goods");
								}							
								if(mArray != null){
									for(int i = 0; i < mArray.length(); i++) {
										JSONObject mObject = mArray.getJSONObject(i);
										JSONArray picsArray = mObject.getJSONArray("pics");
										String[] picsStr = new String[picsArray.length()];
										for (int j=0; j<picsArray.length(); j++){
											picsStr[j] = picsArray.getString(j);
										}
										// This local map shadows the response map of the same
										// name.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", mObject.get("id"));
										map.put("name", mObject.get("name"));
										map.put("desc", mObject.get("desc"));
										map.put("pic", mObject.get("pic"));
										map.put("pics", picsStr);
										map.put("onion", mObject.get("onion"));
										map.put("price", mObject.get("price"));
										// Each item becomes one map with the keys the item click
										// listener reads back.
										mList.add(map);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
																						
							// Sent even after a JSONException, so items parsed before the failing
							// one are still shown.
							handler.sendMessage(handler.obtainMessage(0));
						} else {
							// A non-zero code shows the server's message and moves to the reload
							// panel.
							resultMessage = map.get("message").toString();
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							handler.sendMessage(handler.obtainMessage(1));
						}							
					}
				}
			});
		}
	}
}
