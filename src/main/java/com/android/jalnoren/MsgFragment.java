/*
 * Shows the signed-in user's one-to-one chat conversations, newest first, opens a chat on tap and
 * deletes a conversation from a long-press menu. When the user status is not the not-registered
 * state, setup starts a background fetch of partner contacts, which are published to the
 * application, and loads conversations from the chat SDK. If the SDK is not logged in, it logs in
 * and, on success, posts refresh to the UI thread. refresh reloads the list, switches between the
 * list and the empty panel, and queries the server in the background for conversation partners
 * missing from the local contact table. The adapter displays conversationList itself, so that list
 * is cleared and refilled in place and then the adapter is notified.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnoren.mychat.activity.ChatActivity;
import com.jalnoren.mychat.adapter.ChatAllHistoryAdapter;
import com.jalnoren.mychat.db.NoticeDao;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.db.UserDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.service.LoadDataService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.model.bean.ImContactBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment extends Fragment {

    private LinearLayout rootViewForWindow;
    public View view;
    private ListView listView;
    private ChatAllHistoryAdapter adapter;

    /**
     * Partner contacts keyed by their "uId" value, filled on a worker thread by
     * processContactsAndGroups; a repeated id overwrites the earlier entry.
     */
    private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();
    private UserDao userDao;
    private OwnerDao ownerDao;
    private NoticeDao noticeDao;
    /**
     * This same instance is handed to the adapter, so it is never replaced, only cleared and
     * refilled.
     */
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();
    private List<ImContactBean> strangerList;
    /**
     * Chat user names of conversation partners absent from the local contact table; being a set, a
     * name seen in several loads is kept once.
     */
    private Set<String> strangerSet;
    
    /**
     * Rows parsed from the stranger query, each holding userId, thumbAvatar and nickname.
     */
    private List<Map<String, Object>> userInfoList;
    
    private String partnerMessage;
    private String partnerCode;
    private Map<String, Object> partnerMap = new HashMap<String, Object>();
    // 查询陌生人信息
    private String userInfoMessage;
    private String userInfoCode;
    private Map<String, Object> userInfoMap = new HashMap<String, Object>();
    // 加载动画
 	private LinearLayout layout_loading;
 	private RelativeLayout layout_no_data;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	view = inflater.inflate(R.layout.fragment_msg_2_5, container, false);
        rootViewForWindow = (LinearLayout) view.findViewById(R.id.id_myfriendsfragment_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        userDao = new UserDao(getActivity());
		ownerDao = OwnerDao.getInstance();
        noticeDao = new NoticeDao(getActivity());
        
        strangerList = new ArrayList<ImContactBean>();
        strangerSet = new HashSet<String>();
        
        userInfoList = new ArrayList<Map<String, Object>>();

    	// getView() returns the view inflated in onCreateView, so this is the same tree as view.
    	layout_loading = (LinearLayout) getView().findViewById(R.id.layout_loading);
    	layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        
        // Users in the not-registered state skip both the partner fetch and the conversation load,
        // so their list stays empty.
        if (!AlaApplication.STATE_NOT_REGISTER.equals(AlaApplication.getInstance().getUserStatus())) {
            // 获取合作人
	        processContactsAndGroups();
	        
	        conversationList.clear();
	        // If the chat SDK is not logged in, this yields an empty list and starts a login whose
	        // success calls refresh.
	        conversationList.addAll(loadConversationsWithRecentChat());
        }
        listView = (ListView) getView().findViewById(R.id.list);
        if (conversationList.isEmpty()) {
        	layout_loading.setVisibility(View.GONE);
        	layout_no_data.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.GONE);
        } else {
        	layout_loading.setVisibility(View.GONE);
        	layout_no_data.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
        }
        // For not-registered users the list was empty and got hidden above; here it is made
        // visible again while the no-data panel stays shown.
        if (AlaApplication.STATE_NOT_REGISTER.equals(AlaApplication.getInstance().getUserStatus())) {
        	layout_loading.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
        }
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        // 设置adapter
        listView.setAdapter(adapter);
        getResources().getString(R.string.Cant_chat_with_yourself);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                EMConversation conversation = adapter.getItem(position);
                String username = conversation.getUserName();
                // Rows without a user name do nothing and record no analytics event.
                if (username == null || "".equals(username))
                	return;

                MobclickAgent.onEvent(getActivity(), "XX-5");
                
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Group rows pass chatType 2 plus groupId; single chats pass only userId.
                if (conversation.isGroup()) {
                	intent.putExtra("chatType", 2);
                	intent.putExtra("groupId", username);
				} else {
					// it's single chat
					intent.putExtra("userId", username);
				}
                startActivity(intent);
            }

        });
        
        // A long press then shows the delete menu inflated in onCreateContextMenu.
        registerForContextMenu(listView);

    }
    
    /**
     * 创建上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	System.out.println("MsgFragment onResume---------");
    	// Only redraws the current rows; nothing is reloaded from the SDK here.
    	adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.delete_message) {
        	// The menu info position indexes the adapter row that was long-pressed.
        	EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
            // 删除此会话
            EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
            // Removing from the adapter as well as the SDK makes the row disappear without a
            // reload.
            adapter.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();
            
        	result = true;
        } else {
        	result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * 获取消息
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Unless the application flag says the chat login happened, an empty list is returned.
        if (AlaApplication.getInstance().getIsHxLogined()) {
        	// Starts empty, so when the SDK is not logged in the filter loop below has nothing to
        	// add.
        	Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
        	if (EMChat.getInstance().isLoggedIn()) {
        		// Groups are fetched on a separate thread; nothing in this method waits for or
        		// reads the result.
        		new Thread(new Runnable() {
        		    public void run() {
        		        try {
        		            EMGroupManager.getInstance().getGroupsFromServer();
        		        } catch (EaseMobException e) {
        		            e.printStackTrace();
        		        }
        		    }
        		}).start();
        		conversations = EMChatManager.getInstance().getAllConversations();
        	} else {
        		// Login is asynchronous, so conversations stays empty for this call; the success
        		// callback reloads through refresh.
        		loginToHX();
        	}
            
            if (userDao == null)
            	userDao = new UserDao(getActivity());
            // Local contacts decide which conversation partners count as strangers.
            Map<String, ImContactBean> userList = userDao.getContactList();
            List<ImContactBean> users = new ArrayList<ImContactBean>(userList.values());
            List<String> userNames = new ArrayList<String>();
            for (int i = 0; i < users.size(); i++) {
            	userNames.add(users.get(i).getUsername());
            }
        	
        	if (conversations != null) {
        	    // 过滤掉群聊和messages size为0的conversation
                for (EMConversation conversation : conversations.values()) {
                    // Group chats and conversations with no messages are excluded from the list
                    // and from stranger detection.
                    if (!conversation.isGroup() && conversation.getAllMessages().size() != 0) {
                    	list.add(conversation);
                    	if (!userNames.contains(conversation.getUserName())) {
                    		strangerSet.add(conversation.getUserName());
                    	}
                    }
                }
                
                System.out.println("strangerSet is:" + strangerSet.toString());
            
            	// 排序
    	        sortConversationByLastChatTime(list);
        	}
        }
        return list;
    }
    
    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        try {
			// Orders newest first: when con2 is newer the comparator returns 1, so con2 goes
			// ahead. Example: con1 at 100, con2 at 200 gives 1 and con2 comes first; a
			// conversation with no last message counts as time 0 and sinks to the end.
			Collections.sort(conversationList, new Comparator<EMConversation>() {
			    @Override
			    public int compare(final EMConversation con1, final EMConversation con2) {
			
			        long mTime1 = 0;
			        long mTime2 = 0;
			        EMMessage con1LastMessage = con1.getLastMessage();
			        if (con1LastMessage != null) {
			        	mTime1 = con1LastMessage.getMsgTime();
			        }
			        EMMessage con2LastMessage = con2.getLastMessage();
			        if (con2LastMessage != null) {
			        	mTime2 = con2LastMessage.getMsgTime();
			        }
			        if (mTime2 == mTime1) {
			        	return 0;
			        }
			        return mTime2 > mTime1 ? 1 : -1;
			    }
			});
		} catch (IllegalArgumentException | SQLiteDiskIOException e) {

		}
    }
    
    /**
     * 重新登录环信环境
     */
    private void loginToHX() {
        // Credentials are read from the application, not from this fragment.
        final String hxId =  AlaApplication.getInstance().getEasemobId();
        final String hxPsw = AlaApplication.getInstance().getEasemobPsw();
        EMChatManager.getInstance().login(hxId, hxPsw, new EMCallBack() {

            @Override
            public void onSuccess() {
            	System.out.println("环信登录成功！！！");
                // ** 登录成功后，加载所有本地群和会话
            	AlaApplication.getInstance().setHxId(hxId);
            	AlaApplication.getInstance().setPassword(hxPsw);
            	
            	AlaApplication.getInstance().setIsHxLogined(true);
            	
        		if (ownerDao == null)
        			ownerDao = OwnerDao.getInstance();
        		// The owner id is filled from the application only when it is the empty string.
        		if ("".equals(ownerDao.getUserId())) {
        			ownerDao.setUserId(AlaApplication.getInstance().getUserId_2());
        		}
        		
                // If loading groups or conversations throws, the app logs out, clears the login
                // flag and skips the refresh.
                try {
                	EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    //** 加载群或会话失败，退出登录
                    AlaApplication.getInstance().logout(null);
                    AlaApplication.getInstance().setIsHxLogined(false);
                    return;
                }
                
                final FragmentActivity activity = getActivity();
                // isAdded is checked before posting and again inside the runnable, because the
                // fragment can detach between the two.
                if (MsgFragment.this.isAdded() && activity != null) {
                	activity.runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			if (MsgFragment.this.isAdded()) {
                				MsgFragment.this.refresh();
                			}
                		}
                	});
                }
            }

            // Progress and errors are ignored, so a failed login leaves the list empty until the
            // next load.
            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
    
    public void refresh() {
		// If the SDK is still not logged in, this load starts another login attempt.
		conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        layout_loading.setVisibility(View.GONE);
        if (conversationList.isEmpty()) {
        	if (layout_no_data != null && listView != null) {
	        	layout_no_data.setVisibility(View.VISIBLE);
	        	listView.setVisibility(View.GONE);
        	}
        } else {
        	if (layout_no_data != null && listView != null) {
	        	layout_no_data.setVisibility(View.GONE);
	        	listView.setVisibility(View.VISIBLE);
        	}
        }
        // adapter is null when refresh runs before onActivityCreated has built it.
        if (adapter != null)
        	adapter.notifyDataSetChanged();

        // 陌生人的环信用户名去掉前三个字符即为用户id
        if (!strangerSet.isEmpty()) {
        	// Each stranger name must be longer than three characters and end in digits; otherwise
        	// substring or parseLong throws. Example: "abc1024" gives id 1024.
        	int indexMsg = 0;
        	Long groupMemberIds[] = new Long[strangerSet.size()];
        	for (String temp : strangerSet) {
        		String idStr = temp.substring(3);
        		groupMemberIds[indexMsg] = Long.parseLong(idStr);
        		indexMsg = indexMsg + 1;
        	}
        	// The whole stranger set, including names seen in earlier loads, is queried on every
        	// refresh that finds any.
        	queryUsersInfo(groupMemberIds);
        } 
	}
    
    /**
     * 查询陌生人信息
     */
    private void queryUsersInfo(final Long[] ids) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking server call on a worker thread; an empty result map is shown as a
				// server timeout.
				userInfoMap = ServerProxy.getUserInfo(18L, ids);
				// If the fragment has been detached, the result is dropped without any UI work.
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (userInfoMap.isEmpty()) {
							Toast.makeText(getActivity(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							// Code "0" means success, with "data" holding a JSONArray of user
							// rows.
							userInfoCode = userInfoMap.get("code").toString();
							if ("0".equals(userInfoCode)) {
								try {
									JSONArray array = (JSONArray) userInfoMap
											.get("data");
						
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("userId", object.get("userId"));
										map.put("thumbAvatar", object.get("thumbAvatar"));
										map.put("nickname", object.get("nickname"));
										userInfoList.add(map);
									}
								
									// The raw array is stored in the application as a JSON string,
									// then the list is redrawn.
									AlaApplication.getInstance().setStrangerList(array.toString());
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (AlaApplication.ERROR_INVALID_SESSION.equals(userInfoCode)) {
								// An invalid-session code opens the re-login dialog instead of
								// showing data.
								reLoginDialog();
							}
						}
					}
				});
			}
		}).start();
    }

    
	/**
	 * 获取全部合作人列表
	 */
    public void processContactsAndGroups() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; an empty result map makes this method do nothing.
				partnerMap = ServerProxy.queryPartner(-1L);
				if (!partnerMap.isEmpty()) {
					partnerCode = partnerMap.get("code").toString();
					if ("0".equals(partnerCode)) {
						JSONArray queueArray;
						try {
							queueArray = (JSONArray) partnerMap.get("data");
							for (int i = 0; i < queueArray.length(); i++) {
								JSONObject queueObject = queueArray
										.getJSONObject(i);

								// 放入集合中
								ImContactBean user = new ImContactBean();

								// Each JSON key must be present: a missing one throws
								// JSONException, ending the loop before setContactList, so a
								// partial map is not published.
								user.setUserId(queueObject.get("uId").toString());
								user.setUsername(queueObject.get("emId").toString());
								user.setNick(queueObject.get("nn").toString());
								// The "nn" value fills both nick and nickName.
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

								// The index header is derived from the nick, or from the chat name
								// when the nick is empty.
								setUserHearder(queueObject.get("emId").toString(), user);

								mUserList.put(queueObject.get("uId").toString(), user);
							}
							// The map is published to the application only after every row parsed.
							AlaApplication.getInstance().setContactList(mUserList);
						} catch (JSONException e) {

							e.printStackTrace();
						}
					} else if (AlaApplication.ERROR_INVALID_SESSION.equals(partnerCode)) {
						// This runs on the worker thread, so the dialog is posted to the UI
						// thread, and only while the fragment is attached.
						final FragmentActivity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (MsgFragment.this.isAdded())
									reLoginDialog();
								
							}
						});
					} else {
						// Any other code is only logged.
						partnerMessage = partnerMap.get("message").toString();
						System.out.println("Loadwork processContactsAndGroups()----> "
								+ partnerMessage);
					}
				}
			}
    	}).start();
    }

    /**
     * Sets the index letter: "item_new_friends" gets "", a leading digit gets "#", otherwise the
     * first character's pinyin target is taken, first letter upper-cased, and anything outside a–z
     * becomes "#". Example: nick "9ice" gives "#". headerName must be non-empty or charAt(0)
     * throws.
     */
    protected void setUserHearder(String username, ImContactBean user) {
		String headerName;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
    
    /**
	 * 重新登录对话框
	 */
	private void reLoginDialog() {
		// The dialog cannot be dismissed by back or outside taps; confirming stops LoadDataService
		// and opens the login screen.
		NoticeDialog mDialog = new NoticeDialog(getActivity(), "用户数据过期，请重新登录",
				"返回登录", "", new NoticeDialog.OnCustomDialogListener() {

					@Override
					public void back(boolean isConfirm) {
						if (isConfirm) {
							getActivity()
									.stopService(
											new Intent(getActivity(),
													LoadDataService.class));
							LoginActivity26.navTothis(getActivity());
						}
					}
				}, false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// The width is set after show(); on a 1080 px wide display the dialog becomes 972 px.
		lp.width = (int) (display.getWidth() * 0.9);
		mDialog.getWindow().setAttributes(lp);
	}
}
