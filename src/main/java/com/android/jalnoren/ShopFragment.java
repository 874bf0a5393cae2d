/*
 * Shows the goods catalogue in a grid, fetched on a background thread with a cached copy as
 * fallback. initViews binds the views. initData builds the adapter over mList and starts MyThread,
 * which calls ServerProxy.queryGoods with the saved version and then, on the UI thread, rebuilds
 * mList either from the returned goods or, when none come back, from the cached JSON string, and
 * records any new version. The outcome goes to handler: what 0 attaches the adapter and refreshes
 * it, and what 1 swaps the loading view for a reload view whose click reruns the same MyThread.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.server.ServerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends FmBase {
	private MyThread mThread;
	private String resultCode;
	private String resultMessage;
	private List<Map<String, Object>> mList;
	/**
	 * Shared between the worker thread, which assigns the server reply, and the UI-thread callback
	 * that reads it.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private GoodsAdapter mAdapter;
	private TextView btn_exchange;
	private LinearLayout layout_loading;
	private LinearLayout layout_reload;
	private GridView gridView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_shop;
	}
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		//兑换历史
		btn_exchange = (TextView)v.findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//未注册用户
				if ("4".equals(AlaApplication.getInstance().getUserStatus())) {
					popupRegisterDialog();
				}else{
					startActivity(new Intent(getActivity(),GoodExchangeHistoryActivity.class));
				}
			}});
		layout_loading = (LinearLayout)v.findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout)v.findViewById(R.id.layout_reload);
		layout_reload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// Reruns the same MyThread instance created in initData.
				new Thread(mThread).start();
			}});
		gridView = (GridView)v.findViewById(R.id.grid_view);
		
	}
	@Override
	protected void initData() {
		super.initData();
		mList = new ArrayList<Map<String, Object>>();
		mAdapter = new GoodsAdapter(getActivity(), mList);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Indexes mList directly, which lines up with the grid because the
								// adapter is built over this same list.
								Map<String, Object> map = mList.get(position);
								String onion_num = map.get("onion").toString();
								Intent intent = new Intent(getActivity() , GoodDetailActivity.class);
								intent.putExtra("id", map.get("id").toString());
								intent.putExtra("name", map.get("name").toString());
								intent.putExtra("desc", map.get("desc").toString());
								intent.putExtra("pic", map.get("pic").toString());
								intent.putExtra("pics", (String[]) map.get("pics"));
								intent.putExtra("onion", onion_num);
								//折现价格
								intent.putExtra("price",String.valueOf((int) Float.parseFloat(map.get("price").toString())));
								//洋葱数量除以100
								intent.putExtra("current_price",String.valueOf(Integer.parseInt(map.get("onion").toString()) / 100));
								startActivity(intent);
						
			}
		});
		//请求获取商品列表
		mThread = new MyThread();
		new Thread(mThread).start();
	}
	class MyThread implements Runnable {
		@Override
		public void run() {
			String version = AlaApplication.getInstance().getGoodsVersion();
			System.out.println("good version is : " + version);
			// An empty saved version is sent as 0; any other non-numeric string makes parseLong
			// throw.
			long versionNum = "".equals(version) ? 0 : Long.parseLong(version);
			// This is a blocking network call on the worker thread; an empty map is treated below
			// as a timeout.
			map = ServerProxy.queryGoods("1.2", versionNum);
			// If the fragment was detached during the request, the reply is dropped and neither
			// handler message is sent.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (map.isEmpty()) {
							Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
							handler.sendMessage(handler.obtainMessage(1));
							return;
						}
						resultCode = map.get("code").toString();
						// Only code "0" counts as success; any other code shows the server message
						// and then the reload view.
						if ("0".equals(resultCode)) {
							JSONArray mArray;
							try {
								JSONObject mData = (JSONObject) map.get("data");
								mArray = new JSONArray();
								String version = null;
								// With no data object, mArray stays empty, so the cached list is
								// used and the saved version is left unchanged.
								if(mData != null){
									mArray = (JSONArray) mData.get("goods");
									version = mData.get("version").toString();
									// The version is saved only after the goods are parsed.
								}
								// A non-empty goods array replaces mList and is cached verbatim as
								// JSON, so the fallback branch can later rebuild the same maps
								// from it.
								if (mArray.length() != 0) {
									mList.clear();
									for (int i = 0; i < mArray.length(); i++) {
										JSONObject mObject = mArray.getJSONObject(i);
										JSONArray picsArray = mObject.getJSONArray("pics");
										// pics is copied into a String[] because the detail intent
										// passes it as a string-array extra.
										String[] picsStr = new String[picsArray.length()];
										for (int j = 0; j < picsArray.length(); j++) {
											picsStr[j] = picsArray.getString(j);
										}
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", mObject.get("id"));
										map.put("name", mObject.get("name"));
										map.put("desc", mObject.get("desc"));
										map.put("pic", mObject.get("pic"));
										map.put("pics", picsStr);
										map.put("onion", mObject.get("onion"));
										map.put("price", mObject.get("price"));
										mList.add(map);
									}
									String mListString = mArray.toString();
									AlaApplication.getInstance().setGoodsList(mListString);
								} else {
									System.out.println("mArray is empty!!!");
									mList.clear();
									String mListStr = AlaApplication.getInstance().getGoodsList();
									System.out.println("mListStr is : " + mListStr);
									if (!("".equals(mListStr))) {
										JSONArray mJsonArray = new JSONArray(mListStr);
										for (int i = 0; i < mJsonArray.length(); i++) {
											JSONObject mObject = mJsonArray.getJSONObject(i);
											JSONArray picsArray = mObject.getJSONArray("pics");
											String[] picsStr = new String[picsArray.length()];
											for (int j = 0; j < picsArray.length(); j++) {
												picsStr[j] = picsArray.getString(j);
											}
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("id", mObject.get("id"));
											map.put("name", mObject.get("name"));
											map.put("desc", mObject.get("desc"));
											map.put("pic", mObject.get("pic"));
											map.put("pics", picsStr);
											map.put("onion", mObject.get("onion"));
											map.put("price", mObject.get("price"));
											mList.add(map);
										}
									}
								}
								if (version != null) {
									AlaApplication.getInstance().setGoodsVersion(version);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.sendMessage(handler.obtainMessage(0));
						} else {
							resultMessage = map.get("message").toString();
							Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
							handler.sendMessage(handler.obtainMessage(1));
						}
					}
				});
			}
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 获取数据成功
				if(layout_loading.getVisibility() == View.VISIBLE){
				   layout_loading.setVisibility(View.GONE);
				}
				// The adapter is attached only on success, so the grid stays blank until the first
				// successful load.
				gridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} 
			else if (msg.what == 1) {
				// The reload view appears only if the loading view was showing, which is the case
				// on the first load and after each reload click.
				if(layout_loading.getVisibility() == View.VISIBLE){
				   layout_loading.setVisibility(View.GONE);
				   layout_reload.setVisibility(View.VISIBLE);
				}
				
			}
		}
	};
}
