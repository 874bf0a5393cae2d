/*
 * Lets the user pick a chat group or contact and either share a link card (title, description,
 * picture and URL from the launching intent) with it, or, when the intent's from extra is "onion",
 * pass the chosen target to PrepareRedBagActivity. onCreate builds one combined list with all
 * groups first and contacts after, and the click handler relies on that order to map a row
 * position back to groupList or contactList. For a share, a confirmation dialog is shown. On
 * confirm, a text message with an empty body and the card as extension attributes is sent on a
 * background thread, and the activity then finishes whether the send succeeded or not.
 * getContactList must fill contactList before the combined list and adapter are built.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.activity.PrepareRedBagActivity;
import com.jalnoren.mychat.adapter.ShareCGAdapter;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.db.UserDao;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareContactActivity extends BaseActivity {
	/**
	 * Values sent as the chatType extra to PrepareRedBagActivity: CHATTYPE_SINGLE for a contact
	 * row and CHATTYPE_GROUP for a group row.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	private ListView listView;
	private ShareCGAdapter adapter;
	private OnionProgressDialog progressDialog;
	private String resultCode;
	private String resultMessage;
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> partnerMap = new HashMap<String, Object>();
	private Button btn_invite;
	private LinearLayout layout_group;
	private UserDao userDao;
	private OwnerDao ownerDao;
	private List<ImContactBean> contactList;
	private List<EMGroup> groupList;
	/**
	 * Rows handed to ShareCGAdapter: every EMGroup first, then every contact, so an index below
	 * groupList.size() is a group and the rest are contacts.
	 */
	private List<Object> mList;
	private String title;
	private String content;
	private String img_url;
	private String url;
	/**
	 * Value of the from extra; only the exact string "onion" makes row clicks open
	 * PrepareRedBagActivity, and null or any other value leads to the share dialog.
	 */
	private String fromStr;
	private RelativeLayout layout_no_data;
	private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_contact_list);
		// Card fields are null when the launching intent omitted them, and they are copied
		// unchanged into the message attributes title, desc, pic and url.
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		img_url = getIntent().getStringExtra("img_url");
		url = getIntent().getStringExtra("url");
		fromStr = getIntent().getStringExtra("from");
		mList = new ArrayList<Object>();
		ownerDao = OwnerDao.getInstance();
		userDao = new UserDao(this);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		listView = (ListView) findViewById(R.id.list);
		layout_group = (LinearLayout) findViewById(R.id.layout_group);
		// Hidden because groups appear as rows at the head of the combined list instead.
		layout_group.setVisibility(View.GONE);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		// The invite button opens ShareActivity without passing any of the card extras.
		btn_invite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(ShareContactActivity.this,
								ShareActivity.class));
					}
				});
		contactList = new ArrayList<ImContactBean>();

		// Contacts are loaded only for a registered user; otherwise contactList stays empty and
		// only groups are listed.
		if (!AlaApplication.STATE_NOT_REGISTER.equals(AlaApplication
				.getInstance().getUserStatus())) {
			getContactList();
		}

		groupList = new ArrayList<EMGroup>();
		// 获取到与此用户相关的群组
		groupList = EMGroupManager.getInstance().getAllGroups();

		// Groups are appended before contacts, and the click handler's position split below
		// depends on this order.
		for (int i = 0; i < groupList.size(); i++) {
			mList.add(groupList.get(i));
		}
		for (int i = 0; i < contactList.size(); i++) {
			mList.add(contactList.get(i));
		}

		// The empty placeholder shows only when both sources are empty; a single group or a single
		// contact is enough to show the list.
		if (groupList.isEmpty() && contactList.isEmpty()) {
			layout_no_data.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			layout_no_data.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		adapter = new ShareCGAdapter(this, R.layout.row_group,
				groupList.size(), contactList.size(), mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 列表前部是群组，后部是联系人
				if (position < groupList.size()) {
					EMGroup group = groupList.get(position);
					// The literal is compared first, so a null fromStr falls through to the share
					// branch without an exception.
					if ("onion".equals(fromStr)) {
						Intent intent = new Intent(ShareContactActivity.this,
								PrepareRedBagActivity.class);
						intent.putExtra("from", "onion");
						intent.putExtra("groupId", group.getGroupId());
						intent.putExtra("chatType", CHATTYPE_GROUP);
						ShareContactActivity.this.startActivity(intent);
					} else {
						// The confirmation dialog previews the card; declining sends nothing and
						// leaves the activity open.
						final NoticeShareDialog mDialog = new NoticeShareDialog(
								ShareContactActivity.this, title, content,
								img_url, "发送", "取消",
								new NoticeShareDialog.OnCustomDialogListener() {
									@Override
									public void back(boolean confirm) {

										if (confirm) {
											// A new progress dialog is created on each confirm and
											// stored in the field so the sending thread can
											// dismiss it; touching outside does not cancel it.
											progressDialog = OnionProgressDialog
													.createDialog(ShareContactActivity.this);
											progressDialog.setMessage("正在发送");
											progressDialog
													.setCanceledOnTouchOutside(false);
											progressDialog.show();

											// Sending runs off the UI thread, and only the failure
											// toast is posted back through runOnUiThread.
											new Thread(new Runnable() {
												public void run() {
													// 群聊消息
													EMMessage message = EMMessage
															.createSendMessage(EMMessage.Type.TXT);
													message.setChatType(EMMessage.ChatType.GroupChat);
													// Group messages also carry the sender's nickname
													// and avatar thumbnail from OwnerDao as the un and
													// avatar attributes; the single-chat branch does not
													// set these.
													String mNickName = ownerDao
															.getNickName();
													String mAvatar = ownerDao
															.getAvadarThumb();
													message.setAttribute("un",
															mNickName);
													message.setAttribute(
															"avatar", mAvatar);

													// The text body is empty, so the card travels
													// entirely in attributes, with kChatMsgExTypeKey set
													// to 6 to mark the message kind.
													TextMessageBody txtBody = new TextMessageBody(
															"");
													message.addBody(txtBody);
													message.setAttribute(
															"kChatMsgExTypeKey",
															6);
													message.setAttribute(
															"title", title);
													message.setAttribute(
															"desc", content);
													message.setAttribute("pic",
															img_url);
													message.setAttribute("url",
															url);
													// 设置要发给群聊的id
													message.setReceipt(group
															.getGroupId());
													// A failed send is reported with a long toast and a
													// printed stack trace, and the thread then continues
													// below.
													try {
														// 发送消息
														EMChatManager
																.getInstance()
																.sendMessage(
																		message);
													} catch (EaseMobException e) {
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		ShareContactActivity.this,
																		"send msg failed",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
														e.printStackTrace();
													}
													// This is reached after both success and failure, so
													// the activity closes either way.
													progressDialog.dismiss();
													finish();
												}
											}).start();
										}
									}
								}, true);
						mDialog.show();
						// The width is applied after show() and is 90 percent of the display width
						// truncated to int; for example, 1080 px gives 972 px.
						WindowManager windowManager = getWindowManager();
						Display display = windowManager.getDefaultDisplay();
						WindowManager.LayoutParams lp = mDialog.getWindow()
								.getAttributes();
						// 设置宽度
						lp.width = (int) (display.getWidth() * 0.9);
						mDialog.getWindow().setAttributes(lp);
					}
				} else {
					// Contact rows follow the groups, so the group count is subtracted: with 3
					// groups, position 4 is contactList index 1.
					ImContactBean user = contactList.get(position
							- groupList.size());
					String userId = user.getUsername();

					if ("onion".equals(fromStr)) {
						Intent intent = new Intent(
								ShareContactActivity.this,
								PrepareRedBagActivity.class);
						intent.putExtra("from", "onion");
						intent.putExtra("userId", userId);
						intent.putExtra("chatType", CHATTYPE_SINGLE);
						ShareContactActivity.this.startActivity(intent);
					} else {
						final NoticeShareDialog mDialog = new NoticeShareDialog(
								ShareContactActivity.this, title, content,
								img_url, "发送", "取消",
								new NoticeShareDialog.OnCustomDialogListener() {
									@Override
									public void back(boolean confirm) {

										if (confirm) {
											progressDialog = OnionProgressDialog
													.createDialog(ShareContactActivity.this);
											progressDialog.setMessage("正在发送");
											progressDialog
													.setCanceledOnTouchOutside(false);
											progressDialog.show();

											new Thread(new Runnable() {
												public void run() {
													// The contact is looked up again inside the thread
													// using the captured final position, with the same
													// group offset.
													String userName = contactList
															.get(position
																	- groupList
																			.size())
															.getUsername();
													EMMessage message = EMMessage
															.createSendMessage(EMMessage.Type.TXT);
													// Single chat addresses one user, so the receipt
													// below is a username rather than a group id.
													message.setChatType(EMMessage.ChatType.Chat);
													TextMessageBody txtBody = new TextMessageBody(
															"");
													message.addBody(txtBody);
													message.setAttribute(
															"kChatMsgExTypeKey",
															6);
													message.setAttribute(
															"title", title);
													message.setAttribute(
															"desc", content);
													message.setAttribute("pic",
															img_url);
													message.setAttribute("url",
															url);
													// 设置要发给谁,用户username
													message.setReceipt(userName);
													try {
														// 发送消息
														EMChatManager
																.getInstance()
																.sendMessage(
																		message);
													} catch (EaseMobException e) {
														// On failure, the toast is posted to the UI thread
														// and the code falls through to dismiss and finish.
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		ShareContactActivity.this,
																		"send msg failed",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
														e.printStackTrace();
													}
													progressDialog.dismiss();
													finish();
												}
											}).start();
										}
									}
								}, true);
						mDialog.show();
						// Same 90 percent width rule as in the group branch.
						WindowManager windowManager = getWindowManager();
						Display display = windowManager.getDefaultDisplay();
						WindowManager.LayoutParams lp = mDialog.getWindow()
								.getAttributes();
						// 设置宽度
						lp.width = (int) (display.getWidth() * 0.9);
						mDialog.getWindow().setAttributes(lp);
					}
				}
			}
		});
	}

	/**
	 * 获取联系人列表，过滤掉自己、系统条目和昵称为空的联系人
	 */
	private void getContactList() {
		// Cleared first, so a repeated call rebuilds the list instead of appending to it.
		contactList.clear();
		// Entries with equal relation keep this map's iteration order, because Collections.sort is
		// stable.
		Map<String, ImContactBean> users = AlaApplication.getInstance()
				.getContactList();
		Iterator<Map.Entry<String, ImContactBean>> iterator = users.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImContactBean> entry = iterator.next();
			// Skips the entry keyed by the current user's own id and six fixed item_ keys; every
			// other value, including a null one, is added.
			if (!entry.getKey().equals(
					AlaApplication.getInstance().getOnionId())
					&& !entry.getKey().equals("item_redbag")
					&& !entry.getKey().equals("item_msg")
					&& !entry.getKey().equals("item_groups")
					&& !entry.getKey().equals("item_coupon")
					&& !entry.getKey().equals("item_activity")
					&& !entry.getKey().equals("item_mission"))
				contactList.add(entry.getValue());
		}

		// Removes contacts whose nick is null or only whitespace. After remove(p), the next item
		// shifts into slot p, so p-- makes the loop check it again; for example, [A, blank, blank,
		// B] keeps A and B. Null entries are left in place.
		for (int p = 0; p < contactList.size(); p++) {
			ImContactBean user = contactList.get(p);
			if (user != null) {
				if (user.getNick() == null || "".equals(user.getNick().trim())) {
					contactList.remove(p);
					p--;
				} else {
					// Prints each kept nickname to standard output.
					System.out.println("nick is:" + user.getNick());
				}
			}
		}

		// 排序
		Collections.sort(contactList, new Comparator<ImContactBean>() {
			@Override
			public int compare(ImContactBean user1, ImContactBean user2) {
				int flag = 0;
				// A null relation sorts after any non-null one, and two nulls compare equal. Otherwise relations are
				// parsed as integers and sorted ascending, so a relation that is not numeric
				// throws NumberFormatException here.
				if (user1.getRelation() == null || user2.getRelation() == null) {
					if (user1.getRelation() == null && user2.getRelation() == null) {
						flag = 0;
					} else {
						flag = user1.getRelation() == null ? 1 : -1;
					}
				} else {
					int rela1 = Integer.parseInt(user1.getRelation());
					int rela2 = Integer.parseInt(user2.getRelation());
					if (rela1 < rela2) {
						flag = -1;
					} else if (rela1 == rela2) {
						flag = 0;
					} else {
						flag = 1;
					}
				}
				return flag;

			}

		});
	}

}
