/*
 * Lists the user's group chat conversations from the Easemob SDK, newest activity first, adding
 * joined groups that have no messages yet. A tap opens the group chat, or, when the activity was
 * started with "from" set to "pk", asks the server for the remaining PK chances and opens
 * PkPrepareActivity. onResume rebuilds the adapter and reloads the list on every visit, and
 * pull-to-refresh reloads it after a one-second wait. When the app's chat-login flag is set but
 * the SDK is not logged in, loading starts loginToHX, whose success callback loads groups and
 * conversations and refreshes the list again.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.activity.ChatActivity;
import com.jalnoren.mychat.activity.GroupPickContactsActivity;
import com.jalnoren.mychat.adapter.GroupChatAdapter;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.MyListView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class GroupChatActivity extends BaseActivity {

	/**
	 * Set on every resume and cleared on destroy, so it is null once this activity is gone.
	 */
	public static GroupChatActivity activityInstance = null;
	
	private GroupChatAdapter adapter;
	private MyListView listView;
	private List<EMConversation> groupConversationList = new ArrayList<EMConversation>();
	private String resultCode;
	private String resultMessage;
	private RelativeLayout layout_no_data;
	private Button btn_create_group;
	/**
	 * The "from" extra; the value "pk" hides group creation and turns a tap into a PK check.
	 */
	private String isFrom = "";
	private Map<String, Object> map = new HashMap<String, Object>();
	private TextView group_title;
	private OwnerDao ownerDao;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.group_chat);
		isFrom = getIntent().getStringExtra("from");

		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);

		listView = (MyListView) findViewById(R.id.list);
		group_title = (TextView) findViewById(R.id.group_title);
		btn_create_group = (Button) findViewById(R.id.btn_create_group);
		btn_create_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GroupChatActivity.this, "LM-5-2-1");
				startActivity(new Intent(GroupChatActivity.this,
						GroupPickContactsActivity.class));
			}
		});

		if ("pk".equals(isFrom)) {
			group_title.setText("选择群组");
			btn_create_group.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {

		
		activityInstance = GroupChatActivity.this;
		ownerDao = OwnerDao.getInstance();


		// A new adapter is built on each resume around the same list, which refresh then fills in
		// place.
		adapter = new GroupChatAdapter(GroupChatActivity.this, 1,
				groupConversationList);
		listView.setAdapter(adapter);

		refresh();

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				System.out.println("refresh!!!");
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Waits one second, then reloads and calls notifyDataSetChanged
							// in onPostExecute on the UI
							// thread.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadData();
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

				}.execute();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(GroupChatActivity.this, "LM-5-2-2");
				// The tapped row is read from the adapter at position - 1; the conversation's user
				// name is the group id passed on to the next screen.
				EMConversation conversation = adapter
						.getItem(position - 1);
				String username = conversation.getUserName();
				// 进入聊天页面
				if ("pk".equals(isFrom)) {
					checkPkOpts(username);
				} else {
					Intent intent = new Intent(GroupChatActivity.this,
							ChatActivity.class);
					// it's group chat
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", username);
					startActivity(intent);
				}
			}
		});
		// super.onResume is called last, after the list is loaded and its listeners are set.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	/**
	 * Differs from loadData only in notifying the adapter itself; pull-to-refresh uses loadData
	 * and notifies afterwards.
	 */
	public void refresh() {
		// 获取所有conversations

		groupConversationList.clear();
		groupConversationList.addAll(loadConversationsWithRecentChat());

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (groupConversationList.isEmpty()) {
			layout_no_data.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			layout_no_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void loadData() {
		groupConversationList.clear();
		groupConversationList.addAll(loadConversationsWithRecentChat());

		if (groupConversationList.isEmpty()) {
			layout_no_data.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			layout_no_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Queries the server on a new thread and handles the reply on the UI thread; on code "0" the
	 * "data" value is parsed as the number of remaining chances and sent as "times" with the group
	 * id.
	 */
	public void checkPkOpts(final String username) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				map = ServerProxy.queryPkOpts();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {

								int restTimes = Integer.parseInt(map.get("data")
										.toString());
								// 进入PK准备页面
								Intent intent = new Intent(
										GroupChatActivity.this,
										PkPrepareActivity.class);
								intent.putExtra("from", "groupPK");
								intent.putExtra("chatType", 2);
								intent.putExtra("groupId", username);
								intent.putExtra("times", restTimes);
								startActivity(intent);

							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, 2000).show();
							}

						}
					}
				});
			}
		}).start();
	}

	/**
	 * Logs in to the chat server asynchronously with the stored Easemob credentials. On success it
	 * stores them, sets the logged-in flag, records the user id in OwnerDao when that is empty,
	 * and loads groups and conversations. If loading throws, it logs out, clears the flag and
	 * returns without refreshing. onError is empty, so a failed login leaves the list as it was.
	 */
	private void loginToHX() {
		final String hxId = AlaApplication.getInstance().getEasemobId();
		final String hxPsw = AlaApplication.getInstance().getEasemobPsw();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(hxId, hxPsw, new EMCallBack() {

			@Override
			public void onSuccess() {
				System.out.println("环信登录成功！！！");

				AlaApplication.getInstance().setHxId(hxId);
				AlaApplication.getInstance().setPassword(hxPsw);
				AlaApplication.getInstance().setIsHxLogined(true);

				if (ownerDao == null) {
					ownerDao = OwnerDao.getInstance();
				}

				// 记录用户ID
				if ("".equals(ownerDao.getUserId()))
					ownerDao.setUserId(AlaApplication.getInstance()
							.getUserId_2());

				// 加载所有本地群组和会话
				try {
					EMGroupManager.getInstance().loadAllGroups();

					EMChatManager.getInstance().loadAllConversations();

				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败则注销
					AlaApplication.getInstance().logout(null);
					AlaApplication.getInstance().setIsHxLogined(false);
					return;
				}

				// This reload fills the list that came back empty while login was still in
				// progress; it touches views, so it runs on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * 获取所有群组会话
	 * 
	 * @return 按最后一条消息时间排序的群组会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();

		// With the app's chat-login flag unset the result is an empty list, which shows the empty
		// panel.
		if (AlaApplication.getInstance().getIsHxLogined()) {
			// 获取所有会话，包括陌生人
			Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
			// 未登录时先登陆聊天服务器
			if (EMChat.getInstance().isLoggedIn()) {
				conversations = EMChatManager.getInstance()
						.getAllConversations();
			} else {
				loginToHX();
			}

			// 过滤掉messages size为0的conversation
			if (conversations != null) {
				for (EMConversation conversation : conversations.values()) {

					// Only group conversations with at least one message are kept here.
					if (conversation.isGroup()) {

						if (conversation.getAllMessages().size() != 0) {

							System.out.println("conversation group name is : "+conversation.getUserName());

							list.add(conversation);
						}
					}
				}

				// 补上没有聊天记录的群组
				boolean isGroupExist = false;
				// Each known group without a listed conversation gets an empty one keyed by its
				// group id; e.g. groups A and B with a conversation only for A adds one for B.
				// isGroupExist is reset after each group.
				for (EMGroup group : EMGroupManager.getInstance()
						.getAllGroups()) {

					System.out.println("groupName is : " + group.getGroupName());

					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getUserName()
								.equals(group.getGroupId())) {
							isGroupExist = true;
							break;
						}
					}

					if (!isGroupExist) {

						EMConversation mGroupConversation = new EMConversation(
								group.getGroupId(), true);
						list.add(mGroupConversation);
					}

					isGroupExist = false;

				}
				// Sorting happens after the empty conversations are added, so they join the tail
				// with the others that have no last message.
				sortConversationByLastChatTime(list);

			}
		}

		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Newest last message comes first. Conversations with no last message come last.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				// Sorts by descending message time: con1 at 100 and con2 at 200 returns 1, so con2
				// sorts first.
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage != null && con1LastMessage != null) {

					if (con2LastMessage.getMsgTime() == con1LastMessage
							.getMsgTime()) {
						return 0;
					} else if (con2LastMessage.getMsgTime() > con1LastMessage
							.getMsgTime()) {
						return 1;
					} else {
						return -1;
					}
				}
				if (con1LastMessage == null && con2LastMessage == null) {
					return 0;
				}
				return con1LastMessage == null ? 1 : -1;
			}

		});
	}

}
