/*
 * Shows the split of an investment across account, onion and card amounts taken from the Intent,
 * then submits it on background threads and turns each server reply into a toast, dialog or new
 * screen. When the card amount is "0.00" the verification rows are hidden and confirm calls
 * ServerProxy.invest in one step. Otherwise sendVerify first calls invest with an empty password
 * to get a ticket and tradeNo, and confirm then sends them to investAdvance with the SMS code. A
 * successful advance posts message 1, which loads user info into OwnerDao and then posts message 0
 * to check the investment status and pick a coupon or success dialog. A 60-second resend countdown
 * is saved in SharedPreferences so onResume can resume it; onCreate, onStop and the timer's finish
 * clear it.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgIncomeLift;
import com.android.jalnoren.dialog.FmDlgInvestSucceed;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认投资页面
 *
 */
public class InvestConfirmActivity extends BaseActivity {
	/**
	 * Holds the latest server reply; each request thread overwrites it and the UI runnable it
	 * posts reads it back.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> userInfoMap = new HashMap<String, Object>();
	private Map<String, Object> mapVerify = new HashMap<String, Object>();
	private String submitTime, investTime, profitTime;
	private int status;
	private Button verifyBtn;
	private TextView tv_account_money,tv_onion_money,tv_card_money,tv_total_money;
	/**
	 * Kept as the strings received from the Intent and passed to the server unchanged, except that
	 * a card amount of "0.00" becomes "0".
	 */
	private String money_account,money_onion, money_card, money_total;
	private EditText et_verify,et_pwd;
	private LinearLayout layout_verify_text;
	private RelativeLayout layout_verify;
	/**
	 * Set only when sendVerify gets code "0"; until then investAdvance receives the empty ticket
	 * and a tradeNo of 0.
	 */
	private String ticket="";
	private long tradeNo;
	private OnionProgressDialog pd;
	private String resultCode,resultMessage;
	
	/**
	 * Filled by checkInvestStatus from the "ticket" object; id is what a claimed coupon refers to,
	 * and awardDays and targetAward fill the success text.
	 */
	private String id, targetInvest, targetAward, awardDays;
	
	private String userInfoCode, userInfoMessage;
	
	private OwnerDao ownerDao;
	
