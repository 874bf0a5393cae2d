/*
 * Shows a paged list of notice messages fetched from the server on a background thread and drawn
 * with a view-holder adapter. Each fetch runs MyThread, which calls
 * ServerProxy.queryNoticeActivity with the id of the last shown row as a cursor. It then moves to
 * the UI thread to parse the JSON into maps in tmpList, append them to mList and post a message to
 * handler, which switches between the list, empty and reload layouts. The loading flag lets only
 * one fetch run at a time, and each resume resets the cursor to zero so the first page replaces
 * the list. Clicking a row that has a url opens a detail screen, marks the row read locally and
 * reports it through MsgCenterModel.readMessage.
 */
package com.android.jalnoren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.zenbeno.util.T;
import com.squareup.picasso.Picasso;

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

public class NoticePersonalFragment extends FmBase {
	/**
	 * Rows shown by the adapter, each a map keyed by id, createTime, type, content, title, attr,
	 * url, image and read; only touched on the UI thread.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Staging buffer for the page just parsed; its rows are copied into mList, and the buffer is
	 * emptied when handler receives message 0.
	 */
	private List<Map<String, Object>> tmpList;
	private ItemAdapter mAdapter;
	private ListView mListView;
	public View view;
	private SimpleDateFormat format_header ;
	private RelativeLayout btn_more;
	private MyThread mThread;
	private View loadMoreView;
	private TextView loadMoreText;
	private ProgressBar progressBar;
	private OnionProgressDialog pd;
	/**
	 * True until the first page with rows arrives, when handler attaches the adapter to the list
	 * view.
	 */
	private boolean firstTime;
	/**
	 * Written by the worker thread, then read in the UI runnable; an empty map is treated as no
	 * server response.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;
	/**
	 * Paging cursor holding the id of the last row in mList, sent to the server; 0 asks for the
	 * first page and makes the merge step clear mList first.
	 */
	private long rid_latest;
	/**
	 * Set on the UI thread, but cleared on the worker thread when the fragment is detached, hence
	 * volatile.
	 */
	private volatile boolean loading;
	private AgeraPoolManager mAgeraPool;
	private LinearLayout layout_loading;
	private LinearLayout layout_reload;
	private RelativeLayout layout_no_data;

