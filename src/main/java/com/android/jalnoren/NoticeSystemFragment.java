/*
 * Shows the user's system messages as a paged list, loading more with a footer button and opening
 * detail screens when a row is tapped. A single Runnable asks ServerProxy on a worker thread for
 * up to 50 messages after the cursor rid_latest. On the UI thread it then parses the JSON into
 * maps, appends them to mList, moves the cursor to the last row's id, and sends the Handler code
 * 0, 2 or 3 to switch between the list, empty and reload layouts. onResume resets the cursor to 0,
 * so the list restarts from the first page. Row taps branch on the message type to helpers that
 * each show a progress dialog, call the server on a new thread and open another activity with the
 * parsed result.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.jalnoren.base.FmBase;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraPoolManager;
import com.zenbeno.event.Event;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.util.F;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler, the loader callback and the adapter all read the view and list fields that
 * initViews assigns, and every write to mList happens on the UI thread before
 * notifyDataSetChanged.
 */
public class NoticeSystemFragment extends FmBase {

	/**
	 * Each map holds the nine keys id, createTime, type, content, title, attr, url, image and
	 * read, copied from one server message, and a ListView position indexes this list directly.
	 */
	private List<Map<String, Object>> mList; //消息列表
	private SimpleDateFormat format_header; //消息时间
	/**
	 * Created in initData, it receives the read-marking observables from row taps and is emptied
	 * in onDestroyView.
	 */
	private AgeraPoolManager mAgeraPool;
	private MyThread mThread;
	public View view;
	/**
	 * Holds only the rows parsed from the latest response, and is cleared before each parse.
	 */
	private List<Map<String, Object>> tmpList; //存储临时队列
	/**
	 * Stays true until the first page with rows arrives, and only then is the adapter attached to
	 * the ListView.
	 */
	private boolean firstTime; //标识是否第一次加载页面

	private ListView mListView;
	private ItemAdapter mAdapter;
	private View loadMoreView;
	private RelativeLayout btn_more;
	private ProgressBar progressBar;
	private TextView loadMoreText;
	private LinearLayout layout_reload;
	private RelativeLayout layout_no_data;
	private SimpleDateFormat format;
	//当前页的最后一条数据id
	private long rid_latest;
    /**
     * Shared by every server callback and overwritten by whichever response arrives last, so each
     * value is read right after it is assigned.
     */
    private String resultCode;
    private String resultMessage;
    /**
     * Each tap helper stores its new dialog here, and its callback dismisses whatever dialog this
     * field holds when the response arrives.
     */
    private OnionProgressDialog pd;
    private LinearLayout layout_loading;
	/**
	 * No-op observer for read-marking, whose result is never used because the row is marked read
	 * locally instead.
	 */
	private Updatable upNone = new Updatable(){
		@Override
		public void update() {
			
		}
	};
	