	private static final String CLICK_FILENAME = "click_time_invest_confirm";// sharePreferences文件名称
	/**
	 * Milliseconds since the last send request; onResume compares it with 60 000 to decide whether
	 * a countdown is still running.
	 */
	private long time_difference = 0;// 距上次发送验证码已过的时长
	private TimeCount timeCount;
	private String codeVerify, messageVerify;
	/**
	 * Stays 0 when nothing is saved, which makes the elapsed time far larger than the 60 s window.
	 */
	private long start_time = 0;
	private long current_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_confirm);
		System.out.println("InvestConfirm --> onCreate");
		ownerDao = OwnerDao.getInstance();
		verifyBtn = (Button) findViewById(R.id.id_send_btn);// 倒计时按钮
		// Gives timeCount an object before any send, so onStop can cancel it; onResume and
		// sendVerify replace it with a started timer.
		timeCount = new TimeCount(60 * 1000, 1000);
		Intent intent = getIntent();
		money_account = intent.getStringExtra("money_account");
		money_onion = intent.getStringExtra("money_onion");
		money_card = intent.getStringExtra("money_card");
		money_total = intent.getStringExtra("money_total");
		tv_account_money = (TextView) findViewById(R.id.confirm_invest_account_money);
		tv_onion_money = (TextView) findViewById(R.id.confirm_invest_onion_money);
		tv_card_money = (TextView) findViewById(R.id.confirm_invest_card_money);
		tv_total_money = (TextView) findViewById(R.id.confirm_invest_amount_money);
		tv_account_money.setText(money_account);
		tv_onion_money.setText(money_onion);
		tv_card_money.setText(money_card);
		tv_total_money.setText(money_total);
		layout_verify_text = (LinearLayout) findViewById(R.id.layout_verify_text);
		layout_verify = (RelativeLayout) findViewById(R.id.layout_verify);
		et_verify = (EditText) findViewById(R.id.et_verify);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// Exact string match: only "0.00" hides the verification rows, and the hidden
		// layout_verify is what later makes confirm take the one-step path.
		if ("0.00".equals(money_card)) {
			money_card = "0";
			layout_verify_text.setVisibility(View.GONE);
			layout_verify.setVisibility(View.GONE);
		}
		
		// Clearing the saved send time means a new instance starts with no countdown;
		// loadClickTime then returns 0 and onResume starts no timer.
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME,
				MODE_PRIVATE);// 删除之前的记录时间  
		android.content.SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * 0: 查询投资状态, 1: 获取用户信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so both branches run there; this lets the
			// worker thread in getUserInfoFromServer hand over to checkInvestStatus, which shows
			// dialogs.
			if (msg.what==0) {
				checkInvestStatus();
			}else if(msg.what==1){
				getUserInfoFromServer();
			}
		}
	};

	@Override
	protected void onResume() {
		AlaApplication.pwdErrorTimes = 0;// 密码错误次数归零
		// Example: send saved at 1 000 ms and now 21 000 ms gives 20 000 ms elapsed, so a 40 000
		// ms timer starts and the button counts down from about 40秒.
		start_time = loadClickTime();// 读取时间
		current_time = System.currentTimeMillis();// 获取当前时间
		time_difference = current_time - start_time;// 已过时长=当前时间-起始时间
		if (time_difference < 60 * 1000) {// 如果已经有点击且未点完
			timeCount = new TimeCount(60 * 1000 - time_difference, 1000);// 构建实际剩余秒数倒计时
			timeCount.start();
			verifyBtn.setClickable(false);// 发送验证码按钮不可点击
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		AlaApplication.pwdErrorTimes = 0;// 密码错误次数归零
		System.out.println("InvestConfirm --> onStop");
		// Cancelling and clearing here means leaving the screen drops any countdown, and the
		// button is clickable again on return.
		if (timeCount != null) {
			timeCount.cancel();// 取消Count
		}
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME,
				MODE_PRIVATE);// 删除之前的记录时间
		android.content.SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
		verifyBtn.setText(R.string.register_send_verify);
		verifyBtn.setClickable(true);
		super.onStop();
	}

	/**
	 * OK dismisses the dialog, then claims the coupon by its parsed id; Long.parseLong throws
	 * NumberFormatException if id is not numeric.
	 */
	private void popCouponConfirmDialog(String content_desc) {
		FmDlgIncomeLift fm = FmDlgIncomeLift.newInstance(content_desc);
		/* OK Button Listener */
		fm.setOkListener(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				fm.dismiss();
				if (id!=null&&!"".equals(id)) {
					long mId = Long.parseLong(id);
					useNewCoupon(mId);
				}
			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}
	/**
	 * 带"返回首页"按钮的提示dialog
	 */
	private void popupDialog(String content_desc, String btn_Cancel) {
		// OK returns to MainActivity and finishes this screen; a cancel button is added only for a
		// non-empty label, and every caller here passes "".
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setOkButton("返回首页").setContent(content_desc);
		if (!TextUtils.isEmpty(btn_Cancel)) {
			builder.setCancelButton(btn_Cancel);
		}
		
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		/* OK Button Listener */
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				Intent intent = new Intent(InvestConfirmActivity.this,MainActivity.class);
				InvestConfirmActivity.this.startActivity(intent);
				InvestConfirmActivity.this.finish();
				fm.dismiss();
			}
		});

		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}

	/**
	 * 密码错误提示dialog
	 */
	private void popPwdErrorDialog(String content) {
		// OK opens ResetPwdActivity with from=1 and closes this screen; only OK gets a listener
		// here.
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setOkButton("忘记密码").setCancelButton("再试一次").setContent(content);

		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				startActivity(new Intent(InvestConfirmActivity.this,
						ResetPwdActivity.class).putExtra("from", "1"));
				InvestConfirmActivity.this.finish();
			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}

	/**
	 * The back action finishes this screen and opens MainActivity.
	 */
	private void popInvestSuccDlg(String title_desc) {
		FmDlgInvestSucceed fm = new FmDlgInvestSucceed();
		fm.setmClickBack(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				Intent intent = new Intent(InvestConfirmActivity.this,MainActivity.class);
				InvestConfirmActivity.this.finish();
				InvestConfirmActivity.this.startActivity(intent);
				fm.dismiss();
			}
		});

		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}
	
	/**
	 * Asks the server about the coupon in use: a non-empty "data" value first shows a confirm
	 * dialog before claiming, otherwise the coupon in id is claimed at once.
	 */
	private void checkUsingCoupon() {
		// 数据缓冲
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.confirm_invest_investing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				map = ServerProxy.checkUsingCoupon();
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (!map.isEmpty()) {
							// A non-empty reply is expected to carry "code", and "message" on
							// failure; a missing key throws NullPointerException on the main
							// thread.
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								// 返回数据不为空时先弹出确认dialog,否则直接领取红包
								if (map.get("data")!=null&&!"".equals(map.get("data").toString())) {
									JSONObject object = (JSONObject) map.get("data");
									String content_desc = getResources().getString(R.string.coupon_dialog_formal_desc);
									popCouponConfirmDialog(content_desc);
								}else {
									if (id!=null&&!"".equals(id)) {
										long mId = Long.parseLong(id);
										useNewCoupon(mId);
									}
								}
									
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(resultCode)) {
								showRelogin();
							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Claims the coupon with the given id; on code "0" the success text is built from awardDays
	 * and targetAward set earlier by checkInvestStatus.
	 */
	private void useNewCoupon(final long id) {
		// 数据缓冲
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.confirm_invest_investing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				map = ServerProxy.startCoupon(id);
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (!map.isEmpty()) {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
							    //领取成功，显示dialog
								String content_desc = String.format(getResources().getString(R.string.coupon_dialog_success_desc), awardDays, targetAward);
								popupDialog(content_desc, "");
								
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(resultCode)) {
								showRelogin();
							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 红包提示dialog: 可以使用时提示用户是否使用,否则提示继续投资
	 */
	private void popupCouponDialog(String content_desc, String btnOk, final boolean canBeUse) {
		// When canBeUse is true, OK goes to checkUsingCoupon and cancel shows the cancel notice;
		// when false, OK opens InvestActivity25 to invest more and cancel returns to MainActivity.
		FmDlgIncomeLift fm = FmDlgIncomeLift.newInstance(content_desc, btnOk);
		/* OK Button Listener */
		fm.setOkListener(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				if (canBeUse) {
					checkUsingCoupon();
				}else {
					Intent intent = new Intent(InvestConfirmActivity.this, InvestActivity25.class);
					InvestConfirmActivity.this.startActivity(intent);
					InvestConfirmActivity.this.finish();
				}
				
			}
		});
		
		fm.setCancelListener(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				if (canBeUse) {
					String content_desc = getResources().getString(R.string.coupon_dialog_cancel_desc);
					popupDialog(content_desc, "");
				}else {
					InvestConfirmActivity.this.finish();
					InvestConfirmActivity.this.startActivity(new Intent(InvestConfirmActivity.this, MainActivity.class));
				}
			}
		});

		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}
	
	/**
	 * 发起投资交易
	 */
	public void confirm(View view) {
		// In debug mode the password, code and server call are skipped and the success screen
		// opens with only the total amount.
		if (AlaApplication.isDebugMode) {// 跳过【验证码】检查
			Intent intent = new Intent(InvestConfirmActivity.this,InvestSuccessActivity.class);
			intent.putExtra("money_total", money_total);
			startActivity(intent);
		} else {
			final String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {// 密码为空
				Toast.makeText(InvestConfirmActivity.this, R.string.Password_cannot_be_empty,Toast.LENGTH_SHORT).show();
				et_pwd.requestFocus();
			} else {
				// A hidden layout_verify (card amount "0.00") means one-step invest with the
				// password; a visible one means investAdvance with the ticket and tradeNo from
				// sendVerify.
				if (layout_verify.getVisibility() == View.GONE) {
					// 数据缓冲
					pd = OnionProgressDialog.createDialog(this);
					pd.setMessage(getString(R.string.confirm_invest_investing));
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					new Thread(new Runnable() {
						public void run() {
							map = ServerProxy.invest(money_total, money_onion,money_account, money_card, pwd);
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									if (map.isEmpty()) {
										Toast.makeText(getApplicationContext(),"服务器响应超时", Toast.LENGTH_SHORT).show();
									} else {
										resultCode = map.get("code").toString();
										if ("0".equals(resultCode)) {
											// If parsing throws, the fields keep their earlier
											// values (null or 0 at first) and the success screen
											// still opens.
											try {
												JSONObject data = (JSONObject) map.get("info");
												submitTime = data.get("submitTime").toString();
												investTime = data.get("investTime").toString();
												profitTime = data.get("profitTime").toString();
												status = data.getInt("status");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Intent intent = new Intent(InvestConfirmActivity.this,InvestSuccessActivity.class);
											intent.putExtra("from", "account");
											intent.putExtra("money_total", money_total);
											intent.putExtra("status", status);
											intent.putExtra("submitTime",submitTime);
											intent.putExtra("investTime",investTime);
											intent.putExtra("profitTime",profitTime);
											intent.putExtra("money_onion",money_onion);
											intent.putExtra("money_account",money_account);
											startActivity(intent);
											InvestConfirmActivity.this.finish();
										} else {
											resultMessage = map.get("message").toString();
											Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
						}
					}).start();

				} else {
					final String verifyNum = et_verify.getText().toString().trim();
					if (TextUtils.isEmpty(verifyNum)) {// 验证码为空
						Toast.makeText(InvestConfirmActivity.this,R.string.verify_cannot_be_empty, Toast.LENGTH_SHORT).show();
						et_verify.requestFocus();
					} else {
						// 数据缓冲
						pd = OnionProgressDialog.createDialog(this);
						pd.setMessage(getString(R.string.confirm_invest_investing));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						new Thread(new Runnable() {
							public void run() {
								map = ServerProxy.investAdvance(ticket, tradeNo, verifyNum, pwd);
								runOnUiThread(new Runnable() {
									public void run() {
										// On code "0" the progress dialog stays up through the 8 s
										// wait and is dismissed in getUserInfoFromServer; the
										// session-error branch also leaves it shown.
										if (map.isEmpty()) {
											pd.dismiss();
											Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
										} else {
											resultCode = map.get("code").toString();
											if ("0".equals(resultCode)) {// 成功无返回值
												handler.sendMessage(handler.obtainMessage(1));
											} else if ("1020".equals(resultCode)) {// 密码错误
												// The counter is reset in onResume and onStop, so
												// the first 1020 reply shows a toast and the second
												// in a row shows the forgot-password dialog.
												AlaApplication.pwdErrorTimes++;
												pd.dismiss();
												resultMessage = map.get("message").toString();
												if (AlaApplication.pwdErrorTimes>1) {// 密码错误次数大于1
													popPwdErrorDialog(resultMessage);
												}else {
													Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
												}
											} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
												showRelogin();
											} else {
												pd.dismiss();
												resultMessage = map.get("message").toString();
												Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
							}
						}).start();
					}
				}
			}
		}
	}
	
	/**
	 * Status 1 with a non-empty "ticket" leads to the coupon dialogs; status 1 without a ticket,
	 * and every other status, show the success dialog.
	 */
	private void checkInvestStatus() {
		// 数据缓冲
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.confirm_invest_investing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				map = ServerProxy.checkInvest(tradeNo);
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (!map.isEmpty()) {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								JSONObject object = (JSONObject) map.get("info");
								try {
									int status = object.getInt("status");
									if (status==1) {// 投资成功
										if (!"".equals(map.get("ticket").toString())) {
											JSONObject mData = (JSONObject) map.get("ticket");
											id = mData.get("id").toString();
											// The server value is divided by 100 before display,
											// e.g. 1250 becomes "12.5".
											targetAward = String.valueOf(mData.getDouble("targetAward")/100);
											targetInvest = mData.get("targetInvest").toString();
											awardDays = mData.get("awardDays").toString();
											String areadyInvest = mData.get("areadyInvest").toString();
											String remainMoney = mData.get("moreInvest").toString();
											// moreInvest is truncated toward zero, so "0.5" counts
											// as 0 and "-3" as -3; both offer the coupon now,
											// while "20" asks the user to invest more.
											if ((int)Float.parseFloat(remainMoney)<=0) {// 不需要再投钱,弹出可以使用红包的dialog
												String title_desc = getResources().getString(R.string.coupon_dialog_success_title);
												String content_desc = String.format(getResources().getString(R.string.coupon_dialog_desc), targetAward);
												popupCouponDialog(content_desc, "", true);
											}else {
												String title_desc = getResources().getString(R.string.coupon_dialog_success_title);
												String content_desc = String.format(getResources().getString(R.string.coupon_dialog_tmp_desc), targetInvest, targetAward, remainMoney);
												popupCouponDialog(content_desc, "继续投资", false);
											}
										}else {
											popInvestSuccDlg(getResources().getString(R.string.coupon_dialog_success_title));
										}
									}else {
										popInvestSuccDlg("");
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
								showRelogin();
							}else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 投资成功后获取用户信息
	 */
	
	private void getUserInfoFromServer() {
		// The id is parsed on the main thread before the worker starts, so a non-numeric id throws
		// here; the array form is what getUserInfo takes.
		Long[] userId = new Long[1];
		userId[0] = Long.parseLong(AlaApplication.getInstance().getUserId_2());
		new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupt is only logged; the request still runs, just earlier.
					Thread.sleep(8*1000);// 延时等待 8s
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				userInfoMap = ServerProxy.getUserInfo(
							0xfffffffffL, userId);
				// This runs off the main thread; every result path below posts message 0, so the
				// status check always follows, even when the map is empty.
				pd.dismiss();
				if (userInfoMap.isEmpty()) {// 服务器未返回
					System.out.println("ServerMsgReciver: 服务器响应超时");
					handler.sendMessage(handler.obtainMessage(0));// 发出去了跳转页面的消息，中间就不用再处理了
				} else {
					userInfoCode = userInfoMap.get("code").toString();
					if ("0".equals(userInfoCode)) {
						System.out.println("ServerMsgReciver: success");
						try {
								// Only the first element of "data" is read; the setters run in
								// order, so a missing key stops the rest but keeps the values
								// already written.
								JSONObject mData = ((JSONArray) userInfoMap
										.get("data")).getJSONObject(0);
								ownerDao.setMoneyTotal(mData.getString("capitalAmount"));
								ownerDao.setMoneyInvest(mData.getString("investAmount"));
								ownerDao.setBalance(mData.getString("balance"));
								ownerDao.setMoneyYesterday(mData.getString("lastInvestProfit"));
								ownerDao.setOnionCount(mData.getString("onionCount"));
								ownerDao.setLastOnionProfit(mData.getString("lastOnionProfit"));
								ownerDao.setEcpp(mData.getString("ecpp"));
								ownerDao.setDayAllPorfit(mData.getString("dayAllProfit"));
								ownerDao.setDayAllPorfitRate(mData.getString("dayAllProfitRate"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						handler.sendMessage(handler.obtainMessage(0));// 发出去了跳转页面的消息，中间就不用再处理了
					} else {
						handler.sendMessage(handler.obtainMessage(0));// 发出去了跳转页面的消息，中间就不用再处理了
					}
				}
			}
		}).start();
	}
	
	/**
	 * 发送短信验证码 动态密码
	 * 
	 * @param view
	 */
	public void sendVerify(View view){
		// The request uses an empty password, which gets back a ticket and tradeNo instead of
		// completing the trade; the countdown below starts at once, whatever the server replies.
		new Thread(new Runnable() {
			public void run() {
				mapVerify = ServerProxy.invest(money_total, money_onion,
						money_account, money_card, "");
				runOnUiThread(new Runnable() {
					public void run() {
						if (mapVerify.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							codeVerify = mapVerify.get("code").toString();
							if ("0".equals(codeVerify)) {
								Toast.makeText(getApplicationContext(),
										"请留意短信验证码", Toast.LENGTH_SHORT).show();
								ticket = mapVerify.get("ticket").toString();
								tradeNo = (Long) mapVerify.get("tradeNo");
							} else {
								messageVerify = mapVerify.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										messageVerify, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		}).start();

		// 开始计时
		timeCount = new TimeCount(60 * 1000, 1000);
		timeCount.start();
		// 将发送短信验证码按钮置为不可点击
		verifyBtn.setClickable(false);
		saveClickTime();// 记录本次点击发送短信验证码的时间
	}
	
	/**
	 * 记录验证码发送时间
	 */
	public void saveClickTime() {
		// commit writes the time before returning, so a later onResume reading it through
		// loadClickTime sees this send.
		start_time = System.currentTimeMillis();
		SharedPreferences.Editor editor;
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME,
				MODE_PRIVATE);
		editor = share.edit();
		editor.putLong("time", start_time);
		editor.commit();
	}

	/**
	 * 读取验证码发送时间
	 * 
	 * @return
	 */
	public long loadClickTime() {
		// Returns 0 when no send time is stored, which onResume treats as no running countdown.
		long time = super.getSharedPreferences(CLICK_FILENAME, MODE_PRIVATE)
				.getLong("time", 0);
		return time;
	}

	/**
	 * Shows the whole seconds left on the send button; when it ends, the saved send time is
	 * cleared and the button becomes clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
		}

		@Override
		public void onFinish() {// 计时完毕时触发  
			SharedPreferences share = getSharedPreferences(CLICK_FILENAME,MODE_PRIVATE);// 删除之前的记录时间  
			android.content.SharedPreferences.Editor edit = share.edit();
			edit.clear();
			edit.commit();
			verifyBtn.setText(R.string.register_send_verify);// 按钮恢复点击
			verifyBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			// Integer division drops the remainder: 59 500 ms shows as "59秒".
			verifyBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
