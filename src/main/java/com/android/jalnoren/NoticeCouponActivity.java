/*
 * Shows a paged list of coupon notices loaded from the server and opens a single coupon or a
 * coupon package when a row is tapped. A MyThread runnable runs the notice query on a worker
 * thread. On the UI thread it then appends the parsed rows to mList, stores the last row's id in
 * rid_latest for the next request, and posts a code to handler, which switches between the list,
 * the empty layout and the reload layout. The reload layout and the footer's more button both
 * restart that same runnable instance. Rows of type "600" are fetched through the presenter, whose
 * result comes back through showCoupon; rows of type "601" query the package detail directly and
 * start CouponPackageActivity.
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
import com.zenbeno.contract.CouponContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.CouponBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeCouponActivity extends BaseActivity implements CouponContract.CouponDetailView{

	/**
	 * 显示加载中的布局
	 */
	private LinearLayout layout_loading;
	/**
	 * Shown by handler code 3, after a timeout or a failed response, and clicking it retries the
	 * query.
	 */
	private LinearLayout layout_reload;
	/**
	 * Shown by handler code 2, which happens only when a successful response leaves mList with no
	 * rows.
	 */
	private RelativeLayout layout_no_data;
	/**
	 * Replaced by a new dialog on every package-detail request and dismissed when that request
	 * returns.
	 */
	private OnionProgressDialog pd;
	
	/**
	 * 展示数据的ListView
	 */
	private ListView mListView;
	
	/**
	 * ListView的数据列表
	 */
	private List<Map<String, Object>> mList;
	
	/**
	 * ListView的Adapter
	 */
	private ItemAdapter mAdapter;
	
	
	/**
	 * listView最后一条数据的id
	 */
	private long rid_latest;
	
	/**
	 * 判断返回结果的状态码
	 */
	private String resultCode;
	
	/**
	 * 返回结果的提示信息
	 */
	private String resultMessage;
	
	/**
	 * ListView的底部
	 */
	private View loadMoreView;
	
	private RelativeLayout btn_more;
	
	private TextView loadMoreText;
	
	private ProgressBar progressBar;
	
	private SimpleDateFormat format_header;
	
	private SimpleDateFormat format;
	
	private MyThread mThread;
	
	/**
	 * Holds rows parsed from the latest response until they are copied into mList; only handler
	 * code 0 clears it.
	 */
	private List<Map<String, Object>> tmpList;
	
	/**
	 * True until the first page succeeds; the adapter is attached to the ListView only then, and
	 * later pages just notify it.
	 */
	private boolean firstTime;
	
	/**
	 * Set by the more button and reset on the UI thread when any response arrives, including a
	 * failed one.
	 */
	private boolean loadingMore;
	
	private CouponContract.CouponDetailPresent mCouponPresent;
	
	public View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_coupon);

		AlaApplication.getInstance().setCouponCountNf(0);
		
		layout_loading = (LinearLayout)findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout)findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout)findViewById(R.id.layout_no_data);
		mListView = (ListView)findViewById(R.id.listview);
		
		// Used by the adapter to render each row's createTime.
		format_header = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		
		// Retries with the current rid_latest, so after a failed later page the retry asks for
		// that same page again.
		layout_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				
				new Thread(mThread).start();
			}
		});
		
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_more = (RelativeLayout)loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView)loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar)loadMoreView.findViewById(R.id.progress);
		btn_more.setOnClickListener(new View.OnClickListener() {
           
			@Override
			public void onClick(View v) {
				if (loadingMore) {
					return;
				}
				loadingMore = true;
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				// A click while a request is running is ignored, so two requests cannot run at once.
				new Thread(mThread).start();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// toString throws NullPointerException if the row lacks "attr" or "type", and
				// parseLong below throws on a non-numeric attr.
				String attrStr = mList.get(position).get("attr").toString();
				String type = mList.get(position).get("type").toString();
				
				// For example, type "600" with attr "125" calls getCouponInfo(125), and "601" with
				// the same attr opens package 125; any other type is ignored.
				if ("600".equals(type)) {
					
					if(attrStr!=null && !"".equals(attrStr)){
						long mId = Long.parseLong(attrStr);
						getCouponInfo(mId);
					}

				}else if("601".equals(type)){
					
					if(attrStr!=null && !"".equals(attrStr)){
						long mId = Long.parseLong(attrStr);
						getCouponPackageDetail(mId);
					}
				}
			}
		});
		
		
		// The lists and the adapter must exist before the first query starts, because its UI
		// callback appends to mList.
		mList = new ArrayList<Map<String, Object>>();
		tmpList=new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();
		
		// The footer is added here, before the adapter is set on first success; older Android
		// versions reject addFooterView after setAdapter.
		mListView.addFooterView(loadMoreView);
		
		rid_latest = 0;
		
		firstTime=true;
			
		// The reload and more listeners read mThread when clicked, so it is assigned before any of
		// them can run.
		mThread=new MyThread();
		new Thread(mThread).start();
		
		
		// Used only by getCouponInfo for "600" rows.
		mCouponPresent=new CouponContract.CouponDetailPresent();
		mCouponPresent.onCreate(this);
	}
	
	/**
	 * Shows a blocking progress dialog, queries the package on a worker thread, then on the UI
	 * thread either shows an error or starts CouponPackageActivity. The "list" array is stored as
	 * its JSON string, because org.json's JSONArray is not Serializable and could not travel in
	 * the extra.
	 */
	private void getCouponPackageDetail(final long id) {
		
		pd = OnionProgressDialog.createDialog(NoticeCouponActivity.this);
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		new Thread(new Runnable() {
			
			public void run() {
				
				final Map<String, Object> resultMap = ServerProxy.queryCouponPackageDetail(id);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						pd.dismiss();
						
						// A non-zero code or empty data leads to the session check below. An
						// empty map dismisses the dialog without any message.
						if (!resultMap.isEmpty()) {

							// A non-empty response without "code" throws NullPointerException
							// here.
							resultCode = resultMap.get("code").toString();

							{

								// For example, code "0" with data "" counts as a failure and shows
								// the server's message.
								if (!"0".equals(resultCode) || resultMap.get("data") == null
										|| "".equals(resultMap.get("data")
												.toString())) {

									if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
										
										showRelogin();
										
									}else {
									
										resultMessage = resultMap.get(
												"message").toString();
									
										Toast.makeText(getApplicationContext(),
												resultMessage, Toast.LENGTH_SHORT)
												.show();
									}

								}else {
									
									try {
										
										// Package detail data is a single object, while the notice
										// list query returns an array.
										JSONObject mData = (JSONObject) resultMap.get("data");
										
										Map<String, Object> map = new HashMap<String, Object>();
										
										map.put("pkgId", id);
										map.put("status", mData.get("status"));
										map.put("expireDay", mData.get("expireDay"));
										map.put("expireTime", mData.get("expireTime"));
										map.put("list", mData.getJSONArray("list").toString());
										
										Intent intent = new Intent(
												NoticeCouponActivity.this,
												CouponPackageActivity.class);
										intent.putExtra("map", (Serializable) map);
										startActivity(intent);
										
									} catch (JSONException e) {
										
										// The dialog is already dismissed, so a malformed detail
										// only prints the trace and nothing opens.
										e.printStackTrace();
									}
									
									
								}
							}
						}
					}
				});
			}
		}).start();
		
	}


	/**
	 * Created while the activity is constructed on the main thread, so messages run there. Code 0
	 * means rows were loaded, 2 means nothing to show, and 3 means an error the user can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 0) {
				
	        	// Clearing prevents this page's rows from being appended again by the next
	        	// response.
	        	tmpList.clear();
	        	
				if (layout_loading.getVisibility()==View.VISIBLE) {
					layout_loading.setVisibility(View.GONE);
				}
				
				progressBar.setVisibility(View.GONE);
				loadMoreText.setText("查看更多");
				
				if (firstTime==true) {
					
					mListView.setAdapter(mAdapter);
					
					firstTime = false;
				}
				
				mAdapter.notifyDataSetChanged();
				
			}else if (msg.what == 2) { 
				
				// Since mList only grows, this happens only while no page has loaded; a later
				// empty page leaves the list and sends code 0.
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
	 * Started as new Thread(mThread) each time. Only the network call runs off the main thread;
	 * parsing and changes to mList happen on the UI thread, where the adapter reads them.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			
			// Passes rid_latest, which is 0 for the first request.
			final Map<String, Object> resultMap = ServerProxy.queryNoticeCoupon(1, rid_latest, 50);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingMore = false;
					
					// An empty map is treated as a timeout.
					if (resultMap.isEmpty()) {
						
						handler.sendMessage(handler.obtainMessage(3));
						Toast.makeText(getApplicationContext(),"服务器响应超时了", Toast.LENGTH_SHORT).show();
						
					} else {

						resultCode = resultMap.get("code").toString();

						if ("0".equals(resultCode)) {
							
							try {
								
								// A data value that is not a JSONArray throws ClassCastException,
								// which the JSONException handler does not catch.
								JSONArray queueArray = (JSONArray) resultMap.get("data");
								
								for (int i = 0; i < queueArray.length(); i++) {
									
									JSONObject queueObject = queueArray.getJSONObject(i);
									
									Map<String, Object> map = new HashMap<String, Object>();

									// get throws JSONException when a key is absent, which ends
									// the loop; rows parsed before that are still appended.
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
							
							for (Map<String, Object> map : tmpList)   
							{  
								mList.add(map);
							}  
							
							if (!mList.isEmpty()) {
								
								// For example, if the last appended row has id 9876, the next
								// query sends 9876. Going through toString accepts either an
								// Integer or a Long id.
								rid_latest = Long.parseLong(mList.get(mList.size()-1).get("id").toString());
								System.out.println("rid_latest : "+  rid_latest);
								
								handler.sendMessage(handler.obtainMessage(0));
								
							} else {
								
								handler.sendMessage(handler.obtainMessage(2));
							}
							
						} else {
							
							if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
								
								showRelogin();
								
							}else {
							
								handler.sendMessage(handler.obtainMessage(3));
								resultMessage = resultMap.get("message").toString();
								Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Reads mList directly, so the caller must notify it after each change; item ids are simply
	 * positions.
	 */
	class ItemAdapter extends BaseAdapter{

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
			
			// convertView is never reused, so each call inflates a fresh row and the holder lives
			// only for this call.
			View layout = getLayoutInflater().inflate(R.layout.item_notice_coupon, parent, false);

			ViewHolder holder = new ViewHolder();
			
			holder.iv_pic = (ImageView)layout.findViewById(R.id.iv_pic);
			holder.text_msg_time = (TextView)layout.findViewById(R.id.tv_msg_time);
			holder.text_title = (TextView)layout.findViewById(R.id.tv_title);
			holder.text_desc = (TextView)layout.findViewById(R.id.tv_desc);
			
			Map<String, Object> item = mList.get(position);
			
			// createTime is read as milliseconds since the epoch; a non-numeric value throws
			// NumberFormatException.
			String time_msg = format_header.format(new Date(Long.parseLong(item.get("createTime").toString())));
			String title = item.get("title").toString();
			String content = item.get("content").toString();
			String image = item.get("image").toString();
			
			
			holder.text_msg_time.setText(time_msg);
			holder.text_title.setText(title);
			holder.text_desc.setText(content);
			
			// With an empty image the fresh row keeps the layout's default picture.
			if (null != image && !"".equals(image)) {
				ImageLoad.getInstance().load(image, holder.iv_pic);
			}
			
			return layout;
		}
		
		private class ViewHolder {
		    public  ImageView iv_pic;//图片描述
		    public  TextView text_msg_time;//消息时间
		    public  TextView  text_title;//消息标题描述
		    public  TextView text_desc;//消息信息描述
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the presenter created in onCreate.
		mCouponPresent.onDestroy();
	}

	/**
	 * The result comes back asynchronously through showCoupon.
	 */
	private void getCouponInfo(long id){
		mCouponPresent.initCoupon(id);
	}

	/**
	 * Called by the presenter when a requested coupon has loaded.
	 */
	@Override
	public void showCoupon(CouponBean bean) {
		CouponActivity.navToThis(this,bean);
	}
}
