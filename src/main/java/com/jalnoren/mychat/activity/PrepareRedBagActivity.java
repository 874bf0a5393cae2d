/*
 * Collects the details of a red bag before it is sent: one onion amount for a single chat, or a
 * bag count and an onion total for a group chat, plus a message. Input is capped at the owner's
 * onion balance, first taken from the local OwnerDao and later replaced by the value the presenter
 * delivers to refreshUi. confirm validates the fields, asks for a password, calls
 * ServerProxy.sendRedBag on a worker thread and handles the reply on the UI thread. On success it
 * lowers the stored balance, then either sends the chat message itself (when opened with
 * from="onion") or hands the bag data back to the calling activity as its result.
 */
package com.jalnoren.mychat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.R;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.model.bean.OwnerDataBean;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 准备发送红包，输入红包个数、总额及留言等资料
 */
public class PrepareRedBagActivity extends BasePresentActivity<OwnerDataContract.Present,OwnerDataContract.View> implements OwnerDataContract.View {
	// 群聊、单聊类型
	public static final int CHATTYPE_SINGLE = 1;
	/**
	 * Values of the "chatType" extra; any value other than CHATTYPE_SINGLE takes the group
	 * branches.
	 */
	public static final int CHATTYPE_GROUP = 2;
	
	/**
	 * Lower bound for the amount fields; the text watchers skip all clamping when either bound is
	 * -1.
	 */
	private int MIN_ONION = 0;
	// 最大发送洋葱数以服务器返回为准（避免本地数据有误）
	private long MAX_ONION = 0;
	
	private RelativeLayout layout_single_amount;
	private RelativeLayout layout_group_account;
	private RelativeLayout layout_group_amount;
	private TextView tv_onion_total;
	private EditText et_single_amount;
	private EditText et_group_account;
	private EditText et_group_amount;
	private EditText et_word;
	private OnionProgressDialog pd;
	
	/**
	 * Reply of ServerProxy.sendRedBag, replaced on the worker thread and read on the UI thread; an
	 * empty map is treated as no reply, otherwise it is read for "code", "data" and "message".
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	private Map<String,Object> userInfoMap = new HashMap<String,Object>();
	private String resultCode;
	private String resultMessage;
	private String userInfoCode;
	private String userInfoMessage;
	
	private int amount_single;		//单聊洋葱数
	private int amount_group;		//群聊洋葱数
	private int account_group;		//群聊总人数
    /**
     * 1 for a single chat, otherwise the number the user typed as the bag count.
     */
    private int redbag_num;			//发红包个数
	/**
	 * Total onions in the bag: the single amount, or the group total.
	 */
	private int onion_num;			//发洋葱个数
	private String userId;
	private String groupId;
	private int chatType; // 单聊还是群聊
	/**
	 * fromStr equal to "onion" means this activity sends the chat message itself instead of
	 * returning a result.
	 */
	private String words, fromStr;
	
	private String owner_id;
	private String redbag_id;
	private String creatorName,creatorAvatar;
	private int isAsk;
	/**
	 * The balance is kept as text and parsed through double each time it is read.
	 */
	private OwnerDao ownerDao;		// 数据库，主要用来更新帐户洋葱数
	
