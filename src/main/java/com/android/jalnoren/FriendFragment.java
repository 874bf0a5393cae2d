/*
 * Shows the user's contacts with a search box, an invite button and tap-to-chat. onActivityCreated
 * fills the list from the application's cached contacts, sets up the adapter and listeners, then
 * calls processContactsAndGroups. That method fetches partners from the server on a background
 * thread, writes them into the application cache and posts message 1. The main-thread handler then
 * reloads the list from that cache, switches between the loading, empty and list views, and
 * refreshes the adapter. initViews must run before onActivityCreated, because every view lookup
 * goes through the root view it stores.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnoren.base.FmBase;
import com.jalnoren.mychat.adapter.OnionContactAdapter;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.util.F;
import com.tencent.TIMConversationType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends FmBase {

	public View view;
	private LinearLayout rootViewForWindow;
	private LinearLayout layout_loading;
	private ListView listView;
	private RelativeLayout layout_search, layout_no_data;
	private List<ImContactBean> contactList;
	private View btnInvite;
	private String resultMessage, resultCode;
	/**
	 * Holds server contacts keyed by user id and is never cleared, so entries from earlier fetches
	 * stay and are written back to the cache with the new ones.
	 */
	private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();
	/**
	 * The server reply, read through its "code", "data" and "message" keys.
	 */
	private Map<String, Object> partnerMap = new HashMap<String, Object>();
	private OnionContactAdapter adapter;
	EditText query;
	ImageButton clearSearch;
	/**
	 * Is true while the query box has text; the handler uses it to decide whether to reapply the
	 * filter after a reload.
	 */
	private boolean isSearching;

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		view = v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friend_2_5;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		layout_search = (RelativeLayout) view.findViewById(R.id.layout_search);
		layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
		layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		btnInvite = F.Find(view, R.id.btn_invite);
		listView = (ListView) view.findViewById(R.id.list);
		// The same list object is handed to the adapter below, and getContactList refills it in
		// place rather than replacing it.
		contactList = new ArrayList<ImContactBean>();

		// 已注册用户先从缓存加载联系人
		if (!AlaApplication.STATE_NOT_REGISTER.equals(AlaApplication.getInstance().getUserStatus())) {
			getContactList();
		}

		//搜索框  
		query = (EditText) view.findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) view.findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MobclickAgent.onEvent(getActivity(), "LM-5-1-1");
				System.out.println("query onTextChanged");
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					isSearching = true;
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					isSearching = false;
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which also resets
				// the filter and hides this button.
				query.getText().clear();
				isSearching = false;
			}
		});
		
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ShareActivity.class));
			}
		});

		// The first visibility state depends only on what came from the cache.
		if (contactList.isEmpty()) {
			layout_no_data.setVisibility(View.VISIBLE);
			layout_search.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			layout_no_data.setVisibility(View.GONE);
			layout_search.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}

		// 设置adapter
		adapter = new OnionContactAdapter(getActivity(), R.layout.row_onion_contact, contactList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MobclickAgent.onEvent(getActivity(), "LM-5-1-2");
				ImContactBean user = contactList.get(position);
				TxChatActivity.navToChat(getActivity(), user.getUserId(), TIMConversationType.C2C);
				AlaApplication.chat_from = 1;
			}
		});

		// Each call of onActivityCreated starts a new server refresh.
		processContactsAndGroups();
	}

	/**
	 * 获得联系人列表，过滤掉昵称为空的联系人并排序
	 */
	private void getContactList() {
		// Rebuilds the list from the cached map, whose iteration order is arbitrary, so the sort
		// below fixes the display order.
		contactList.clear();
		Map<String, ImContactBean> users = new HashMap<String, ImContactBean>();
		users = AlaApplication.getInstance().getContactList();
		if (users != null && !users.isEmpty()) {
			Iterator<Map.Entry<String, ImContactBean>> iterator = users.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, ImContactBean> entry = iterator.next();
				contactList.add(entry.getValue());
			}
			// 去除昵称为空的成员
			for (int p = 0; p < contactList.size(); p++) {
				if (contactList.get(p) != null) {
					if (contactList.get(p).getNick() == null || "".equals(contactList.get(p).getNick().trim())) {
						// Stepping p back keeps the index on the element that moved into this
						// slot; for [A, blank, B], removing index 1 lets B be checked next. Null
						// entries are kept.
						contactList.remove(p--);
					} else {
						System.out.println("nick is:" + contactList.get(p).getNick());
					}
				}
			}

			// 排序(先比较relation,然后比较isInvest)
			Collections.sort(contactList, new Comparator<ImContactBean>() {
				@Override
				public int compare(ImContactBean user1, ImContactBean user2) {
					// A null relation sorts after a numeric one, and two nulls are equal.
					if (user1.getRelation() == null || user2.getRelation() == null) {
						return user1.getRelation() == null ? (user2.getRelation() == null ? 0 : 1) : -1;
					}
					// Relations sort ascending as integers, and on a tie the higher isInvest comes
					// first: relation 1 with invest 1, then relation 1 with invest 0, then
					// relation 2.
					int rela1 = Integer.parseInt(user1.getRelation());
					int rela2 = Integer.parseInt(user2.getRelation());
					if (rela1 < rela2) {
						return -1;
					}
					if (rela1 == rela2) {
						int isInvest1 = user1.getIsInvest();
						int isInvest2 = user2.getIsInvest();
						if (isInvest1 > isInvest2) {
							return -1;
						}
						if (isInvest1 == isInvest2) {
							return 0;
						}
						return 1;
					}
					return 1;
				}
			});
		}
	}

	public void processContactsAndGroups() {

		// The spinner shows only when there is nothing cached to display during the fetch.
		if (contactList.isEmpty()) {
			layout_loading.setVisibility(View.VISIBLE);
			layout_no_data.setVisibility(View.GONE);
		} else {
			layout_loading.setVisibility(View.GONE);
			layout_no_data.setVisibility(View.GONE);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Runs off the main thread because it is a network call.
				partnerMap = ServerProxy.queryPartner(-1L);

				if (!partnerMap.isEmpty()) {
					resultCode = partnerMap.get("code").toString();
					if ("0".equals(resultCode)) {
						try {
							JSONArray queueArray = (JSONArray) partnerMap.get("data");
							for (int i = 0; i < queueArray.length(); i++) {
								JSONObject queueObject = queueArray.getJSONObject(i);
								ImContactBean user = new ImContactBean();
								// get and getInt throw JSONException when a key is missing; that
								// leaves the loop, and neither the cache update nor the message
								// happens.
								user.setUserId(queueObject.get("uId").toString());
								user.setUsername(queueObject.get("emId").toString());
								user.setNick(queueObject.get("nn").toString());
								user.setNickName(queueObject.get("nn").toString());
								user.setFirstChar(queueObject.get("nfc").toString());
								user.setAvatar(queueObject.get("thumb").toString());
								user.setSignature(queueObject.get("sign").toString());
								user.setFollowersCount(queueObject.get("fc").toString());
								user.setRelation(queueObject.get("rela").toString());
								user.setTrueName(queueObject.get("un").toString());
								user.setTitle(queueObject.get("title").toString());
								user.setSex(queueObject.getInt("sex"));
								user.setIsInvest(queueObject.getInt("invest"));

								setUserHearder(queueObject.get("emId").toString(), user);

								// Keying by uId means a repeated id replaces its earlier entry.
								mUserList.put(queueObject.get("uId").toString(), user);
							}
							// The cache is written before the message is posted, so the handler's
							// getContactList reads the new data.
							AlaApplication.getInstance().setContactList(mUserList);
							handler.sendMessage(handler.obtainMessage(1));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
						// getActivity returns null once the fragment is detached; the relogin
						// prompt has to run on the UI thread.
						final android.app.Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showRelogin();
								}
							});
						}
					} else {
						// Any other non-zero code is only logged.
						resultMessage = partnerMap.get("message").toString();
						System.out.println("Loadwork processContactsAndGroups()----> " + resultMessage);
					}
				}
			}
		}).start();
	}

	/**
	 * Sets the index letter from the nick, or from the name if the nick is empty.
	 * "item_new_friends" gets "", a leading digit gives "#", and otherwise the first pinyin letter
	 * is upper-cased. For example a nick starting with "b" yields "B", "9Lives" yields "#", and
	 * any letter outside a–z becomes "#".
	 */
	protected void setUserHearder(String username, ImContactBean user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getName();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
	 * runs there and not on the fetch thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getContactList();
				if (contactList.isEmpty()) {
					layout_loading.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
					layout_search.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				} else {
					layout_loading.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.GONE);
					layout_search.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
				// 刷新界面
				if (!isSearching) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					adapter.getFilter().filter(query.getText());
				}
				break;
			}
		};
	};
}
