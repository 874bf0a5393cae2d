/*
 * Lets the user pick contacts either to start a new chat or to add people to an existing group,
 * depending on whether a "groupId" extra is present. Contacts from the application's contact map
 * are filtered, sorted and shown in a checkbox list (PickContactAdapter), while the current
 * selection is mirrored in mSelectList and shown as a horizontal avatar strip (GridViewAdapter).
 * People found through SearchUserActivity come back in onActivityResult and join both searchList
 * and mSelectList. save() then returns the chosen ids, opens PK preparation after a server query,
 * or creates a one-to-one or group conversation and sends its first text message. contactAdapter
 * must already be built before any grid click or save, because the member getters read its
 * isCheckedArray.
 */
package com.jalnoren.txchat.activity;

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
import com.jalnoren.txchat.contract.ChatContract;
import com.jalnoren.txchat.contract.GroupManagerContract;
import com.jalnoren.txchat.message.TextMessage;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.SearchUserActivity;
import com.android.jalnoren.SendRequestMsgDialog;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMGroup;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.util.T;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxGroupPickContactsActivity extends BaseActivity {
	private ListView listView;
	private PickContactAdapter contactAdapter;
	/**
	 * User ids of the group's current members, filled in updateGroup's success callback; it stays
	 * empty when a new group is being created, and it also goes to the search screen so those
	 * people can be excluded there.
	 */
	private List<String> exitingMembers;
	private Button btn_confirm;
	private TextView tv_title;
	private boolean isSignleChecked;
	private String groupId;
	/**
	 * The same list instance is handed to GridViewAdapter in onCreate, so every add or remove here
	 * changes what the avatar strip shows after notifyDataSetChanged.
	 */
	private List<ImContactBean> mSelectList;
	/**
	 * Users added through the search screen; they may or may not also appear as rows in the
	 * contact list.
	 */
	private List<ImContactBean> searchList;
	private LinearLayout layout_search,layout_scrollview;
	private GridViewAdapter mAdapter;
	private GridView gridView;
	private float density;
	/**
	 * Avatar cell width in dp; it is multiplied by the screen density to get pixels.
	 */
	private int length = 40;
	private ImContactBean searchUser;
	private OwnerDao ownerDao;
	private OnionProgressDialog progressDialog;

	private String fromStr;
	protected boolean isCreatingNewGroup;
	private EMGroup group;
	
	private OnionProgressDialog pd;
	/**
	 * Reply map from ServerProxy.queryPkOpts; it is written on a worker thread and read only after
	 * runOnUiThread posts the handler.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;
	private String nickName ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		ownerDao = OwnerDao.getInstance();
		exitingMembers = new ArrayList<>();
		
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		layout_scrollview = (LinearLayout) findViewById(R.id.layout_scrollview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		searchList = new ArrayList<ImContactBean>();
		mSelectList = new ArrayList<ImContactBean>();
		gridView = (GridView) findViewById(R.id.grid);
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// Converts the dp width to pixels, e.g. 40 dp at density 3.0 gives 120 px per column.
		int itemWidth = (int) (length * density);
		gridView.setColumnWidth(itemWidth);
		mAdapter = new GridViewAdapter(TxGroupPickContactsActivity.this, mSelectList);
		gridView.setAdapter(mAdapter);
		// Tapping an avatar deselects that person, drops them from both selection lists, updates
		// the confirm-button count and unchecks the matching contact row.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ImContactBean user = mSelectList.get(position);
				searchList.remove(user);
				mSelectList.remove(user);
				mAdapter.notifyDataSetChanged();
				if (mSelectList.size() == 0) {
					layout_scrollview.setVisibility(View.GONE);
					btn_confirm.setText("确定");
				} else {
					layout_scrollview.setVisibility(View.VISIBLE);
					btn_confirm.setText("确定" + "(" + mSelectList.size() + ")");
				}
				// indexOf relies on the bean's equals; a user added only through search may have
				// no row, which is why a negative index is skipped.
				int mIndext = contactAdapter.getList().indexOf(user);
				if (mIndext >= 0) {
					contactAdapter.isCheckedArray[mIndext] = false;
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Opens the search screen with request code 0; when adding to a group, the current members
		// go along as the List.toString form, e.g. "[u1, u2]".
		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TxGroupPickContactsActivity.this, SearchUserActivity.class);
				intent.putExtra("isCreateNewGroup", isCreatingNewGroup);
				if(!isCreatingNewGroup) {
					//this is add members, need to pass members
					intent.putExtra("existMembers", exitingMembers.toString());
				}
				startActivityForResult(intent, 0);
			}
		});
		groupId = getIntent().getStringExtra("groupId");
		fromStr = getIntent().getStringExtra("from");
		if("help".equals(fromStr)){
			tv_title.setText("求助好友");
		}
		// No group id means create mode, and the list is built right away. Otherwise the list
		// waits for the asynchronous member query, so contactAdapter stays null until that query
		// succeeds.
		if(groupId == null) {
			isCreatingNewGroup = true;
			initUserList();
		}else{
			updateGroup();
		}
		
	}
	
	private String textBodyStr;

	private void setTextBodyStr(String txt){
		this.textBodyStr = txt;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// Result code 1 is what this screen treats as "a user was picked"; any other code
			// leaves the selection untouched.
			if (resultCode == 1) {
				String avatar = data.getStringExtra("avatar");
				String userId = data.getStringExtra("userId");
				nickName = data.getStringExtra("nickName");
				int gender = data.getIntExtra("gender", 1);
				searchUser = new ImContactBean();
				searchUser.setUserId(userId);
				if (avatar != null) {
					searchUser.setAvatar(avatar);
				}
				if (userId != null) {
					// The search result's user id also serves as its IM id, which getMembersId and
					// getToBeAddMembers read through getEasemobId.
					searchUser.setEasemobId(userId);
				}
				if (nickName!= null) {
					searchUser.setNick(nickName);
					searchUser.setUsername(nickName);
				}
				// Picking someone who is already in the strip changes nothing; the method returns
				// before either list is touched.
				if (!mSelectList.isEmpty()) {
					for (int m = 0; m < mSelectList.size(); m++) {
						ImContactBean mUser = mSelectList.get(m);
						if (mUser.getUserId().equals(userId)) {
							return;
						}
					}
				}
				searchUser.setSex(gender);
				searchList.add(searchUser);
				mSelectList.add(searchUser);
				// The strip is made exactly wide enough for one row of avatars plus 4 dp spacing
				// each, e.g. 3 users at density 2.0 give 3 * 44 * 2 = 264 px, and the column count
				// equals the item count so nothing wraps.
				int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				gridView.setLayoutParams(params);
				gridView.setNumColumns(mSelectList.size());
				gridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Redrawing the contact list lets PickContactAdapter.getView tick any row whose
				// user id matches the new search entry.
				contactAdapter.notifyDataSetChanged();
				if (mSelectList.size() == 0) {
					layout_scrollview.setVisibility(View.GONE);
					btn_confirm.setText("确定");
				} else {
					layout_scrollview.setVisibility(View.VISIBLE);
					btn_confirm.setText("确定" + "(" + mSelectList.size() + ")");
				}
			}
		}
	}
	
	public void save(View v) {
		// In add-member mode the chosen ids are returned to the caller as the "newmembers" String
		// array and nothing is created here.
		if ("addmember".equals(fromStr)) {
			System.out.println("添加成员，返回Ing");
			setResult(RESULT_OK, new Intent().putExtra("newmembers", getToBeAddMembers().toArray(new String[0])));
			finish();
		} else {
			//create group
			String st1 = getResources().getString(R.string.Is_to_create_a_group_chat);
			// The dialog is only prepared here; createGroupChat shows it once at least one member
			// is selected.
			progressDialog = OnionProgressDialog.createDialog(TxGroupPickContactsActivity.this);
			progressDialog.setMessage(st1);
			progressDialog.setCanceledOnTouchOutside(false);
			if (fromStr!=null&&"help".equals(fromStr)) {
				SendRequestMsgDialog mDialog = new SendRequestMsgDialog(this, new SendRequestMsgDialog.OnCustomDialogListener() {
					@Override
					public void back(String text) {
						// An empty reply from the message dialog falls back to a fixed default
						// request text before the chat is created.
						if("".equals(text)){
							setTextBodyStr("宇宙无敌好看的盟主，江湖救急，施舍我些洋葱吧！来生愿做牛马报恩。");
						}else{
							setTextBodyStr(text);					
						}
						createGroupChat(textBodyStr);
					}});
				mDialog.show();
			
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
				// Sizes the dialog to 90% of the display width, e.g. 972 px on a 1080 px wide
				// screen.
				lp.width = (int) (display.getWidth() * 0.9);
				mDialog.getWindow().setAttributes(lp);
			} else if ("pk".equals(fromStr)) {
				prepareDataForPk();
			}else{
				setTextBodyStr("邀请您加入群聊");
				createGroupChat(textBodyStr);
			}
		}
	}

	/**
	 * Joins the chosen people's display names with "、" (e.g. A, B, C gives "A、B、C"; one name has
	 * no separator) and passes them, together with the ids to add, to the PK option check.
	 */
	private void prepareDataForPk(){
		String tmpName = "";
		List<String> memberList = getMembersNick();
		for (int i = 0; i < memberList.size(); i++) {
			if (i == memberList.size() - 1) {
				tmpName += memberList.get(i);
			} else {
				tmpName += memberList.get(i) + "、";
			}
		}
		final ArrayList<String> membersList = getToBeAddMembers();
		checkPkOpts(tmpName, membersList);
	}

	private void checkPkOpts(final String tmpName,final ArrayList<String> membersList){
		// The server query runs on a plain background thread, and the UI reaction is posted back
		// with runOnUiThread because toasts and activity navigation must happen on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.queryPkOpts();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty reply map is reported as a server timeout.
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							// Code "0" means success, and "data" is parsed as the number of PK
							// options left; Integer.parseInt throws if it is not numeric. Any
							// other code shows the server's "message".
							if ("0".equals(resultCode)) {
								QueryPkBean restTimes = new QueryPkBean();
								restTimes.setPkOpts(Integer.parseInt(map.get("data").toString()));
								TxPkPrepareActivity.navFromPk(TxGroupPickContactsActivity.this, tmpName, membersList, restTimes);
							}else{
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, 2000).show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Loads the group's members first so they can be left out of the pickable list; on failure it
	 * shows the error and closes the screen.
	 */
	protected void updateGroup(){
		pd = OnionProgressDialog.createDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("数据加载中");
		pd.show();
		GroupManagerContract.Presenter.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
			@Override
			public void onError(int code, String message) {
				pd.dismiss();
				T.showShort(TxGroupPickContactsActivity.this, message);
				finish();
			}

			@Override
			public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
				pd.dismiss();
				//add to exiting members
				if(exitingMembers == null) {
					exitingMembers = new ArrayList<>();
				}
				for (TIMGroupMemberInfo info:timGroupMemberInfos) {
					exitingMembers.add(info.getUser());
				}
				List<ImContactBean> alluserList = new ArrayList<ImContactBean>();
				// Keeps only real contacts: not the user's own id, none of the fixed "item_" entry
				// names, a non-empty nick, and not already a group member.
				if (AlaApplication.getInstance().getContactList() != null && !AlaApplication.getInstance().getContactList().isEmpty()){
					for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
						if(!user.getUsername().equals(AlaApplication.getInstance().getOnionId())
								&& !user.getUsername().equals("item_groups")
								&& !user.getUsername().equals("item_redbag")
								&& !user.getUsername().equals("item_msg")
								&& !user.getUsername().equals("item_coupon")
								&& !user.getUsername().equals("item_activity")
								&& !user.getUsername().equals("item_mission")
								&&!"".equals(user.getNick())
								&& !exitingMembers.contains(user.getUserId())){
							alluserList.add(user);
						}
					}
				}

				// Sorts by relation descending, then by isInvest descending within equal
				// relations. An entry with a null relation sorts after every entry that has one.
				Collections.sort(alluserList, new Comparator<ImContactBean>() {
					@Override
					public int compare(ImContactBean user1, ImContactBean user2) {
						int result=-1;
						if(user1.getRelation()==null||user2.getRelation()==null){
							if(user1.getRelation()==null&&user2.getRelation()==null){
								return 0;
							}
							return user1.getRelation()==null?1:-1;
						}
						// Relations must be numeric strings, since parseInt throws otherwise. For
						// example, relations "2", "1" and null sort as 2, 1, null, and two "1"
						// entries with isInvest 1 and 0 keep the 1 first.
						int rela1=Integer.parseInt(user1.getRelation());
						int rela2=Integer.parseInt(user2.getRelation());
						if(rela1>=rela2){
							if(rela1==rela2){
								int isInvest1=user1.getIsInvest();
								int isInvest2=user2.getIsInvest();
								if(isInvest1>isInvest2){
									return result;
								}else if(isInvest1==isInvest2){
									return 0;
								}else {
									return 1;
								}
							}else{
								return 1;
							}
						}
						return result;
					}
				});

				// The list and its adapter are created only inside this callback, after the
				// members are known.
				listView = (ListView) findViewById(R.id.list);
				contactAdapter = new PickContactAdapter(TxGroupPickContactsActivity.this, R.layout.row_contact_with_checkbox, alluserList);
				listView.setAdapter(contactAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
						// 需要先toggle
						checkBox.toggle();
						ImContactBean user = contactAdapter.getItem(position);
						if (checkBox.isChecked()) {
							mSelectList.add(user);
						} else {
							mSelectList.remove(user);
						}
						// Same strip sizing as in onActivityResult: the width and column count
						// follow the selection size.
						int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						gridView.setLayoutParams(params);
						gridView.setNumColumns(mSelectList.size());
						gridView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						if (mSelectList.size() == 0) {
							layout_scrollview.setVisibility(View.GONE);
							btn_confirm.setText("确定");
						} else {
							layout_scrollview.setVisibility(View.VISIBLE);
							btn_confirm.setText("确定" + "(" + mSelectList.size() + ")");
						}
					}
				});
			}
		});
	}

	/**
	 * Create-mode version of the list setup. It runs synchronously, compares the own id against
	 * userId, and has no members to exclude because exitingMembers is empty.
	 */
	private void initUserList(){
		if(exitingMembers == null) {
			exitingMembers = new ArrayList<>();
		}
		List<ImContactBean> alluserList = new ArrayList<ImContactBean>();
		Map<String, ImContactBean> userMap = AlaApplication.getInstance().getContactList();
		if (userMap != null && !userMap.isEmpty()){
			for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
				if (!user.getUserId().equals(AlaApplication.getInstance().getOnionId())
						&& !user.getUsername().equals("item_groups")
						&& !user.getUsername().equals("item_redbag")
						&& !user.getUsername().equals("item_msg")
						&& !user.getUsername().equals("item_coupon")
						&& !user.getUsername().equals("item_activity")
						&& !user.getUsername().equals("item_mission")
						&&!"".equals(user.getNick())) {
					alluserList.add(user);
				}
			}
		}

		// Same ordering as in updateGroup: relation descending with nulls last, then isInvest
		// descending.
		Collections.sort(alluserList, new Comparator<ImContactBean>() {
			@Override
			public int compare(ImContactBean user1, ImContactBean user2) {
				int result=-1;
				if(user1.getRelation()==null||user2.getRelation()==null){
					if(user1.getRelation()==null&&user2.getRelation()==null){
						return 0;
					}
					return user1.getRelation()==null?1:-1;
				}
				int rela1=Integer.parseInt(user1.getRelation());
				int rela2=Integer.parseInt(user2.getRelation());
				if(rela1>=rela2){
					if(rela1==rela2){
						int isInvest1=user1.getIsInvest();
						int isInvest2=user2.getIsInvest();
						if(isInvest1>isInvest2){
							return result;
						}else if(isInvest1==isInvest2){
							return 0;
						}else {
							return 1;
						}
					}else{
						return 1;
					}
				}
				return result;
			}
		});

		listView = (ListView) findViewById(R.id.list);
		contactAdapter = new PickContactAdapter(TxGroupPickContactsActivity.this, R.layout.row_contact_with_checkbox, alluserList);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// 需要先toggle
				checkBox.toggle();
				ImContactBean user = contactAdapter.getItem(position);
				if (checkBox.isChecked()) {
					mSelectList.add(user);
				} else {
					mSelectList.remove(user);
				}
				int gridviewWidth = (int) (mSelectList.size() * (length + 4) * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				gridView.setLayoutParams(params);
				gridView.setNumColumns(mSelectList.size());
				gridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				if (mSelectList.size() == 0) {
					layout_scrollview.setVisibility(View.GONE);
					btn_confirm.setText("确定");
				} else {
					layout_scrollview.setVisibility(View.VISIBLE);
					btn_confirm.setText("确定" + "(" + mSelectList.size() + ")");
				}
			}
		});
	}
	
	/**
	 * With no one selected it only shows a toast. One person gets a direct C2C message with no
	 * group created, and two or more get a "Private" group named after the joined display names,
	 * which then receives the first message.
	 */
	private void createGroupChat(String mTextBodyStr){
		List<String> memberIdsList = getMembersId();
		System.out.println("size is: " + memberIdsList.size() + " " + memberIdsList.toString());
		if (memberIdsList.size() == 0) {
			Toast.makeText(getApplicationContext(), "请至少选择一个人", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			String tmpName = "";
			List<String> memberList = getMembersNick();
			for (int i = 0; i < memberList.size(); i++) {
				if (i == memberList.size() - 1) {
					tmpName += memberList.get(i);
				} else {
					tmpName += memberList.get(i) + "、";
				}
			}
			// Exactly one member means a one-to-one chat, and that single id is the conversation
			// target.
			if (memberIdsList.size() == 1) {
				List<String> memberId = getMembersId();
				String username = memberId.get(0);
				sendCreateMessage(username, mTextBodyStr, TIMConversationType.C2C);
			} else {
				String groupName = tmpName;
				GroupManagerContract.Presenter.createGroup(groupName, "Private", getToBeAddMembers(), new TIMValueCallBack<String>() {
					@Override
					public void onError(int code, String message) {
						progressDialog.dismiss();
						T.showShort(TxGroupPickContactsActivity.this, message);
					}

					@Override
					public void onSuccess(String groupId) {
						progressDialog.dismiss();
						sendCreateMessage(groupId, mTextBodyStr, TIMConversationType.Group);
					}
				});
			}
		}
	}

	/**
	 * Sends the opening text to the new conversation; on success it opens TxChatActivity for that
	 * id and type and closes this screen, on error it shows the message and stays.
	 */
	private void sendCreateMessage(String id, String content, TIMConversationType type) {
		TextMessage tMsg = new TextMessage(content);
		ChatContract.Present.sendMessage(id, type, tMsg.getMessage(), new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String message) {
				progressDialog.dismiss();
				T.showShort(TxGroupPickContactsActivity.this, message);
			}
			@Override
			public void onSuccess(TIMMessage timMessage) {
				progressDialog.dismiss();
				TxChatActivity.navToChat(TxGroupPickContactsActivity.this, id, type);
				finish();
			}
		});
	}

	/**
	 * Walks isCheckedArray in step with the adapter's rows, so the array and the list must keep
	 * the same length and order. Each name falls back from nickName to trueName to username only
	 * when the earlier value is exactly "".
	 */
	private List<String> getMembersNick(){
		List<String> members = new ArrayList<String>();
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUsername();
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				String nickname;
				if(!"".equals(contactAdapter.getItem(i).getNickName())){
					nickname=contactAdapter.getItem(i).getNickName();
				}else if(!"".equals(contactAdapter.getItem(i).getTrueName())){
					nickname=contactAdapter.getItem(i).getTrueName();
				}else{
					nickname=username;
				}
				members.add(nickname);
			}
		}
		//for search users
		if (! searchList.isEmpty()) {
			for (int i = 0; i < searchList.size(); i++) {
				String _nickName = searchList.get(i).getNick();
				boolean _isContains = true;
				for(int j = 0; j < members.size(); j ++) {
					if (members.get(j).equals(_nickName)) {
						_isContains = false;
					}
				}
				if (_isContains) {
					members.add(_nickName);
				}
			}
		}
		return members;
	}

	/**
	 * Checked contact user ids come first, then search users' IM ids not already listed, e.g.
	 * checked [u1, u2] plus search [u2, u3] gives [u1, u2, u3].
	 */
	private List<String> getMembersId(){
		List<String> members = new ArrayList<String>();
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUserId();
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		//for search users
		if (! searchList.isEmpty()) {
			for (int i = 0; i < searchList.size(); i++) {
				String _imId = searchList.get(i).getEasemobId();
				boolean _isContains = true;
				for(int j = 0; j < members.size(); j ++) {
					if (members.get(j).equals(_imId)) {
						_isContains = false;
					}
				}
				if (_isContains) {
					members.add(_imId);
				}
			}
		}
		return members;
	}

	/**
	 * Same result as getMembersId, but typed as ArrayList for the callers that pass it on: the
	 * intent array, createGroup and navFromPk.
	 */
	private ArrayList<String> getToBeAddMembers(){
		ArrayList<String> members = new ArrayList<>();
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.getItem(i).getUserId();
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		if (! searchList.isEmpty()) {
			for (int i = 0; i < searchList.size(); i++) {
				String _imId = searchList.get(i).getEasemobId();
				boolean _isContains = true;
				for(int j = 0; j < members.size(); j ++) {
					if (members.get(j).equals(_imId)) {
						_isContains = false;
					}
				}
				if (_isContains) {
					members.add(_imId);
				}
			}
		}
		return members;
	}

	@Override
	public void back(View view) {finish();}

	/**
	 * Adds a per-row checked flag to ContactAdapter. isCheckedArray is sized once from the list
	 * passed in and indexed by row position, so it only stays valid while that list keeps its
	 * size.
	 */
	private class PickContactAdapter extends ContactAdapter {
		private boolean[] isCheckedArray;
		private List<ImContactBean> mAllUserList;

		public PickContactAdapter(Context context, int resource, List<ImContactBean> users) {
			super(context, resource, users);
			mAllUserList = users;
			this.isCheckedArray = new boolean[users.size()];
		}

		public List<ImContactBean> getList(){
			return mAllUserList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the parent row and then hides its header view.
			View view = super.getView(position, convertView, parent);
			final String username = getItem(position).getUserId();
			TextView header = (TextView) view.findViewById(R.id.header);
			header.setVisibility(View.GONE);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			// Rows are toggled only through the list's item click, never by tapping the box
			// directly.
			checkBox.setClickable(false);
			// Existing group members get the gray checkbox style to mark them as fixed.
			if (exitingMembers!= null && exitingMembers.contains(username)) {
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
			} else {
				checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
			}
			if (checkBox != null) {
				// Clears the listener left on a recycled row, so the setChecked calls below don't
				// write into the flag of whatever position that view showed before.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Existing members are forced back to checked whenever something tries to
						// clear them.
						if (exitingMembers.contains(username)) {
							isChecked = true;
							checkBox.setChecked(true);
						}
						isCheckedArray[position] = isChecked;
						// 单选
						if (isSignleChecked && isChecked) {
							for (int i = 0; i < isCheckedArray.length; i++) {
								if (i != position) {
									isCheckedArray[i] = false;
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
						// Unchecking a row also removes any search entry with the same user id
						// from both selection lists.
						if (!isCheckedArray[position]) {
							System.out.println("here ===================");
							for (int n = 0; n < searchList.size(); n++) {
								ImContactBean mUser = searchList.get(n);
								if (mUser.getUserId().equals(username)) {
									searchList.remove(mUser);
									mSelectList.remove(mUser);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
				// group中已有的人设置为选中，即不能动
				if (exitingMembers.contains(username)) {
					checkBox.setChecked(true);
					isCheckedArray[position] = true;
				} else {
					// The box shows the stored flag for this position, which survives scrolling
					// and view recycling.
					checkBox.setChecked(isCheckedArray[position]);
				}
				// for search select
				if (!searchList.isEmpty()) {
					for (int n = 0; n < searchList.size(); n++) {
						ImContactBean mUser = searchList.get(n);
						if (mUser.getUserId().equals(username)) {
							// Because the listener is already attached, this setChecked also sets
							// isCheckedArray for the row, so someone picked through search also
							// counts as a checked contact in the member getters.
							checkBox.setChecked(true);
						}
					}
				}
			}
			return view;
		}
	}

	/**
	 * Shows the selected users' avatars in the horizontal strip, reading directly from the list it
	 * was given (mSelectList).
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<ImContactBean> list;
		private LayoutInflater inflater;

		public GridViewAdapter(Context _context, List<ImContactBean> _list) {
			list = _list;
			context = _context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the ViewHolder
			// is only a local wrapper.
			View view = inflater.inflate(R.layout.add_contact_grid_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
			ImContactBean user = list.get(position);
			String imageUrl = list.get(position).getAvatar();
			// A non-empty URL loads the remote avatar; an empty string uses the default picture,
			// the women's image for sex 0 and the men's image otherwise.
			if (!"".equals(imageUrl)) {
				Picasso.with(context).load(imageUrl).into(holder.iv_item);
			} else {
				if (user.getSex() == 0) {
					Picasso.with(context).load(R.drawable.default_avatar_women).into(holder.iv_item);
				} else {
					Picasso.with(context).load(R.drawable.default_avatar_man).into(holder.iv_item);
				}
			}
			return view;
		}

		private class ViewHolder {
			public ImageView iv_item;
		}
	}
}