	// 格式化数字，按千分位
	DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_send_redbag;
	}
	
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		ownerDao = OwnerDao.getInstance();
		
		// The stored balance is parsed as a double and truncated, so "1234.0" becomes 1234, shown
		// as "1,234" by the grouping format.
		MAX_ONION = (long) Double.parseDouble(ownerDao.getOnionCount());
		layout_single_amount = (RelativeLayout) findViewById(R.id.layout_single_amount);
		layout_group_account = (RelativeLayout) findViewById(R.id.layout_group_account);
		layout_group_amount = (RelativeLayout) findViewById(R.id.layout_group_amount);
		tv_onion_total = (TextView) findViewById(R.id.tv_onion_total);
		tv_onion_total.setText(decimalFormatOnionFinal.format(MAX_ONION));
		et_single_amount = (EditText) findViewById(R.id.et_single_amount);
		et_group_account = (EditText) findViewById(R.id.et_group_account);
		et_group_amount = (EditText) findViewById(R.id.et_group_amount);
		et_word = (EditText) findViewById(R.id.et_word);
		
		// 从洋葱的个人资料那发红包过来
		fromStr = getIntent().getStringExtra("from");
		// The presenter's answer arrives in refreshUi and overwrites MAX_ONION; until then the
		// locally stored balance caps the input.
		mPresent.getOwnerData();
		
		// A missing extra falls back to a single chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if(chatType == CHATTYPE_SINGLE){
			layout_single_amount.setVisibility(View.VISIBLE);
			layout_group_account.setVisibility(View.GONE);
			layout_group_amount.setVisibility(View.GONE);
			// The target id is only read when sendRedBag will use it, that is, on the "onion"
			// path.
			if("onion".equals(fromStr) ){
				userId = getIntent().getStringExtra("userId");
			}
		}else{
			layout_single_amount.setVisibility(View.GONE);
			layout_group_account.setVisibility(View.VISIBLE);
			layout_group_amount.setVisibility(View.VISIBLE);
			if("onion".equals(fromStr) ){
				groupId = getIntent().getStringExtra("groupId");
			}
		}

		// Keeps the typed amount within [MIN_ONION, MAX_ONION]; with a balance of 500, typing 800
		// replaces the text with "500".
		et_single_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && !s.equals("") && MIN_ONION!=-1 && MAX_ONION!=-1) {
					long num = 0;
					try {
						// Text that does not parse leaves num at 0, which is not below MIN_ONION,
						// so the field is left as typed.
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					// 不允许发送超过自己的洋葱个数
					if (num > MAX_ONION) {
						// setText fires this watcher again, but the new text is within range, so
						// the second pass changes nothing.
						s = String.valueOf(MAX_ONION);
						et_single_amount.setText(s);
						num = MAX_ONION;
					} else if (num < MIN_ONION) {
						s = String.valueOf(MIN_ONION);
						et_single_amount.setText(s);
						num = MIN_ONION;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Warns and resets the field if the value still exceeds the balance after editing.
				if (s != null && !s.equals("") && MIN_ONION!=-1 && MAX_ONION!=-1) {
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (num > MAX_ONION) {
						Toast.makeText(PrepareRedBagActivity.this, "您没有这么多洋葱哦！", Toast.LENGTH_SHORT).show();
						et_single_amount.setText(String.valueOf(MAX_ONION));
					}
				}
			}
		});

		// Same clamping, applied to the group onion total.
		et_group_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s != null && !s.equals("") && MIN_ONION!=-1 && MAX_ONION!=-1) {
					long num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (num > MAX_ONION) {
						s = String.valueOf(MAX_ONION);
						et_group_amount.setText(s);
						num = MAX_ONION;
					} else if (num < MIN_ONION) {
						s = String.valueOf(MIN_ONION);
						et_group_amount.setText(s);
						num = MIN_ONION;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("") && MIN_ONION!=-1 && MAX_ONION!=-1) {
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (num > MAX_ONION) {
						Toast.makeText(PrepareRedBagActivity.this, "您没有这么多洋葱哦！", Toast.LENGTH_SHORT).show();
						et_single_amount.setText(String.valueOf(MAX_ONION));
					}
				}
			}
		});
	}
	
	
	/**
	 * Click handler; every validation failure shows a toast, focuses the offending field and
	 * returns before any request is made.
	 */
	public void confirm(View view){
		words = et_word.getText().toString().trim();
		if(TextUtils.isEmpty(words)){
			// A blank message gets a default greeting.
			words = "恭喜发财，大吉大利！";
		}
		if(chatType == CHATTYPE_SINGLE){
			String amount_single_str = et_single_amount.getText().toString().trim();
			if(TextUtils.isEmpty(amount_single_str)){
				Toast.makeText(this, "请输入洋葱个数", 2000).show();
				et_single_amount.requestFocus();
				return;
			}
			try {
				amount_single = Integer.parseInt(amount_single_str);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入洋葱个数", 2000).show();
				et_single_amount.requestFocus();
				return;
			}
			// A single-chat bag is always one bag holding the whole amount.
			redbag_num = 1;
			onion_num = amount_single;
		}else{
			// Both group fields are checked for emptiness first and then parsed in order, so the
			// count field is reported before the total.
			String account_group_str = et_group_account.getText().toString().trim();
			String amount_group_str = et_group_amount.getText().toString().trim();
			if(TextUtils.isEmpty(account_group_str)){
				Toast.makeText(this, "请输入红包个数", 2000).show();
				et_group_account.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(amount_group_str)){
				Toast.makeText(this, "请输入洋葱总数", 2000).show();
				et_group_amount.requestFocus();
				return;
			}
			try {
				account_group = Integer.parseInt(account_group_str);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入红包个数", 2000).show();
				et_group_account.requestFocus();
				return;
			}
			try {
				amount_group = Integer.parseInt(amount_group_str);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入洋葱总数", 2000).show();
				et_group_amount.requestFocus();
				return;
			}
			redbag_num = account_group;
			onion_num = amount_group;
		}

		// A total of zero is rejected before any password is asked for.
		if(onion_num == 0){
			Toast.makeText(getApplicationContext(), "发洋葱个数至少为1个", 2000).show();
		} else {
			// The progress dialog is built here but only shown once a password has been entered.
			pd = OnionProgressDialog.createDialog(PrepareRedBagActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在生成红包");
			// 自定义密码输入对话框
			FmDlgPassword mDialog = new FmDlgPassword();
			// Runs after the password dialog returns; the network call stays off the UI thread and
			// all UI work is posted back with runOnUiThread.
			mDialog.setPasswordListener(new FmDlgPassword.PasswordListener() {
				@Override
				public void onGetPassword(final String pwd) {
					pd.show();
					new Thread(new Runnable() {
						public void run() {
							map = ServerProxy.sendRedBag(pwd, onion_num,redbag_num, words);
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									if (map.isEmpty()) {
										Toast.makeText(getApplicationContext(), "服务器连接超时", Toast.LENGTH_SHORT).show();
									} else {
										resultCode = map.get("code").toString();
										// Code "0" means success; "data" supplies the creator id,
										// bag id, creator nick, avatar and isAsk. A JSONException
										// stops reading there, leaving the remaining fields at
										// their previous values.
										if ("0".equals(resultCode)) {
											try {
												JSONObject json = (JSONObject) map.get("data");
												owner_id = json.get("creator").toString();
												redbag_id = json.get("id").toString();
												creatorName = json.getString("creatorNn");
												creatorAvatar = json.getString("creatorSa");
												isAsk = json.getInt("isAsk");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Deducts the sent amount from the stored balance: a
											// stored "1000" with 300 sent becomes "700".
											int formalOnionNum = (int) Double.parseDouble(ownerDao.getOnionCount());
											// 扣除发出的洋葱数，使数据库里的洋葱数保持最新
											ownerDao.setOnionCount(String.valueOf(formalOnionNum - onion_num));
											// On the "onion" path the message is sent from here;
											// otherwise the bag data goes back to the caller with
											// result code -1, the value of RESULT_OK.
											if("onion".equals(fromStr)){
												sendRedBag(isAsk, owner_id, creatorName, creatorAvatar, redbag_id, redbag_num, onion_num,words);
											}else{
												Intent intent = new Intent();
												intent.putExtra("isAsk", isAsk);
												intent.putExtra("creator", owner_id);
												intent.putExtra("creatorNn", creatorName);
												intent.putExtra("creatorSa", creatorAvatar);
												intent.putExtra("redbag_id", redbag_id);
												intent.putExtra("redbag_num", redbag_num);
												intent.putExtra("onion_num", onion_num);
												intent.putExtra("words", words);
												setResult(-1, intent);
												finish();
											}
										} else {
											// On a non-zero code the server's own message is shown
											// and the activity stays open.
											resultMessage = map.get("message").toString();
											Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
						}
					}).start();
				}
			});
			// Shows the password dialog; the listener above does the rest.
			FmDlgUtil.showFmDlg(getSupportFragmentManager(), mDialog);
		}
	}
	
	/**
	 * 
	 * @param owner_id	红包发出者user_id
	 * @param creatorNn  红包发出者nick_name
	 * @param redbag_id	红包id
	 * @param redbag_num 红包个数
	 * @param onion_num	红包总额
	 */
	private void sendRedBag(int isAsk, String owner_id,String creatorNn,String creatorSa,String redbag_id,int redbag_num,int onion_num,String words) {
		// Nothing is sent for an empty bag.
		if(redbag_num == 0 || onion_num ==0 ){
			return;
		}
		System.out.println("sendRedBag --------------->");
		String un,avatar;
		// The text body carries the message, while the attributes carry the bag data; group
		// messages also carry the sender's nick and avatar and go to groupId instead of userId.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		String toChatUsername = userId;
		if(chatType == CHATTYPE_GROUP){
			message.setChatType(EMMessage.ChatType.GroupChat);
			un = creatorNn;
			avatar = creatorSa;
			message.setAttribute("un", un);
			message.setAttribute("avatar", avatar);
			toChatUsername = groupId;
		}
		TextMessageBody txtBody = new TextMessageBody(words);
		// 设置消息body
		message.addBody(txtBody);
		
		// 红包数据用于增加消息扩展部分的内容
		message.setAttribute("kChatMsgExTypeKey", 1);
		message.setAttribute("id", redbag_id);
		message.setAttribute("isAsk", isAsk);
		message.setAttribute("words", words);
		message.setAttribute("count", redbag_num);
		message.setAttribute("amount", onion_num);
		message.setAttribute("creator", owner_id);
		//添加消息等级
		message.setAttribute("level",ownerDao.getLevel());
		// Addresses the message to the user or group chosen above.
		message.setReceipt(toChatUsername);
		try { 
			//发送消息
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			// A failed send only shows a toast; the chat screen is still opened below.
			Toast.makeText(this, "send msg failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} 
		// Opens the chat for the same conversation and closes this screen.
		Intent intent = new Intent(this, ChatActivity.class);
		if(chatType == CHATTYPE_GROUP){
			intent.putExtra("chatType", CHATTYPE_GROUP);
			intent.putExtra("groupId", groupId);
		}else{
			intent.putExtra("chatType", CHATTYPE_SINGLE);
			intent.putExtra("userId", userId);
		}
		startActivity(intent);
		finish();
	}


	@Override
	protected OwnerDataContract.Present createPresent() {
		return new OwnerDataContract.Present();
	}

	@Override
	protected OwnerDataContract.View getPresentView() {
		return this;
	}

	/**
	 * The presenter's balance replaces MAX_ONION and the shown total, so later edits are capped by
	 * it.
	 */
	@Override
	public void refreshUi(OwnerDataBean ownerData) {
		String str_onion_total = ownerData.getAmountOnion();
		// 数字格式化，按千分位分割显示
		tv_onion_total.setText(decimalFormatOnionFinal.format(Double.parseDouble(str_onion_total)));
		MAX_ONION = (long)Double.parseDouble(str_onion_total);
	}
	
}