	/**
	 * Codes: 0 means rows are available, 2 means there are no messages at all, and 3 means the
	 * request failed and the reload layout should show.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.what == 0){ //刷新数据	 
	    		tmpList.clear(); //清空临时数据供刷新使用
	    		// The full-screen spinner is only visible on the first load, so later refreshes
	    		// skip this step.
	    		if (layout_loading.getVisibility() == View.VISIBLE) {
	    			layout_loading.setVisibility(View.GONE);
				}
	    		// Resets the footer after a "load more" tap has shown its progress bar and loading
	    		// text.
	    		progressBar.setVisibility(View.GONE);
	    		loadMoreText.setText("查看更多");
	    		if(firstTime){
	    			mListView.setAdapter(mAdapter);
	    			firstTime = false;
	    		}
	    		mAdapter.notifyDataSetChanged();
	    	}else if(msg.what == 2){ //无消息
	    		layout_loading.setVisibility(View.GONE);
	    		layout_reload.setVisibility(View.GONE);
	    		layout_no_data.setVisibility(View.VISIBLE);
	    	}else if(msg.what == 3){ //请求失败，显示重新加载
	    		layout_loading.setVisibility(View.GONE);
	    		layout_reload.setVisibility(View.VISIBLE);
	    		layout_no_data.setVisibility(View.GONE);
	    	}
	    }
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_notice;
	}

	/**
	 * Binds views, builds the footer, registers listeners and creates the lists and the loader. No
	 * load starts here; loads come from onResume or from taps.
	 */
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		view = v;
		layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) view.findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		mListView = (ListView) view.findViewById(R.id.listview);
		format = new SimpleDateFormat("yyyy年MM月dd日"); //显示条目的时间
		format_header = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"); //显示消息的时间
		
		// The spinner is shown before the thread starts, and message 0, 2 or 3 later hides it
		// again.
		layout_reload.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				new Thread(mThread).start();
			}
		});
		
		// Inflated with no parent; addFooterView below puts it after the last message row.
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
		btn_more = (RelativeLayout) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		// The cursor already points at the last loaded id, so the same Runnable fetches the
		// following page.
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				new Thread(mThread).start();
			}
		});
		
		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		mAdapter = new ItemAdapter();		

		mListView.addFooterView(loadMoreView);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row value is read with toString, which relies on the loader having stored
				// all nine keys.
				String attrStr = mList.get(position).get("attr").toString();
				final String url = mList.get(position).get("url").toString();
				String type = mList.get(position).get("type").toString();
				final String title = mList.get(position).get("title").toString();
				final String msgId = mList.get(position).get("id").toString();
				/*
				 * 提现消息：有记录id时查询提现进度
				 * value:100
				 */
				if("100".equals(type)){
					// An empty attr opens the money detail screen. Otherwise attr must be a
					// decimal record id; for example, "42" leads to queryWithdraw(42).
					if("".equals(attrStr)){
						startActivity(new Intent(getActivity(), MoneyDetailActivity.class));
					}else{
						queryWithdraw(Long.parseLong(attrStr));
					}
				}else if("103".equals(type)){
					startActivity(new Intent(getActivity(), RateActivity.class));
				}else if("600".equals(type)){//优惠券
					// Types 600 and 601 parse attr as an id only when it is non-empty, so an empty
					// attr does nothing in this branch.
					if (attrStr != null && !"".equals(attrStr)) {
						long mId = Long.parseLong(attrStr);
						getCouponInfo(mId);
					}					
				} else if("601".equals(type)){//优惠券套餐
					if (attrStr != null && !"".equals(attrStr)) {
						long mId = Long.parseLong(attrStr);
						getCouponPackageDetail(mId);
					}
				}
				
				// This check runs whatever the type is, so a type-600 row with a url starts both
				// the coupon lookup and the detail page.
				if (!"".equals(url)) {
					startActivity(new Intent(getActivity(), NoticeActivityDetailActivity.class)
					.putExtra("url", url).putExtra("title", title).putExtra("from", "msg"));
					// The server call goes through the pool, and the row is set to "1" at once so
					// the new-badge disappears on the next redraw without waiting for a reply.
					mAgeraPool.addObservable(MsgCenterModel.getInstance().readMessage(msgId), upNone);
					mList.get(position).put("read", "1");
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Each time the views are rebuilt, the cursor and the first-load flag are reset so the
		// next load behaves as a first entry.
		rid_latest = 0;
		firstTime = true;
		
		mThread = new MyThread();	}
	
	@Override
	protected void initData() {
		super.initData();
		mAgeraPool = new AgeraPoolManager();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A resume always reloads from page one; the loader clears mList when its cursor is 0.
		rid_latest = 0;
		new Thread(mThread).start();
	}
	
	//视图销毁时释放
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the read-marking observables once the view is gone.
		mAgeraPool.clearObservables();
	}
	
	/**
	 * 去提现处理页查询我的提现情况
	 */
	private void queryWithdraw(final long rid) {
		//显示loading条的dialog
		pd = OnionProgressDialog.createDialog(getActivity());
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {		
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.queryWithDraw(rid);
				// The response is dropped when the fragment is no longer attached to an activity.
				if(getActivity()!=null){
					//在主线程中操作UI
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if (!resultMap.isEmpty()) {
								resultCode = resultMap.get("code").toString();
								if ("0".equals(resultCode)) {
									// The data object is passed as its JSON text, because the
									// Intent carries a string extra here.
									JSONObject mObject = (JSONObject)resultMap.get("data");
									Intent intent = new Intent(getActivity(),WithdrawProcessNewActivity.class);
									intent.putExtra("data",mObject.toString());
									startActivity(intent);
							   }else{
								  if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
									  showRelogin();
								  }else{
									  resultMessage = resultMap.get("message").toString();
									  Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
								  }
							   }
							}else{
								Toast.makeText(getActivity(), "服务器响应超时", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			
			}
		}).start();
		
	}

	/**
	 * Follows the same dialog, thread and UI-thread flow as queryWithdraw. On code "0" with
	 * non-empty data, it packs pkgId, status, expiry fields and the list as JSON text into a
	 * HashMap sent as a Serializable extra.
	 */
	private void getCouponPackageDetail(final long id) {
		pd = OnionProgressDialog.createDialog(getActivity());
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.queryCouponPackageDetail(id);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if (!resultMap.isEmpty()) {
								resultCode = resultMap.get("code").toString();
								if ("0".equals(resultCode)) {
									// Missing data, or data whose text is empty, opens nothing;
									// the dialog is already dismissed at this point.
									if (resultMap.get("data") != null && !"".equals(resultMap.get("data").toString())) {
										try {
											JSONObject mData = (JSONObject) resultMap.get("data");
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("pkgId", id);
											map.put("status",mData.get("status"));
											map.put("expireDay",mData.get("expireDay"));
											map.put("expireTime",mData.get("expireTime"));
											// getJSONArray throws JSONException when list is
											// missing or is not an array; the catch below then
											// stops the screen from opening.
											map.put("list",mData.getJSONArray("list").toString());
											Intent intent = new Intent(getActivity(),CouponPackageActivity.class);
											intent.putExtra("map",(Serializable)map);
											startActivity(intent); 
										} catch (JSONException e) {
											e.printStackTrace();
										}
										}
									} else {
										if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
											showRelogin();
										} else {
											resultMessage = resultMap.get("message").toString();
											Toast.makeText(getActivity(), resultMessage,Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
					});
				}
		
			}
		}).start();
	}

	/**
	 * Same flow as getCouponPackageDetail, but the fields copied into the extra map depend on the
	 * coupon status.
	 */
	private void getCouponInfo(final long id) {
		pd = OnionProgressDialog.createDialog(getActivity());
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> resultMap = ServerProxy.checkCouponInfo(id);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if (!resultMap.isEmpty()) {
								resultCode = resultMap.get("code").toString();
								if ("0".equals(resultCode)) {
									if (resultMap.get("data") != null && !"".equals(resultMap.get("data").toString())){
										try {
											JSONObject mData = (JSONObject) resultMap.get("data");
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("id",mData.get("id"));
											map.put("status",mData.get("status"));
											map.put("limitDays",mData.get("limitDays"));
											map.put("expireTime",mData.get("expireTime"));
											map.put("targetAward",mData.get("targetAward"));
											map.put("targetInvest",mData.get("targetInvest"));
											map.put("awardDays",mData.get("awardDays"));
											map.put("dayAward",mData.get("dayAward"));
											map.put("serverTime",mData.get("serverTime"));
											// Status picks the extra fields. 0 adds the invested
											// amounts; 1 or 4 adds the start, end and actual
											// values; 3 adds those plus stopTime. Any other status
											// keeps only the common fields.
											int status = (Integer) mData.get("status");

											if (status == 0) {
												map.put("areadyInvest",mData.get("areadyInvest"));
												map.put("moreInvest", mData.get("moreInvest"));
											} else if (status == 1 || status == 4) {
												map.put("startTime", mData.get("startTime"));
												map.put("endTime", mData.get("endTime"));
												map.put("actualDays", mData.get("actualDays"));
												map.put("actualOnion", mData.get("actualOnion"));
											} else if (status == 3) {
												map.put("startTime", mData.get("startTime"));
												map.put("endTime", mData.get("endTime"));
												map.put("stopTime", mData.get("stopTime"));
												map.put("actualDays", mData.get("actualDays"));
												map.put("actualOnion", mData.get("actualOnion"));
											}
											Intent intent = new Intent(getActivity(), CouponInfoActivity.class);
											intent.putExtra("map", (Serializable) map);
											startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
								}
							} else {
								// A non-zero code either asks for login again or shows the
								// server's message.
								if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
							          showRelogin();
								} else {
							          resultMessage = resultMap.get("message").toString();
							          Toast.makeText(getActivity(), resultMessage,Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}
	}).start();	
	}

	//自定义Adapter类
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
			// The row id is simply the list position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each view starts at layout defaults and the
			// branches below only set what differs.
			View item = getActivity().getLayoutInflater().inflate(R.layout.item_notice_system, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.iv_withdraw = (ImageView) item.findViewById(R.id.iv_withdraw);
			holder.text_msg_time = (TextView) item.findViewById(R.id.tv_msg_time);
			holder.text_title = (TextView) item.findViewById(R.id.tv_title);
			holder.text_desc = (TextView) item.findViewById(R.id.tv_desc);
			holder.text_time = (TextView) item.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView)item.findViewById(R.id.iv_pic);
			holder.ivNew = (ImageView) F.Find(item, R.id.ivNew);
			holder.layout_click = (LinearLayout)item.findViewById(R.id.layout_click_detail);
			Map<String, Object> item_map = mList.get(position);
			String title =  item_map.get("title").toString();
			String content = item_map.get("content").toString();
			// createTime must be decimal milliseconds since the epoch, because parseLong throws on
			// any other text.
			String time_msg = format_header.format(new Date(Long.parseLong(item_map.get("createTime").toString())));
			String time = format.format(new Date(Long.parseLong(item_map.get("createTime").toString())));
			// The type picks the icon. Type 100 also shows the click hint; 600 and 601 hide the
			// icon and show the hint; unknown types keep the layout's default icon.
			switch (item_map.get("type").toString()) {
			case "100":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_withdraw);
				holder.layout_click.setVisibility(View.VISIBLE);
				break;
			case "101":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_withdraw);
				break;
			case "102":
				holder.iv_withdraw.setBackgroundResource(R.drawable.img_notice_pk);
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
			case "600":
				holder.iv_withdraw.setVisibility(View.GONE);
				holder.layout_click.setVisibility(View.VISIBLE);
			case "601":
				holder.iv_withdraw.setVisibility(View.GONE);
				holder.layout_click.setVisibility(View.VISIBLE);
			default:
				break;
			}
			holder.text_msg_time.setText(time_msg);
			holder.text_title.setText(title);
			holder.text_desc.setText(content);
			holder.text_time.setText(time);
			String imageUrl = item_map.get("image").toString();
			// Picasso loads the image into iv_pic asynchronously, and rows without an image hide
			// that view.
			if (imageUrl != null&&!"".equals(imageUrl)) {
				Picasso.with(getActivity()).load(imageUrl).into(holder.iv_pic);
				holder.iv_pic.setVisibility(View.VISIBLE);
			}else{
				holder.iv_pic.setVisibility(View.GONE);
			}
			String url = item_map.get("url").toString();
			// Any row with a url shows the click hint, whatever its type.
			if(!"".equals(url)){
				holder.layout_click.setVisibility(View.VISIBLE);
			}
			String read = item_map.get("read").toString();
			// The badge shows only for rows with a url and a read value of "0". Rows without a
			// url, or with an empty read value, hide it.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(read)) {
				if (read.equals("1")) {
					holder.ivNew.setVisibility(View.GONE);
				} else if(read.equals("0")){
					holder.ivNew.setVisibility(View.VISIBLE);
				}
			} else {
				holder.ivNew.setVisibility(View.GONE);
			}
			return item;
		}
			
		/**
		 * Plain holder that getView fills with the row's views.
		 */
		private class ViewHolder{
			public TextView text_title;
			public TextView text_desc;
			public TextView text_time;
			public ImageView iv_withdraw;
			public TextView text_msg_time;
			public ImageView iv_pic;
			public ImageView ivNew;
			public LinearLayout layout_click;
		}
	}
		/**
	 * 获取消息队列的线程
	 */
	class MyThread implements Runnable{

		/**
		 * Only the server call runs on the worker thread; all parsing and field writes happen in
		 * the Runnable posted to the UI thread.
		 */
		@Override
		public void run() {
			// The arguments are 1, the cursor taken at start and a page size of 50. Every refresh, "load
			// more" tap and reload reuses this same Runnable instance. Each run keeps its own cursor
			// and response, and a result for a cursor that has since moved on is dropped.
			final long rid = rid_latest;
			final Map<String, Object> resultMap = ServerProxy.queryUserMsg(1, rid, 50);
			if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// For example, a load-more started with cursor 987 may finish after a
						// resume and a new page have moved the cursor to 1200. Since 987 differs
						// from 1200, it is dropped. Results for cursor 0 are never dropped.
						if (rid != 0 && rid != rid_latest) {
							return;
						}
						tmpList.clear();
						// An empty map means no response, so the reload layout and a timeout toast
						// are shown.
						if(resultMap.isEmpty()){
							handler.sendMessage(handler.obtainMessage(3));
							Toast.makeText(getActivity(), "服务器响应超时了", Toast.LENGTH_SHORT).show();
						}else{
							resultCode = resultMap.get("code").toString();
							if("0".equals(resultCode)){
								try { //列队明细								
								// A JSONException stops the loop. Rows parsed before it remain in
								// tmpList and are still appended below, and the unread count is
								// not posted.
								JSONObject JsonObject = (JSONObject)resultMap.get("data");
								JSONArray queueArray = JsonObject.getJSONArray("messageList"); 
								for(int i=0;i<queueArray.length();i++){
									JSONObject queueObject = queueArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", queueObject.get("id"));
									map.put("createTime", queueObject.get("createTime"));
									map.put("type", queueObject.get("type"));
									map.put("content", queueObject.get("content"));
									map.put("title", queueObject.get("title"));
									map.put("attr", queueObject.get("attr"));
									map.put("url", queueObject.get("url"));
									map.put("image", queueObject.get("image"));
									map.put("read", queueObject.get("read"));
									tmpList.add(map);
								}
								// Read after all rows, so a failure inside the loop also skips the
								// unread-count event.
								int unRead = JsonObject.getInt("unRead");
								//同步消息未读数
								EventBus.getDefault().post(new Event.Notice(Event.Notice.TYPE_SYSTEM, unRead));
								}catch (JSONException e) {							
									e.printStackTrace();
								}
									// tmpList holds only this page, as it was cleared before
									// parsing. It is cleared again when the handler gets message 0.
									// The rows are appended to mList straight away so the
									// adapter sees them before notifyDataSetChanged.
									Iterator iter = tmpList.iterator();
									// A cursor of 0 means a fresh load from onResume or first
									// entry. In that case the old rows are dropped, so resuming
									// the screen does not stack a second copy of the first page.
									if(rid == 0){
										mList.clear();
									}
									while(iter.hasNext()){	
										mList.add((Map<String, Object>) iter.next());	
									}
								/*
								 * 判断返回结果是否为空，为空就说明没有
								 * 消息了，不为空时需要更新数据了 
								 */
								if(!mList.isEmpty()){
								// The cursor becomes the last id in the whole list. After an empty
								// later page it is recomputed to the same value, and message 0 is
								// still sent.
								rid_latest = Long.parseLong(mList.get(mList.size()-1).get("id").toString());
								System.out.println("rid_latest : " + rid_latest);
								handler.sendMessage(handler.obtainMessage(0));
								}else{
									handler.sendMessage(handler.obtainMessage(2));
								}
								// sendMessage only queues the message, so the handler's clear has
								// not run yet and tmpList still holds this page. On a first load
								// with no rows the cursor stays 0, so only the empty layout shows.
								if(tmpList.isEmpty()&&(rid_latest!=0)){
								com.zenbeno.util.T.showShort(getActivity(), "没有更多数据了");								
								}
							}else{
								// An invalid session asks for login again and leaves the layouts
								// unchanged; other codes show the reload layout and the server
								// message.
								if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
									showRelogin();
								}else{
									handler.sendMessage(handler.obtainMessage(3));
									resultMessage = resultMap.get("message").toString();
									Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}
	}
}