	/**
	 * No-op observer, so the readMessage observable can be registered in the pool while its result
	 * is ignored.
	 */
	private Updatable upNone = new Updatable() {
		@Override
		public void update() {
		}
	};
	class MyThread implements Runnable {
		@Override
		public void run() {
			// Blocking call on the worker thread, asking for up to 50 rows after rid_latest.
			resultMap = ServerProxy.queryNoticeActivity(1, rid_latest, 50);

			// With no activity there is no UI to update, so only loading is cleared so that a
			// later fetch can start.
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared before the result is handled so the reload and more buttons can
						// start a new fetch.
						loading = false;
						if (resultMap.isEmpty()) {
							handler.sendMessage(handler.obtainMessage(3));
							Toast.makeText(getActivity(),
									"服务器响应超时了", Toast.LENGTH_SHORT).show();
						} else {
							// Code "0" means success; an invalid session leads to relogin; any
							// other code shows the reload layout and the server's message.
							resultCode = resultMap.get("code").toString();
							if ("0".equals(resultCode)) {
								try {
									JSONObject jsonObject = (JSONObject) resultMap
											.get("data");
									JSONArray queueArray = (JSONArray) jsonObject
											.get("messageList");
									for (int i = 0; i < queueArray.length(); i++) {
										JSONObject queueObject = queueArray
												.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", queueObject.get("id"));
										map.put("createTime",
												queueObject.get("createTime"));
										map.put("type", queueObject.get("type"));
										map.put("content",
												queueObject.get("content"));
										map.put("title",queueObject.get("title"));
										map.put("attr", queueObject.opt("attr"));
										map.put("url",queueObject.get("url"));
										map.put("image",queueObject.get("image"));
										map.put("read",	queueObject.get("read"));
										// Overrides the attr put above so that a missing attr is
										// stored as an empty string rather than whatever opt
										// returned.
										if(queueObject.has("attr")){
											map.put("attr", queueObject.get("attr"));
										}else{
											map.put("attr","");
										}
										tmpList.add(map);
									}
									
									int unRead = jsonObject.getInt("unRead");
									EventBus.getDefault().post(new Event.Notice(2, unRead));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								Iterator i = tmpList.iterator();
								// A cursor of 0 means a refresh, so the old rows are dropped
								// before the new page is appended; otherwise the page extends the
								// list.
								if (rid_latest == 0) {
									mList.clear();
								}
								while (i.hasNext()) {
									mList.add((Map<String, Object>) i.next());
								}
								if (!mList.isEmpty()) {
									// For example, if the last row now has id 4521, rid_latest
									// becomes 4521 and the next more click asks for rows after it.
									rid_latest = Long.parseLong(mList
											.get(mList.size() - 1).get("id")
											.toString());
									System.out.println("rid_latest : "
											+ rid_latest);

									handler.sendMessage(handler
											.obtainMessage(0));
								} else {
									handler.sendMessage(handler
											.obtainMessage(2));
								}
								// A non-zero cursor with an empty page means the end was reached,
								// so a toast says there is no more data.
								if (tmpList.isEmpty() && rid_latest != 0) {
									T.showShort(getActivity(),"没有更多数据了");
								}
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(resultCode)) {
								 showRelogin();
							} else {
								handler.sendMessage(handler.obtainMessage(3));
								resultMessage = resultMap.get("message")
										.toString();
								Toast.makeText(getActivity(), resultMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			else
				loading = false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means new rows are ready, 2 means there is nothing to show, 3 means the
			// fetch failed and a reload is offered.
			if (msg.what == 0) {
				// 状态的修改
				tmpList.clear();
				if (layout_loading.getVisibility() == View.VISIBLE)
					layout_loading.setVisibility(View.GONE);

				progressBar.setVisibility(View.GONE);
				loadMoreText.setText("查看更多");
				if (firstTime) {
					// Attached only once, after the footer was added in onActivityCreated; later
					// pages only call notifyDataSetChanged.
					mListView.setAdapter(mAdapter);
					firstTime = false;
				}
				mAdapter.notifyDataSetChanged();
			}  else if(msg.what == 2){
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				layout_loading.setVisibility(View.GONE);
				layout_reload.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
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
			// The position serves as the id; rows carry no numeric id used here.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when the list offers no recycled view; recycled rows
				// reuse the holder stored in their tag.
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_notice_coupon, parent, false);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.text_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
				holder.text_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.text_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_click = (TextView)convertView.findViewById(R.id.tv_click);
				holder.ivNew=F.Find(convertView, R.id.ivNew);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map	<String, Object> item = mList.get(position);
			// createTime holds epoch milliseconds; it is parsed as a long and formatted with
			// format_header.
			String time_msg = format_header.format(new Date(Long.parseLong(item.get("createTime").toString())));
			String title = item.get("title").toString();
			String content = item.get("content").toString();
			String image = item.get("image").toString();
			String mUrl = item.get("url").toString();
			String read = item.get("read").toString();
			
			// 未读且有链接时显示"新"标记
			if(TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(read)||read.equals("1")){
				holder.ivNew.setVisibility(View.GONE);
			}else if(read.equals("0")){
				holder.ivNew.setVisibility(View.VISIBLE);
			}
			
			holder.text_msg_time.setText(time_msg);
		    	holder.text_title.setText(title);
		    	holder.text_desc.setText(content);
		    	
		    	// An empty image hides the picture, so a recycled row does not keep an older row's
		    	// image.
		    	if(image!=null && !"".equals(image)){
		    		holder.iv_pic.setVisibility(View.VISIBLE);
		    		Picasso.with(getActivity()).load(image).into(holder.iv_pic);
		    	}else{
		    		holder.iv_pic.setVisibility(View.GONE);
		    	}
		    	// The click hint appears only on rows with a url, the same rows the item click
		    	// opens.
		    	if(mUrl==null || "".equals(mUrl)){
		    		holder.tv_click.setVisibility(View.GONE);
		    	}else{
		    		holder.tv_click.setVisibility(View.VISIBLE);
		    	}
		    	
		    	
			return convertView;
		}
		 /**
		  * Caches a row's child views so getView avoids repeated findViewById calls.
		  */
		 private class ViewHolder {
	        	public ImageView iv_pic;
	        	public TextView text_msg_time;
	        	public TextView text_title;
	        	public TextView text_desc;
	        	public TextView tv_click;
	        	public View ivNew;
	        }
	   	 
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_notice;
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		this.view=view;
		layout_loading = (LinearLayout) view
				.findViewById(R.id.layout_loading);
		layout_reload = (LinearLayout) view
				.findViewById(R.id.layout_reload);
		layout_no_data = (RelativeLayout) view
				.findViewById(R.id.layout_no_data);
		
		mListView = (ListView) view.findViewById(R.id.listview);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Holds the readMessage subscriptions until onDestroyView clears them.
		mAgeraPool = new AgeraPoolManager();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the observables registered on item clicks when the views go away.
		mAgeraPool.clearObservables();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		format_header = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// Reload shows the loading layout and fetches again with the current cursor.
		layout_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layout_reload.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				startLoading();
			}
		});
		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		// Footer row holding the more button; it is inflated without a parent because
		// addFooterView attaches it.
		loadMoreView = inflater.inflate(R.layout.load_more, null);
		btn_more = (RelativeLayout) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadMoreText);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progress);
		// Shows progress and fetches the next page; startLoading ignores the click while a fetch
		// is running, and handler message 0 restores the footer.
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressBar.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载中...");
				startLoading();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				String url = mList.get(arg2).get("url").toString();
				String title = mList.get(arg2).get("title").toString();
				String messageId = mList.get(arg2).get("id").toString();
			    // Only rows with a url open a detail screen; other clicks do nothing.
			    if(url!=null && !"".equals(url)){
			    	// Marks the row read locally first so the new badge disappears at once.
			    	mList.get(arg2).put("read", "1");
			    	mAdapter.notifyDataSetChanged();
			    	Intent intent =new Intent(getActivity(),NoticeActivityDetailActivity.class)
			    	.putExtra("url", url).putExtra("title", title).putExtra("from", "activity");
			    	startActivity(intent);
			    	mAgeraPool.addObservable(MsgCenterModel
							.getInstance().readMessage(messageId), upNone);

			    }
			}
		});
		// The lists are created here, so any fetch, which onResume starts after this, finds them
		// ready.
		mList = new ArrayList<Map<String, Object>>();
		tmpList = new ArrayList<Map<String, Object>>();
		
		mAdapter = new ItemAdapter();
		// The footer is added before handler first calls setAdapter, as ListView requires on older
		// platform versions.
		mListView.addFooterView(loadMoreView);
		rid_latest = 0;
		firstTime = true;
		// A single Runnable is reused for every fetch thread and shares the fragment's fields.
		mThread = new MyThread();
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume restarts from the first page, replacing what was shown.
		// Clicks and resumes start a thread only when no fetch is in flight, so fetches do not
		// overlap on resultMap and tmpList.
		if (!loading) {
			rid_latest = 0;
			startLoading();
		}
	}

	/**
	 * The check and set run on the UI thread, so two clicks cannot both start a thread.
	 */
	private void startLoading() {
		if (loading)
			return;
		loading = true;
		new Thread(mThread).start();
	}
	
}
