/*
 * Lets the user pick contacts, either to start a new chat or group (no "groupId" extra) or to add
 * people to an existing group (a "groupId" extra is given). Contacts come from the application's
 * contact map. They are filtered and sorted, then shown in a checkbox list whose
 * PickContactAdapter keeps the checked state per position in isCheckedArray. Each pick is also
 * added to mSelectList, which drives the avatar strip through GridViewAdapter. Users found with
 * SearchUserActivity come back through onActivityResult and are kept in both searchList and
 * mSelectList. save() then returns the new member IDs, opens the PK screen after a server query,
 * or calls createGroupChat; every path reads contactAdapter, which exists only once the list has
 * been built.
 */
package com.jalnoren.mychat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.adapter.ContactAdapter;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.PkPrepareActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.SearchUserActivity;
import com.android.jalnoren.SendRequestMsgDialog;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenbeno.model.bean.ImContactBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPickContactsActivity extends BaseActivity{
	private ListView listView;
	private String groupId;
	/**
	 * Usernames already in the group being edited. The list stays empty when creating a group.
	 * Those users are left out of the contact list, kept checked in the adapter, skipped by the
	 * member helpers and passed to the search screen.
	 */
	private List<String> exitingMembers;
	private OnionProgressDialog progressDialog;
	private EMGroup group;
	private PickContactAdapter contactAdapter;
	/**
	 * Read only by the adapter's check listener. When true, checking one row clears every other
	 * slot in isCheckedArray, giving single choice.
	 */
	private boolean isSignleChecked;
	//搜索相关
	private List<ImContactBean> searchList;
	/**
	 * Built from the extras of the last search result before it is added to searchList and
	 * mSelectList.
	 */
	private ImContactBean searchUser;
	/**
	 * Set to true in onCreate when no groupId extra is present. It is sent to the search screen,
	 * which is then not given the existing members.
	 */
	protected boolean isCreatingNewGroup;
	private GridView gridView;
	private GridViewAdapter mAdapter;
	/**
	 * Avatar cell width in dp, scaled by density. For example, at density 2.0 each column is 80
	 * px, and the strip gives each picked user (40 + 4) * 2 = 88 px.
	 */
	private int length = 40;
	private float density;
	/**
	 * The same list object is handed to GridViewAdapter, so each add or remove shows in the strip
	 * after notifyDataSetChanged.
	 */
	private List<ImContactBean> mSelectList;
	private OwnerDao ownerDao;
	private LinearLayout layout_scrollview;
	private TextView tv_title;
	private Button btn_confirm;
	/**
	 * The "from" extra. save() branches on "addmember", "help" and "pk"; any other value,
	 * including null, leads to a plain group invite.
	 */
	private String fromStr;
	private String textBodyStr;
	/**
	 * Loading dialog for the edit path. progressDialog covers group creation instead.
	 */
	private OnionProgressDialog pd;
	//点亮外围好友搜索框
	private LinearLayout layout_search;
	/**
	 * Reply from queryPkOpts. It is written on a worker thread and read afterwards inside
	 * runOnUiThread.
	 */
	private Map<String, Object> map=new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;
	/**
	 * Nick of the last user returned by search. createGroupChat passes it as "strangeName" when
	 * the single chosen user is not in the contact map.
	 */
	private String nickName = "";
	/**
	 * Binds the views, sizes the avatar strip and sets the strip's tap handler, then chooses a
	 * mode from the "groupId" extra. Create mode builds the list at once, while edit mode loads
	 * the group in the background, so contactAdapter stays null until that load finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		ownerDao = OwnerDao.getInstance();
		exitingMembers = new ArrayList<String>();
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		layout_scrollview = (LinearLayout) findViewById(R.id.layout_scrollview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		searchList = new ArrayList<ImContactBean>();
		mSelectList = new ArrayList<ImContactBean>();
		gridView = (GridView) findViewById(R.id.grid);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // For example, density 3.0 gives a column width of 120 px.
        int itemWidth = (int) (length * density);
        gridView.setColumnWidth(itemWidth);
        mAdapter = new GridViewAdapter(this, mSelectList);
        gridView.setAdapter(mAdapter);
        // Tapping an avatar deselects that person everywhere. The user is removed from searchList
        // and mSelectList, the strip and button label are refreshed, and the matching list row is
        // unchecked.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ImContactBean user = mSelectList.get(position);
				searchList.remove(user);
				mSelectList.remove(user);
				mAdapter.notifyDataSetChanged();
				// No picks hides the strip and shows the plain label; otherwise the count is
				// appended, e.g. three picks give "确定(3)".
				if(mSelectList.size()==0){
					layout_scrollview.setVisibility(View.GONE);
					btn_confirm.setText("确定");
				}else{
					layout_scrollview.setVisibility(View.VISIBLE);
					btn_confirm.setText("确定("+mSelectList.size()+")");
				}
				//点击删除就同时取消选中对应联系人
				int mIndext = contactAdapter.getList().indexOf(user);
				if(mIndext >=0){
					contactAdapter.isCheckedArray[mIndext] = false;
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
		// Opens search with request code 0, which onActivityResult checks. In edit mode the
		// existing members travel as List.toString() text, such as "[a, b]".
		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GroupPickContactsActivity.this, SearchUserActivity.class);
				intent.putExtra("isCreateNewGroup", isCreatingNewGroup);
				if(!isCreatingNewGroup){
					intent.putExtra("existMembers", exitingMembers.toString());
				}
				startActivityForResult(intent, 0); //启动Intent for result
			}
		});
		groupId = getIntent().getStringExtra("groupId");
		fromStr = getIntent().getStringExtra("from");
		if("help".equals(fromStr)){
			tv_title.setText("求助好友");
		}
		if (groupId == null) { //创建群组
			isCreatingNewGroup = true;
			initUserList();
		} else { //修改群组
			updateGroup();
		}
	}
	private void setTextBodyStr(String txt){
		textBodyStr = txt;
	}
	/**
	 * Handles only request 0 with result code 1. It builds an ImContactBean from the returned
	 * extras, with gender defaulting to 1 when absent. The bean is then added to both searchList
	 * and mSelectList unless it is already selected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0){
        	if(resultCode==1){
            	String avatar = data.getStringExtra("avatar");
            	String easemobId = data.getStringExtra("easemobId");
            	nickName = data.getStringExtra("nickName");
            	int gender = data.getIntExtra("gender", 1);
            	searchUser = new ImContactBean();
            	if(avatar != null){
            		searchUser.setAvatar(avatar);
            	}
            	if(easemobId != null){
            		searchUser.setEasemobId(easemobId);
            	}
            	// The nick serves as both nick and username for a searched user, so getMembersNick
            	// can list it by that text.
            	if(nickName != null){
            		searchUser.setNick(nickName);
            		searchUser.setUsername(nickName);
            	}
                //先判断原来已经选好友中有没有这个人
        		if(!mSelectList.isEmpty()){
            		for(int m=0;m<mSelectList.size();m++){
            			ImContactBean mUser = mSelectList.get(m);
            			if(mUser.getUserId().equals(easemobId)){
            				return;
            			}
            		}
            	}
        		searchUser.setSex(gender);
        		searchList.add(searchUser);
        		mSelectList.add(searchUser);
                // The width grows with the number of picks, and there is one column per pick, so
                // the grid stays a single row. For example, 3 users at density 2.0 give 3 * 44 * 2
                // = 264 px.
                int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);  
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);  
                gridView.setLayoutParams(params); 
                gridView.setNumColumns(mSelectList.size());  
                // The adapter is set again so the grid lays out with the new column count.
                gridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Redraws the contact list so any row whose username matches a searched user's
                // easemobId is shown as checked.
                contactAdapter.notifyDataSetChanged();
                if(mSelectList.size()==0){
        			layout_scrollview.setVisibility(View.GONE);
        			btn_confirm.setText("确定");
        		}else{
        			layout_scrollview.setVisibility(View.VISIBLE);
        			btn_confirm.setText("确定("+mSelectList.size()+")");
        		}
            }
        }
    }
	/**
	 * Click handler for the confirm button. "addmember" returns the new IDs to the caller. Every
	 * other path prepares progressDialog, although it is shown only inside createGroupChat.
	 */
	public void save(View v){
		if("addmember".equals(fromStr)){
			System.out.println("添加成员，返回Ing");
			// The IDs come from getToBeAddMembers and are returned as a String array under
			// "newmembers".
			setResult(RESULT_OK, new Intent().putExtra("newmembers", getToBeAddMembers().toArray(new String[0])));
			finish();
		}else{
			String st1 = getResources().getString(R.string.Is_to_create_a_group_chat);
			progressDialog = OnionProgressDialog.createDialog(this);
			progressDialog.setMessage(st1);
			progressDialog.setCanceledOnTouchOutside(false);
			//若是救救我
			if (fromStr != null && "help".equals(fromStr)) {
				// In help mode the user first types a request in a dialog. An empty entry is
				// replaced by a preset text, and the group or chat is created from the dialog's
				// callback.
				SendRequestMsgDialog mDialog = new SendRequestMsgDialog(GroupPickContactsActivity.this, new SendRequestMsgDialog.OnCustomDialogListener() {
			    @Override
			    public void back(String text) {
			    	if("".equals(text)){
			    		setTextBodyStr("宇宙无敌好看的盟主，江湖救急，施舍我些洋葱吧！来生愿做牛马报恩。");
			    	}else{
			    		setTextBodyStr(text);
			    	}
			    	createGroupChat(textBodyStr);
			      }
			    });
			    mDialog.show();
			    WindowManager windowManager = getWindowManager();
			    Display display = windowManager.getDefaultDisplay();
			    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			    // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px display. This is
			    // applied after show() has created the window.
			    lp.width = (int)(display.getWidth() * 0.9); //设置宽度
			    mDialog.getWindow().setAttributes(lp);
			}else if("pk".equals(fromStr)){
				prepareDataForPk();
			}else{
				setTextBodyStr("邀请您加入群聊");
				createGroupChat(textBodyStr);
			}
		}
	}
	/**
	 * Builds the group name by joining the picked nicks with "、", e.g. [A, B, C] gives "A、B、C" and
	 * no picks give "". It then checks the remaining PK count before leaving this screen.
	 */
	private void prepareDataForPk() {
		//准备界面的name、点击确定后的membersList
		String tmpName = "";
		List<String> memberList = getMembersNick();
		for (int i = 0; i < memberList.size(); i++) {
			if(i==memberList.size()-1){
				tmpName += memberList.get(i);
			}else{
				tmpName += memberList.get(i)+"、";
			}
		}
		ArrayList<String> membersList = getToBeAddMembers();
		//先向服务器查询当前剩余的约局次数
		checkPkOpts(tmpName,membersList);
	}	
	/**
	 * Queries the server on a worker thread and handles the reply on the UI thread. An empty map
	 * is reported as a timeout. Code "0" means success: "data" is parsed as the remaining count
	 * and sent on to PkPrepareActivity with the name and member IDs. Any other code shows the
	 * server's "message".
	 */
	private void checkPkOpts(final String tmpName,final ArrayList<String> membersList) {
		// 开启新线程跑任务
		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.queryPkOpts();
				// 回主线程更新界面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								int restTimes = Integer.parseInt(map.get("data").toString());
								Intent intent = new Intent(GroupPickContactsActivity.this,PkPrepareActivity.class);
								intent.putExtra("from", "pk");
								intent.putExtra("chatType", 2);
								intent.putExtra("groupName", tmpName);
								intent.putStringArrayListExtra("membersList", membersList);
								intent.putExtra("times", restTimes);
								startActivity(intent);
							} else {
								resultMessage = map.get("message").toString();
								// The raw value 2000 is passed as the toast duration.
								Toast.makeText(getApplicationContext(), resultMessage,
										2000).show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches the group from the server on a worker thread and writes it to the local store. It
	 * then reads the stored group's members on the UI thread and builds the list without them. Any
	 * exception in the worker dismisses the loader, shows the message and closes the screen.
	 */
	protected void updateGroup() {
		pd = OnionProgressDialog.createDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("数据加载中");
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					//更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// The group is read back from the local store, so this must follow
							// createOrUpdateLocalGroup above.
							group = EMGroupManager.getInstance().getGroup(groupId);
							// A null member list is replaced with an empty one so the contains
							// checks below and in the adapter work.
							exitingMembers = group.getMembers();
							if(exitingMembers==null){
								exitingMembers = new ArrayList<String>();
							}
							List<ImContactBean> alluserList = new ArrayList<ImContactBean>();
							if(AlaApplication.getInstance().getContactList()!=null && !AlaApplication.getInstance().getContactList().isEmpty()){
						          for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
						              // Skips the current user, the reserved item_ entries,
						              // contacts with an empty nick and anyone already in the
						              // group.
						              if (!user.getUsername().equals(AlaApplication.getInstance().getOnionId())
						            		&& !user.getUsername().equals("item_groups")
						            		&& !user.getUsername().equals("item_redbag")
						            		&& !user.getUsername().equals("item_msg")
						            		&& !user.getUsername().equals("item_coupon")
						            		&& !user.getUsername().equals("item_activity")  
						            		&& !user.getUsername().equals("item_mission")
						            		&& !"".equals(user.getNick())
						            		&& !exitingMembers.contains(user.getUsername())) {
						            	alluserList.add(user);
								  	  }
							    }
							}
							// Sort by relation, smallest first. Equal relations put the higher
							// isInvest first. Entries without a relation go after all others.
							// Relation must be a numeric string or parseInt throws.
							Collections.sort(alluserList, new Comparator<ImContactBean>() {
				    			public int compare(ImContactBean user1, ImContactBean user2) {
				    				if(user1.getRelation() == null || user2.getRelation() == null){
				    					// With a null relation on one side, the null one sorts
				    					// after the other. For example, null versus "3" returns 1,
				    					// and two nulls are equal.
				    					return user1.getRelation() == null ? (user2.getRelation() == null ? 0 : 1) : -1;
				    				}
				    				// For example, relations "1" and "2" give -1. With equal
				    				// relations, isInvest 1 against 0 gives -1, so the higher
				    				// value comes first.
				    				int rela1 = Integer.parseInt(user1.getRelation());
				    				int rela2 = Integer.parseInt(user2.getRelation());
				    				if(rela1<rela2){
				    					return -1;
				    				}else if(rela1 == rela2){
				    					int isInvest1 = user1.getIsInvest();
				    					int isInvest2 = user2.getIsInvest();
				    					if(isInvest1>isInvest2){
				    						return -1;
				    					}else if(isInvest1 == isInvest2){
				    						return 0;
				    					}else{
				    						return 1;
				    					}
				    				}else{
				    					return 1;
				    				}
				    			}
			    		    });
							//更新内容后设置个ListView=显示数据！
							listView = (ListView) findViewById(R.id.list);	
							// In edit mode the adapter exists only from this point on. Its checked
							// array is sized to the filtered list.
							contactAdapter = new PickContactAdapter(GroupPickContactsActivity.this, R.layout.row_contact_with_checkbox, alluserList);
							listView.setAdapter(contactAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Row checkboxes are not clickable, so a row tap toggles the
									// box here. The toggle fires the adapter's listener, which
									// records the state in isCheckedArray before mSelectList is
									// updated to match.
									CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));
									checkBox.toggle();
									ImContactBean user = contactAdapter.getItem(position);
									if(checkBox.isChecked()){ 
										mSelectList.add(user);
									}else{
										mSelectList.remove(user);
									}
									//每加入一个人就更新
					                int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);  
					                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);  
					                gridView.setLayoutParams(params); 
					                gridView.setNumColumns(mSelectList.size());  
					                gridView.setAdapter(mAdapter);
					                mAdapter.notifyDataSetChanged();
					                if(mSelectList.size()==0){
					        			layout_scrollview.setVisibility(View.GONE);
					        			btn_confirm.setText("确定");
					        		}else{
					        			layout_scrollview.setVisibility(View.VISIBLE);
					        			btn_confirm.setText("确定("+mSelectList.size()+")");
					        		}
								}
							});
						}
					});
				}catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(GroupPickContactsActivity.this, "Failed " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Create-mode version of the list setup. It runs on the UI thread from onCreate, with the same
	 * filter except that existing members are empty.
	 */
	private void initUserList(){ //初始化建群用户列表
		if(exitingMembers==null){
			exitingMembers = new ArrayList<String>();
		}
		List<ImContactBean> alluserList = new ArrayList<ImContactBean>();
		if(AlaApplication.getInstance().getContactList()!=null && !AlaApplication.getInstance().getContactList().isEmpty()){
	          for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
	              if (!user.getUsername().equals(AlaApplication.getInstance().getOnionId())&&!user.getUsername().equals("item_groups")&&!user.getUsername().equals("item_redbag")
	            		  &&!user.getUsername().equals("item_msg")
	            		  &&!user.getUsername().equals("item_coupon")
	            		  &&!user.getUsername().equals("item_activity")
	            		  &&!user.getUsername().equals("item_mission")
	            		  &&!"".equals(user.getNick())) {
	            	alluserList.add(user);
			  	  }
		    }
		}
		// Same ordering as the edit path: ascending relation, then higher isInvest first. A null
		// relation sorts last.
		Collections.sort(alluserList, new Comparator<ImContactBean>() {
			public int compare(ImContactBean user1, ImContactBean user2) {
				if(user1.getRelation() == null || user2.getRelation() == null){
					return user1.getRelation() == null ? (user2.getRelation() == null ? 0 : 1) : -1;
				}
				int rela1 = Integer.parseInt(user1.getRelation());
				int rela2 = Integer.parseInt(user2.getRelation());
				if(rela1<rela2){
					return -1;
				}else if(rela1 == rela2){
					int isInvest1 = user1.getIsInvest();
					int isInvest2 = user2.getIsInvest();
					if(isInvest1>isInvest2){
						return -1;
					}else if(isInvest1 == isInvest2){
						return 0;
					}else{
						return 1;
					}
				}else{
					return 1;
				}
			}
	    });
		listView = (ListView) findViewById(R.id.list);	
		contactAdapter = new PickContactAdapter(this, R.layout.row_contact_with_checkbox, alluserList);
		listView.setAdapter(contactAdapter);
		// Same toggle and strip update as in the edit path.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));
				checkBox.toggle();
				ImContactBean user = contactAdapter.getItem(position);
				if(checkBox.isChecked()){ 
					mSelectList.add(user);
				}else{
					mSelectList.remove(user);
				}
                int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);  
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);  
                gridView.setLayoutParams(params); 
                gridView.setNumColumns(mSelectList.size());  
                gridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                if(mSelectList.size()==0){
        			layout_scrollview.setVisibility(View.GONE);
        			btn_confirm.setText("确定");
        		}else{
        			layout_scrollview.setVisibility(View.VISIBLE);
        			btn_confirm.setText("确定("+mSelectList.size()+")");
        		}
			}
		});
	}
	/**
	 * Builds the member IDs and stops with a toast when there are none. A worker thread then
	 * either opens a one-to-one chat for a single ID or creates a private group for more than one.
	 * Group creation reports failure with a toast and keeps the screen open; success sends the
	 * first message and opens the group chat.
	 */
	private void createGroupChat(final String mTextBodyStr){
		final List<String> memberIdsList = getMembersId();
		 System.out.println("size is: " +memberIdsList.size() + " "+memberIdsList.toString());
		if(memberIdsList.size()==0){
			Toast.makeText(getApplicationContext(), "请至少选择一个人", Toast.LENGTH_SHORT).show();
		}else{
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					// The group name is the nicks joined with "、", built the same way as in
					// prepareDataForPk.
					String tmpName = "";
					String desc = "test";
					List<String> memberList = getMembersNick();
					for (int i = 0; i < memberList.size(); i++) {
						if(i==memberList.size()-1){
							tmpName += memberList.get(i);
						}else{
							tmpName += memberList.get(i)+"、";
						}
					}
					// A single pick creates no group. In help mode the text is sent straight to
					// that user and finish() is called, and the code then goes on to open
					// ChatActivity for the same user.
					if(memberIdsList.size()==1){//单聊
						final String username = getMembersId().get(0);
						if(fromStr!=null && "help".equals(fromStr)){
							EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
							message.setChatType(EMMessage.ChatType.Chat);
							TextMessageBody txtBody = new TextMessageBody(mTextBodyStr);
					        message.addBody(txtBody);
					        message.setReceipt(username);
					        try {
								EMChatManager.getInstance().sendMessage(message);
							} catch (EaseMobException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(GroupPickContactsActivity.this,"send msg failed", Toast.LENGTH_LONG).show();
									}
								});
								e.printStackTrace();
							}
					        progressDialog.dismiss();
					        //返回至好友列表
					        finish();
						}
						progressDialog.dismiss();
						Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
						intent.putExtra("userId", username);
						// A user not found in the contact map is treated as a stranger and shown
						// under the last searched nick.
						ImContactBean user = AlaApplication.getInstance().getContactList().get(username);
						if(user==null){
							System.out.println("put intent stranger....");
							intent.putExtra("strangeName", nickName);
						}
						startActivity(intent);
						finish();
					}else{//群聊
						try {
							// The members come from getToBeAddMembers and the description is
							// "test".
							final EMGroup newGroup = EMGroupManager.getInstance().createPrivateGroup(tmpName, desc, getToBeAddMembers().toArray(new String[0]), false, 500);
							
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									setResult(RESULT_OK);
									// The first group message carries the owner's nick and avatar
									// thumb as the "un" and "avatar" attributes, plus the invite
									// or help text.
									EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
							    	message.setChatType(EMMessage.ChatType.GroupChat);
							    	String mNickName = ownerDao.getNickName();
									String mAvatar = ownerDao.getAvadarThumb();
							        message.setAttribute("un", mNickName);
									message.setAttribute("avatar", mAvatar);
									TextMessageBody txtBody = new TextMessageBody(mTextBodyStr);
							        message.addBody(txtBody);
							        message.setReceipt(newGroup.getGroupId());
							        try {
										EMChatManager.getInstance().sendMessage(message);
									} catch (EaseMobException e) {
										Toast.makeText(GroupPickContactsActivity.this,"send msg failed", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 2);
									intent.putExtra("groupId", newGroup.getGroupId());
									startActivity(intent);
									finish();
								}
							});
						} catch (final EaseMobException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(GroupPickContactsActivity.this, "Failed " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}}).start();
		}
	}
	/**
	 * 获取要拉进群的成员nick name
	 */
	private List<String> getMembersNick(){
		// Collects display names for checked rows not already in the group. Each name is the nick,
		// or else the true name, or else the username. Searched users' nicks are added after
		// these.
		List<String> members = new ArrayList<String>();
		int length = contactAdapter.isCheckedArray.length;
		for(int i =0;i<length;i++){
			String username = contactAdapter.getItem(i).getUsername();
			if(contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)){
				String nickname;
				if(!"".equals(contactAdapter.getItem(i).getNick())){
					nickname = contactAdapter.getItem(i).getNick();
				}else if(!"".equals(contactAdapter.getItem(i).getTrueName())){
					nickname = contactAdapter.getItem(i).getTrueName();
				}else{
					nickname = username;
				}
				members.add(nickname);
			}	
		}
		//添加好友的members
		if(!searchList.isEmpty()){
			for (int i = 0; i < searchList.size(); i++) {
				String nick = searchList.get(i).getNick();
				//如果原来的members list中有跟他一样名字的
				boolean shouldAdd = true;
				for (int j = 0; j < members.size(); j++) {
					if(members.get(j).equals(nick)){
						shouldAdd = false;
					}
				}
				if(shouldAdd){
					members.add(nick);
				}
			}
		}
		return members;
	}
	/**
	 * 获取要拉进群的成员id
	 */
	private List<String> getMembersId() {
		// Checked usernames first, then each searched user's easemobId unless it is already
		// present. For example, checked [u1] plus searched [u1, u2] gives [u1, u2].
		List<String> members = new ArrayList<String>();
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUsername();
			if (contactAdapter.isCheckedArray[i]
					&& !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		// 添加好友的members
		if (!searchList.isEmpty()) {
			for (int i = 0; i < searchList.size(); i++) {
				String mId = searchList.get(i).getEasemobId();
				boolean shouldAdd = true;
				for (int j = 0; j < members.size(); j++) {
					if (members.get(j).equals(mId)) {
						shouldAdd = false;
					}
				}
				if (shouldAdd) {
					members.add(mId);
				}
			}
		}
		return members;
	}
	/*获取add 成员*/
	private ArrayList<String> getToBeAddMembers() {
		// Same selection as getMembersId but returned as an ArrayList, as needed for the intent
		// extras and createPrivateGroup.
		ArrayList<String> members = new ArrayList<String>();
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUsername();
			if (contactAdapter.isCheckedArray[i]
					&& !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		// 添加好友的members
		if (!searchList.isEmpty()) {
			for (int i = 0; i < searchList.size(); i++) {
				String mId = searchList.get(i).getEasemobId();
				boolean shouldAdd = true;
				for (int j = 0; j < members.size(); j++) {
					if (members.get(j).equals(mId)) {
						shouldAdd = false;
					}
				}
				if (shouldAdd) {
					members.add(mId);
				}
			}
		}

		return members;
	}
	@Override
	public void back(View view) {
		finish();
	}
	/**
	 * Contact adapter with one checked flag per position. isCheckedArray is sized once from the
	 * list, so the list must not change size while this adapter is in use.
	 */
	private class PickContactAdapter extends ContactAdapter{
		private List<ImContactBean> mAllUserList;
		private boolean [] isCheckedArray;
		public PickContactAdapter(Context context, int resource, List<ImContactBean> users) {
			super(context, resource, users);
				mAllUserList = users;
				isCheckedArray = new boolean[users.size()];
		}
		public List<ImContactBean> getList(){
			return mAllUserList;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The section header is hidden. The checkbox is made non-clickable so that only the
			// row tap handler can toggle it.
			View view = super.getView(position, convertView, parent);
			final String username = getItem(position).getUsername();
			((TextView)view.findViewById(R.id.header)).setVisibility(View.GONE);
			final CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));
			checkBox.setClickable(false);
			// Existing group members get the gray checkbox drawable.
			if(exitingMembers!=null && exitingMembers.contains(username)){
				
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
			}else{
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
			}
			
			if(checkBox!=null){ 
				// Recycled row views still carry the listener bound to their old position. It is
				// cleared before the state is restored below, so setChecked cannot write into the
				// old position's slot.
				checkBox.setOnCheckedChangeListener(null); //去掉这个监听器
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						// Existing members cannot be unchecked: the state is forced back to true.
						if(exitingMembers.contains(username)){
							isChecked = true;
							checkBox.setChecked(true);
						}
						isCheckedArray[position] = isChecked;
						if(isSignleChecked && isChecked){
							for(int i =0;i<isCheckedArray.length;i++){
								if(i != position){
									isCheckedArray[i] = false;
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
						// Unchecking a row also removes any searched user with the same easemobId
						// from searchList and the strip.
						if(!isCheckedArray[position]){
							//判断查询用户列表中有没有这个人，有则删除
							System.out.println("here ===================");
							for(int n=0;n<searchList.size();n++){
								ImContactBean mUser = searchList.get(n);
								if(mUser.getEasemobId().equals(username)){
									searchList.remove(mUser);
									mSelectList.remove(mUser);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
				
				// Restores the row from isCheckedArray; existing members are always true.
				if(exitingMembers.contains(username)){
					checkBox.setChecked(true);
					isCheckedArray[position] = true;
				}else{
					checkBox.setChecked(isCheckedArray[position]);
				}
				//若在图标内有，也改变他的状态
				if(!searchList.isEmpty()){
					for(int n=0;n<searchList.size();n++){
						ImContactBean mUser = searchList.get(n);
						if(mUser.getEasemobId().equals(username)){
							checkBox.setChecked(true);
						}
					}
				}
			}
			return view;
		}
	}
	/**
	 * Supplies the avatar strip. Its list is the shared mSelectList, so callers only need to
	 * notify after changing it.
	 */
	public class GridViewAdapter extends BaseAdapter{
	   	private List<ImContactBean> list; 
		private Context context;  
	    private LayoutInflater inflater; 
	    
	    public GridViewAdapter(Context _context, List<ImContactBean> _list){
	    	list = _list;
		    context = _context;
		    inflater = LayoutInflater.from(context);
	    }

	   	public int getCount(){  
	    	return list.size();  
	    }  
		public Object getItem(int position){  
	    	return list.get(position);
	    }  
	    public long getItemId(int position){  
	    	return position;  
	    }  
	    /**
	     * A new cell is inflated on every call, since convertView is not reused. Picasso loads the
	     * avatar URL; an empty URL falls back to the women's default avatar for sex 0 and the
	     * men's default otherwise.
	     */
	    public View getView(int position, View convertView, ViewGroup parent){  
	    	View view = inflater.inflate(R.layout.add_contact_grid_item, null);
	    	ViewHolder holder = new ViewHolder();
	        holder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
	        ImContactBean user = list.get(position);
	        String imageUrl = list.get(position).getAvatar();
	        if(!"".equals(imageUrl)){
	        	Picasso.with(context).load(imageUrl).into(holder.iv_item);
	        }else{
	        	if(user.getSex()==0){
	        		Picasso.with(context).load(R.drawable.default_avatar_women).into(holder.iv_item);
	        	}else{
	        		Picasso.with(context).load(R.drawable.default_avatar_man).into(holder.iv_item);
	        	}
	        }
	        return view;
	    } 
	       
	    /**
	     * Holds the image view only while getView runs; it is not attached to the view as a tag.
	     */
	    private class ViewHolder {
	    	public ImageView iv_item;
	    }
	}
}
