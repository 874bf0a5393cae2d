/*
 * Collects an onion amount, a red-packet count and a message, and checks the amount against the
 * locally stored onion balance. It asks for a password in a dialog, then calls
 * ServerProxy.sendRedBag on a background thread. On success it lowers the stored balance and packs
 * the server's id, creator and isAsk into a SendRedbagBean. When launched with from "onion", it
 * sends that bean as a chat message and opens the chat. Otherwise it returns the bean to the
 * caller as an activity result. chatType 1 fixes the count at one, while other values enable the
 * count field and show the group's member count.
 */
package com.jalnoren.txchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.txchat.contract.ChatContract;
import com.jalnoren.txchat.contract.GroupManagerContract;
import com.jalnoren.txchat.message.RedbagMessage;
import com.android.jalnoren.R;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.SendRedbagBean;
import com.zenbeno.util.T;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TxPareRedBagActivity extends BaseActivity {
	private int MIN_ONION = 0;// 单个红包洋葱发放的最小个数
	/**
	 * Holds the stored balance set in onCreate and is the upper bound the amount watcher clamps
	 * to.
	 */
	private long MAX_ONION = 0;// 单个红包洋葱发放的最大个数
	private EditText edtOnionNum, edtRedbagNum;
	private TextView tvGroupNum;
	/** 洋葱总数 */
	private TextView tv_onion_total;
	/** 留言 */
	private EditText et_word;
	/** 红包ID */
	private String redbag_id;
	/** 红包创建者ID */
	private String owner_id;
	/** 留言 */
	private String words;
	/** 红包个数 */
	private long redbag_num;
	/** 洋葱单个数量 */
	private int amount_single;
	/** 洋葱总个数 */
	private int onion_num;
	private OnionProgressDialog pd;
	private OwnerDao ownerDao;
	/** 会话ID */
	private String conversationId;
	/** 会话类型：1 私聊，2 群聊 */
	private int chatType;
	private String fromStr;
	private int isAsk;
	private String resultCode;
	private String resultMessage;
	/**
	 * Replaced by the server reply on the worker thread and read only inside the runOnUiThread
	 * block that follows.
	 */
	private Map<String, Object> map = new HashMap<>();

	public static void navTo(Context c, String isForm, int type, String conversationId) {
		Intent intent = navIntent(c, isForm, type, conversationId);
		c.startActivity(intent);
	}

	public static void navForResult(Activity c, int requestCode, String isForm, int type, String conversationId) {
		Intent intent = navIntent(c, isForm, type, conversationId);
		c.startActivityForResult(intent, requestCode);
	}

	/**
	 * "from" and "conversationId" are written only when non-empty, while chatType is always
	 * written; onCreate falls back to 1 when it is missing.
	 */
	private static Intent navIntent(Context c, String isForm, int type, String conversationId) {
		Intent intent = new Intent(c, TxPareRedBagActivity.class);
		if (!TextUtils.isEmpty(isForm)) {
			intent.putExtra("from", isForm);
		}
		intent.putExtra("chatType", type);
		if (!TextUtils.isEmpty(conversationId)) {
			intent.putExtra("conversationId", conversationId);
		}
		return intent;
	}

	DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");// 千分位分隔的整数格式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_redbag);
		ownerDao = OwnerDao.getInstance();
		// The stored balance string is parsed as a double and truncated, so "250.9" gives a cap of
		// 250.
		MAX_ONION = (long) Double.parseDouble(ownerDao.getOnionCount());

		tvGroupNum = F(R.id.tvGroupNum);
		tv_onion_total = (TextView) findViewById(R.id.tv_onion_total);
		tv_onion_total.setText(FormatUtil.FORMAT_NUM_COMMON.format(MAX_ONION));
		edtOnionNum = (EditText) findViewById(R.id.et_single_amount);
		edtRedbagNum = (EditText) findViewById(R.id.et_group_account);
		et_word = (EditText) findViewById(R.id.et_word);
		fromStr = getIntent().getStringExtra("from");
		chatType = getIntent().getIntExtra("chatType", 1);
		// In a private chat the count is locked at "1". conversationId is read here only for the
		// "onion" route, because only sendRedBag uses it.
		if (chatType == 1) {
			edtRedbagNum.setEnabled(false);
			edtRedbagNum.setText("1");
			if ("onion".equals(fromStr)) {
				conversationId = getIntent().getStringExtra("conversationId");
			}
		} else {
			edtRedbagNum.setEnabled(true);
			conversationId = getIntent().getStringExtra("conversationId");
			// The member-count label is filled asynchronously; a null list or an error leaves it
			// as the layout set it.
			GroupManagerContract.Presenter.getGroupMembers(conversationId,
					new TIMValueCallBack<List<TIMGroupMemberInfo>>() {

						@Override
						public void onError(int i, String s) {

						}

						@Override
						public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
							if (timGroupMemberInfos != null) {
								tvGroupNum.setText("本群共" + timGroupMemberInfos.size() + "人");
							}
						}
					});
		}
		edtOnionNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With MAX_ONION 250, typing 300 replaces the text with "250" and moves the cursor
				// to the end. The resulting re-entry sees 250, which is not above the cap, so it
				// stops. Text that fails to parse leaves num at 0 and is never clamped.
				if (s != null && !s.equals("") && MIN_ONION != -1 && MAX_ONION != -1) {
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}

					if (num > MAX_ONION) {
						showToast("您没有这么多洋葱哦！");
						String str = String.valueOf(MAX_ONION);
						edtOnionNum.setText(str);
						edtOnionNum.setSelection(str.length());
					}
				}
			}
		});
	}

	/** 点击确定 */
	public void confirm(View view) {
		words = et_word.getText().toString().trim();
		// A blank message falls back to a default greeting rather than blocking the send.
		if (TextUtils.isEmpty(words)) {
			words = "有洋葱真任性！";
		}
		String amount_single_str = edtOnionNum.getText().toString().trim();
		if (TextUtils.isEmpty(amount_single_str)) {
			T.showShort(this, "请输入洋葱个数");
			edtOnionNum.requestFocus();
			return;
		}
		String redbag_num_str = edtRedbagNum.getText().toString().trim();
		if (TextUtils.isEmpty(redbag_num_str)) {
			T.showShort(this, "请输入红包个数");
			edtRedbagNum.requestFocus();
			return;
		}
		// Both fields are checked for emptiness; text that does not parse as an int, such as "-"
		// or a value beyond int range, is handled like an empty field.
		try {
			amount_single = Integer.parseInt(amount_single_str);
		} catch (NumberFormatException e) {
			T.showShort(this, "请输入洋葱个数");
			edtOnionNum.requestFocus();
			return;
		}
		try {
			redbag_num = Integer.parseInt(redbag_num_str);
		} catch (NumberFormatException e) {
			T.showShort(this, "请输入红包个数");
			edtRedbagNum.requestFocus();
			return;
		}

		// The amount entered is the total handed to the server. For example, amount 5 with count 6
		// is refused, since each packet needs at least one onion.
		onion_num = amount_single;
		if (onion_num == 0) {
			showToast("发洋葱个数至少为1个");
			return;
		} else if (redbag_num == 0) {
			T.showShort(this, "红包个数至少为1个");
			return;
		} else if (redbag_num > onion_num) {
			showToast("洋葱不足");
			return;
		}
		// The progress dialog is only prepared here and is shown once the password dialog reports
		// a password.
		pd = OnionProgressDialog.createDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在生成红包");
		final FmDlgPassword fm = new FmDlgPassword();
		fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
			@Override
			public void onGetPassword(final String password) {
				pd.show();
				// The network call runs off the main thread; every result is applied on the UI
				// thread, including the dialog dismissal and any toast or navigation.
				new Thread(new Runnable() {

					@Override
					public void run() {

						map = ServerProxy.sendRedBag(password, onion_num, redbag_num, words);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								// An empty result map is reported as a connection timeout rather
								// than as a server error.
								if (map.isEmpty()) {
									Toast.makeText(getApplicationContext(), "服务器连接超时", Toast.LENGTH_SHORT).show();
								} else {
									resultCode = map.get("code").toString();
									if ("0".equals(resultCode)) {

										try {
											JSONObject mObject = (JSONObject) map.get("data");
											owner_id = mObject.get("creator").toString();
											redbag_id = mObject.get("id").toString();
											isAsk = mObject.getInt("isAsk");
											OwnerModel.getInstance().clearOwnerDataCache();
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// The local balance is decremented without waiting for a
										// refetch; for example, stored 250 minus 30 sent stores
										// "220".
										int formalOnionNum = (int) Double.parseDouble(ownerDao.getOnionCount());
										ownerDao.setOnionCount(String.valueOf(formalOnionNum - onion_num));

										SendRedbagBean bean = new SendRedbagBean();
										bean.setIsAsk(isAsk);
										bean.setCreator(owner_id);
										bean.setWords(words);
										bean.setNumber(redbag_num);
										bean.setAmount(String.valueOf(onion_num));
										bean.setId(redbag_id);
										// The "onion" route sends the message itself, while any
										// other caller receives the bean under "SendRedbagBean"
										// with RESULT_OK.
										if ("onion".equals(fromStr)) {
											sendRedBag(bean);
										} else {
											Intent intent = new Intent();
											intent.putExtra("SendRedbagBean", bean);
											setResult(RESULT_OK, intent);
											finish();
										}
									} else {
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
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	private void sendRedBag(SendRedbagBean bean) {
		// chatType 2 sends to a group conversation and any other value to a one-to-one chat. The
		// message is queued before the chat opens, and finish drops this screen from the back
		// stack.
		if (redbag_num == 0 || onion_num == 0) {
			return;
		}
		TIMConversationType type = TIMConversationType.Group;
		if (chatType == 2) {
			type = TIMConversationType.Group;

		} else {
			type = TIMConversationType.C2C;
		}
		ChatContract.Present.sendMessage(conversationId, type, new RedbagMessage(bean).getMessage());
		TxChatActivity.navToChat(this, conversationId, type);
		finish();
	}

}
