/*
 * Lets the user pick how many PK rounds to send, capped at the remaining count passed in, and then
 * sends the PK by one of three paths chosen by the "from" extra. With "pk", it creates the PK on
 * the server, creates a new private group from the passed name and members, sends a PK group
 * message there and opens the chat. With "groupPK", it does the same server step but sends to the
 * existing groupId. Otherwise it launches PkInitActivity for a result and forwards the returned
 * "times" to its own caller. State read in onCreate (fromStr, groupName, membersList, groupId) is
 * used later by the send methods, and the progress dialog field is shared by all three background
 * tasks.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.activity.ChatActivity;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PkPrepareActivity extends BaseActivity {

	// 1:单聊，2：群聊
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int REQUEST_CODE_SEND_PK  = 32;
	
	/**
	 * restTimes defaults to 0 when the "times" extra is missing, which puts the screen in the
	 * no-PK state.
	 */
	private int chatType,restTimes;
	private OnionProgressDialog pd;
	private EditText et_times;
	/**
	 * Written by the worker thread in preparePkData and read afterwards inside the runOnUiThread
	 * block it posts.
	 */
	private Map<String, Object> map_prepare = new HashMap<String, Object>();
	private String resultCode_prepare, resultMessage_prepare, fromStr;
	private Button btn_pk;
	private TextView tv_times_group, tv_times_single;
	private LinearLayout layout_group_pk, layout_single_pk, layout_no_pk;
	
	private OwnerDao ownerDao;

	// 创建群组前的参数
	private String groupName, groupId;
	private List<String> membersList;

	private int MIN_TIME = 1;// 最少PK次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_prepare);
		ownerDao = OwnerDao.getInstance();
		// "pk" means create a new group, "groupPK" means send to an existing group, and any other
		// value (including null) uses the local PkInitActivity path.
		fromStr = getIntent().getStringExtra("from");
		chatType = getIntent().getIntExtra("chatType", 1);
		restTimes = getIntent().getIntExtra("times", 0);
		// 初始化一些由上一个页面传过来的参数
		if ("pk".equals(fromStr)) {
			// For "pk", groupName and membersList must be supplied, since sendPK_Exception builds
			// the new group from them.
			groupName = getIntent().getStringExtra("groupName");
			membersList = getIntent().getStringArrayListExtra("membersList");
		} else if("groupPK".equals(fromStr)){
			// groupId becomes the message receiver and the chat target in sendGroupPK.
			groupId = getIntent().getStringExtra("groupId");
		}
		layout_group_pk = (LinearLayout) findViewById(R.id.layout_group_pk);
		layout_single_pk = (LinearLayout) findViewById(R.id.layout_single_pk);
		layout_no_pk = (LinearLayout) findViewById(R.id.layout_no_pk);
		et_times = (EditText) findViewById(R.id.et_times);
		tv_times_group = (TextView) findViewById(R.id.tv_pk_times_group);
		tv_times_single = (TextView) findViewById(R.id.tv_pk_times_single);
		btn_pk = (Button) findViewById(R.id.btn_pk);
		// Exactly one of the three layouts is left visible: single, group, or no-PK.
		if (restTimes > 0) {// 有pk次数的时候可以发送pk,单聊
			layout_no_pk.setVisibility(View.GONE);
			if (chatType == CHATTYPE_SINGLE) {
				layout_group_pk.setVisibility(View.GONE);
				layout_single_pk.setVisibility(View.VISIBLE);
			} else {
				//群聊
				layout_group_pk.setVisibility(View.VISIBLE);
				layout_single_pk.setVisibility(View.GONE);
			}
		} else { // 没有pk次数的时候不能发送pk
			layout_group_pk.setVisibility(View.GONE);
			layout_single_pk.setVisibility(View.GONE);
			layout_no_pk.setVisibility(View.VISIBLE);
			// With no rounds left, the button is disabled and only the no-PK layout shows.
			btn_pk.setEnabled(false);
		}
		// 赋值
		tv_times_group.setText(String.valueOf(restTimes));
		// Both counters show the same remaining value; only the visible layout matters.
		tv_times_single.setText(String.valueOf(restTimes));
		// 有pk次数,可以输入次数
		et_times.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && !s.equals("")) {
					int input_times = 0;
					try {
						input_times = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					if (input_times > restTimes) {
					} else if (input_times < MIN_TIME){
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clamps the typed count to restTimes. For example, with restTimes 5, typing 8
				// shows a toast and resets the text to "5". The reset fires the watcher again, but
				// 5 is not greater than 5, so it stops there. Text that does not parse leaves
				// input_times at 0 and is kept.
				if (s != null && !s.equals("")) {
					int input_times = 0;
					try {
						input_times = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					if (input_times > restTimes) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getApplicationContext(), "您没有这么多PK次数哦", 0)
								.show();
						et_times.setText(String.valueOf(restTimes));
					}
				}
			}
		});
	}

	/**
	 * 群发或群加次数时先向服务器创建pk再发送,否则跳转PkInitActivity
	 * 
	 * @param v
	 */
	public void confirm(View v) {
		String str_times = et_times.getText().toString().trim();
		// Both server-backed paths require a non-empty count before contacting the server.
		if ("pk".equals(fromStr)||"groupPK".equals(fromStr)) {//群发或者群加次数
			if (TextUtils.isEmpty(str_times)) {
				Toast.makeText(this, "PK次数不能为空", 0).show();
				et_times.requestFocus();
			} else {
				preparePkData(Integer.parseInt(str_times));
			}
		} else if(chatType == CHATTYPE_GROUP && TextUtils.isEmpty(str_times)){
			Toast.makeText(this, "PK次数不能为空", 0).show();
			et_times.requestFocus();
		} else if(chatType == CHATTYPE_SINGLE) {
			// Single chat always sends exactly one round, whatever was typed.
			Intent intent = new Intent(PkPrepareActivity.this, PkInitActivity.class);
			intent.putExtra("times", 1);
			intent.putExtra("chatType", chatType);
			startActivityForResult(intent, REQUEST_CODE_SEND_PK);
		}else{
			// Reached only for group chat with non-empty text; the parsed count goes to
			// PkInitActivity and comes back through onActivityResult.
			Intent intent = new Intent(PkPrepareActivity.this, PkInitActivity.class);
			intent.putExtra("times", Integer.parseInt(str_times));
			intent.putExtra("chatType", chatType);
			startActivityForResult(intent, REQUEST_CODE_SEND_PK);
		}
	}

	/**
	 *  群发进入跳转,直接发起即可
	 * @param owner_id
	 * @param pk_id
	 * @param times
	 * @param words
	 * @param nickName
	 * @param avatarUrl
	 */
	private void sendGroupPK(final String owner_id, final String  pk_id, final int times,final String words,final String nickName,final String avatarUrl){
		// The dialog is closed by touching outside; it is dismissed only by the posted UI task.
		pd = OnionProgressDialog.createDialog(PkPrepareActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The worker thread only posts back to the UI thread, so building and sending the message
		// happen on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// A count of 0 from the server dismisses the dialog and leaves this screen
						// open without sending.
						if (times != 0) {
							System.out.println("sendPK --------------->");
							EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
							message.setChatType(ChatType.GroupChat);// 设置为群聊消息
							message.setAttribute("un", nickName);
							message.setAttribute("avatar", avatarUrl);
							TextMessageBody txtBody = new TextMessageBody(words);
							message.addBody(txtBody);// 设置消息body
							// Same attribute keys and values as in sendPK_Exception, so PK
							// messages from both paths carry identical fields.
							message.setAttribute("kChatMsgExTypeKey", 2);// 1:普通文本 , 2:pk消息
							message.setAttribute("id",pk_id);
							message.setAttribute("words", words);
							message.setAttribute("count", times);
							message.setAttribute("creator", owner_id);
							// 设置发送方的等级
							message.setAttribute("level", ownerDao.getLevel());
							message.setReceipt(groupId); // 设置接收方

							// A send failure only shows a toast; the code still opens the chat and
							// finishes.
							try {
								EMChatManager.getInstance().sendMessage(message);
							} catch (EaseMobException e) {
								Toast.makeText(PkPrepareActivity.this, "send msg failed", 1).show();
								e.printStackTrace();
							}
							// Finishing after opening the chat removes this screen from the back
							// stack.
							Intent intent = new Intent(PkPrepareActivity.this,ChatActivity.class);
							intent.putExtra("chatType", CHATTYPE_GROUP);
							intent.putExtra("groupId", groupId);
							startActivity(intent);
							finish();
						}
					};
				});
			}
		}).start();
	}

	/**
	 * 向服务器创建pk,成功后发送pk消息
	 * @param times 
	 */
	private void preparePkData(final int times) {
		pd = OnionProgressDialog.createDialog(PkPrepareActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the main thread; its map is stored in the field for
				// the UI task below.
				map_prepare = ServerProxy.sendPK(times);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// An empty map is reported as a connection timeout.
						if (map_prepare.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器连接超时",
									Toast.LENGTH_SHORT).show();
						} else {
							// Code "0" means success; any other code shows the server's "message"
							// text.
							resultCode_prepare = map_prepare.get("code")
									.toString();

							if ("0".equals(resultCode_prepare)) {
								try {
									JSONObject mObject = (JSONObject) map_prepare
									.get("data");
									String owner_id = mObject.get("creator").toString();
									String owner_name = mObject.getString("creatorNn");
									String owner_avatar = mObject.getString("creatorSa");
									String pk_id = mObject.get("id").toString();
									// This local shadows the parameter, so the round count sent is
									// the server's "number", not the value typed.
									int times = mObject.getInt("number");
									String words = owner_name + "发起了PK挑战";
									// Any other fromStr value reaches here only if preparePkData
									// was called, which confirm does just for "pk" and "groupPK".
									if("pk".equals(fromStr)){
										sendPK_Exception(owner_id, pk_id, times, words, owner_name, owner_avatar);
									}else if("groupPK".equals(fromStr)){
										sendGroupPK(owner_id, pk_id, times, words, owner_name, owner_avatar);
									}
								} catch (JSONException e) {
									// A missing or mistyped JSON field only logs; the dialog was
									// already dismissed above.
									e.printStackTrace();
								}
							} else {
								resultMessage_prepare = map_prepare.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										resultMessage_prepare, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}

				});

			}
		}).start();
	}

	/**
	 * 先创建群组,再向新群发送pk
	 */
	private void sendPK_Exception(final String owner_id, final String  pk_id, final int times,final String words,final String nickName,final String avatarUrl) {
		// Replaces the dialog reference from preparePkData, which was dismissed before this call.
		pd = OnionProgressDialog.createDialog(PkPrepareActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Group creation blocks, so it runs on this worker thread; the members list is
				// converted to an array for the SDK call.
				try {
					// 创建群
					EMGroup newGroup = EMGroupManager.getInstance().createPrivateGroup(
							groupName, "test", membersList.toArray(new String[]{}), false,
							500);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							if (times != 0) {
								System.out.println("sendPK --------------->");
								EMMessage message = EMMessage
										.createSendMessage(EMMessage.Type.TXT);
								message.setChatType(ChatType.GroupChat);// 设置为群聊消息
								message.setAttribute("un", nickName);// 发送者昵称
								message.setAttribute("avatar", avatarUrl);// 发送者头像
								TextMessageBody txtBody = new TextMessageBody(
										words);
								message.addBody(txtBody);// 设置消息body
								message.setAttribute("kChatMsgExTypeKey", 2);// 1:普通文本 , 2:pk消息
								message.setAttribute("id", pk_id);// pk id
								message.setAttribute("words", words);
								message.setAttribute("count", times);
								message.setAttribute("creator", owner_id);
								// 设置发送方的等级
								message.setAttribute("level", ownerDao.getLevel());// 发送者level

								// The new group's id is both the receiver and the chat opened
								// next, so the user lands in the group that just got the PK.
								message.setReceipt(newGroup.getGroupId()); // 设置接收方
								try {
									EMChatManager.getInstance()
											.sendMessage(message);
								} catch (EaseMobException e) {
									Toast.makeText(PkPrepareActivity.this,
											"send msg failed", 1).show();
									e.printStackTrace();
								}
								Intent intent = new Intent(
										PkPrepareActivity.this,
										ChatActivity.class);
								intent.putExtra("chatType", CHATTYPE_GROUP);
								intent.putExtra("groupId", newGroup.getGroupId());
								startActivity(intent);
								finish();
							}
						}
					});
				} catch (final EaseMobException e) {
					// On a failed group creation, no message is sent and the screen stays open
					// with the error shown.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(PkPrepareActivity.this, "Failed " + e.getLocalizedMessage(), 1).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the PkInitActivity launch are handled. A null data (for example when
		// that screen is closed before its timer) leaves this screen open. Otherwise the "times"
		// value is passed up to this activity's own caller and this activity finishes.
		if (requestCode == REQUEST_CODE_SEND_PK){
			if (data != null){
				int times = data.getIntExtra("times", 1);
				Intent intent = new Intent();
				intent.putExtra("times", times);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
}
