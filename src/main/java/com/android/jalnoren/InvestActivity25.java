/*
 * Investment entry screen: it shows the user's bound bank card and its limits, takes an amount,
 * and checks the user's status and limits with the server before opening the confirm screen.
 * initDatas wires the buttons, then starts the card off-service check for bound or invested users
 * and the coupon check for everyone. onResume redraws the card label and limits from the OwnerDao
 * cache. Each server call runs on a new Thread and hands its reply to runOnUiThread. The map, pd
 * and resultCode fields are shared, so each later request overwrites them. The card chain runs
 * getCardFromServer (only when the cache lacks the bank name or id), then checkBankOff, then
 * optionally getInvestMax, and one progress dialog stays up across the last two.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资页面
 *
 */
public class InvestActivity25 extends BaseActivity {

	private Appbar appbar;
	private EditText et_money;

	private Button btnInvest;	// 确认投资

	private OnionProgressDialog pd;
	/**
	 * Stays 0 within this class; the text watcher compares parsed input against it and skips that
	 * comparison when it equals -1.
	 */
	private float MIN_INVEST = 0;		// 最小的投资标的金额
	/**
	 * Written only by the text watcher from the parsed input; read by the invest button for the
	 * 100 minimum and by checkInvestMax for the limit check and the confirm intent.
	 */
	private float INVEST_MONEY;		// 用户输入的投资金额

	DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
	/**
	 * Shared reply holder for checkInvestMax, checkBankOff, getInvestMax and checkIsCardChangable;
	 * each assigns it on a worker thread and reads it on the UI thread.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> userInfoMap = new HashMap<String, Object>();
	private Map<String, Object> couponMap = new HashMap<String, Object>();

	private String resultCode, resultMessage ;
	private String userInfoCode, userInfoMessage ;
	private String couponCode, couponMessage ;

	private TextView tvOnionTicket, tvBankSel, tvDesc; // 洋葱券

	private OwnerDao ownerDao;

	/**
	 * 1 selects the three-value limit text that includes the first-time limit, 0 selects the
	 * two-value text; it is filled from the cache in onResume.
	 */
	private int ncfc;
	/**
	 * These hold whole-number strings made in onResume, e.g. a cached "5000.0" becomes "5000";
	 * they stay "" when nothing is cached.
	 */
	private String ncfcMax = "";		// 首次投资单笔限额
	private String chargeMax = "";		// 卡充值限额
	private String dailyMax = "";		// 单日限额

	private String mBankName;
	private String mBankId;

	private TextView tvCardLimit;
	/**
	 * Bank name, a CR LF line break, then the card's last four digits in parentheses.
	 */
	private static final String BANK_NAME_FORMAT = "%s\r\n储蓄卡(%s)";
	private TextView tvBankName;

	/**
	 * Filled by checkNewCoupon with the raw coupon fields and sent whole to CouponInfoActivity.
	 */
	private Map<String, Object> map_quan = new HashMap<String, Object>();			// 洋葱券Map

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invest25;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);

		tvCardLimit = F(R.id.tvCardLimit);
		appbar = F(R.id.appbar);
		tvBankName = F(R.id.tvBank);

		tvDesc = F(R.id.tvDesc);

		// The right appbar action opens the agreement screen with "from" set to "invest".
		appbar.setClickRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(InvestActivity25.this,InvestAgreementActivity.class).putExtra("from","invest"));
			}
		});
		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvOnionTicket = F(R.id.tvOnionTicket);
		tvOnionTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InvestActivity25.this,
						CouponInfoActivity.class);
				// A HashMap is Serializable, so the cast holds; before a coupon reply arrives the
				// map is still empty.
				intent.putExtra("map", (Serializable) map_quan);
				startActivity(intent);
			}
		});

		et_money = F(R.id.edt_money);
		// The watcher edits the field inside onTextChanged; each setText fires the watcher again
		// on the corrected text, so the rules below are applied once more to the new value.
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				/* 限制小数点后输入的位数 */
				if (s.toString().contains(".")) {
					// Digits after the dot beyond two are cut, e.g. "12.345": 6 - 1 - 2 = 3 > 2,
					// so it is cut to index 2 + 3 = 5, giving "12.34", and the cursor moves to the
					// end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_money.setText(s);
						et_money.setSelection(s.length());
					}
				}
				/**
				 * 如果只输入小数点,则在小数点前补0
				 * */
				if (s.toString().trim().substring(0).equals(".")) {
					// A lone "." becomes "0." and the cursor is placed after the dot at position
					// 2.
					s = "0" + s;
					et_money.setText(s);
					et_money.setSelection(2);
				}
				/**
				 * 以0开头且第二位不是小数点时,只保留开头的0
				 * */
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// A leading zero not followed by a dot collapses the field to "0", e.g. "05"
					// becomes "0"; "0.5" falls through to the parse branch.
					if (!s.toString().substring(1, 2).equals(".")) {
						et_money.setText(s.subSequence(0, 1));
						et_money.setSelection(1);

					} else if (s != null && !s.equals("")
							&& MIN_INVEST != -1) {
						// Unparsable text leaves num at 0 through the swallowed exception, so
						// INVEST_MONEY becomes 0.
						float num = 0;
						try {
							num = Float.parseFloat(s.toString());
						} catch (NumberFormatException e) {
						}
						// Below MIN_INVEST the text is replaced by the minimum. INVEST_MONEY still
						// records num here, and the re-entry triggered by setText then stores the
						// value parsed from the new text.
						if (num < MIN_INVEST) {
							s = String.valueOf(MIN_INVEST);
							et_money.setText(s);
						}
						INVEST_MONEY = num;
					}
				} else if (s != null && !s.equals("")
						&& MIN_INVEST != -1) {
					// Same parsing for input not starting with 0, e.g. "150.5" stores 150.5.
					float num = 0;
					try {
						num = Float.parseFloat(s.toString());
					} catch (NumberFormatException e) {
					}
					if (num < MIN_INVEST) {
						s = String.valueOf(MIN_INVEST);
						et_money.setText(s);
					}
					INVEST_MONEY = num;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	@Override
	protected void initDatas() {
		super.initDatas();

		// Local cache of the card name, bank id, card number and limits; an empty string means the
		// value is not stored.
		ownerDao = OwnerDao.getInstance();

		mBankName = ownerDao.getBankName();
		mBankId = ownerDao.getBankId();

		tvBankSel = F(R.id.tvBankSel);
		// Routes by user status: a user who is not registered gets the register dialog, a bound or
		// invested user gets a server check on whether the card may be changed, and anyone else
		// goes to the bind-card screen.
		tvBankSel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userStatus = AlaApplication.getInstance().getUserStatus(); // 获取当前用户状态
				if (AlaApplication.STATE_NOT_REGISTER.equals(userStatus)) {
					popupRegisterDialog();
				} else if (AlaApplication.STATE_BOUND.equals(userStatus)  || AlaApplication.STATE_INVEST.equals(userStatus)) {
					// checkIsCardChangable shows pd but does not create it, so the dialog must be
					// built here first.
					pd = OnionProgressDialog.createDialog(InvestActivity25.this);
					pd.setCanceledOnTouchOutside(false);
					pd.setMessage(getString(R.string.check_ischangable_ing));
					checkIsCardChangable();
				} else {
					Intent intent = new Intent(InvestActivity25.this, BoundCardActivity.class);
					startActivity(intent);
				}
			}
		});


		btnInvest = (Button) findViewById(R.id.btnInvest);
		btnInvest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userStatus = AlaApplication.getInstance().getUserStatus(); // 获取当前用户状态

				// This switch only shows toasts for the raw codes "0" and "1". The if chain below
				// decides navigation on its own, so a toast and a navigation can both happen.
				switch (userStatus) {
					case "0":
						Toast.makeText(getApplicationContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
						break;
					case "1":
						Toast.makeText(getApplicationContext(), "请先绑卡", Toast.LENGTH_SHORT).show();
						break;
				}

				if (AlaApplication.STATE_REGISTER.equals(userStatus)) {
					startActivity(new Intent(InvestActivity25.this,
							AuthenActivity.class).putExtra("isFrom", "invest"));
					finish();
				} else if (AlaApplication.STATE_REGISTER.equals(AlaApplication.getInstance().getUserStatus()) ||
						AlaApplication.STATE_AUTHEN.equals(AlaApplication.getInstance().getUserStatus())) {
					// Authenticated users are sent to bind a card, tagged as coming from invest,
					// and this screen closes.
					startActivity(new Intent(InvestActivity25.this, BoundCardActivity.class).putExtra("isFrom","invest"));
					finish();
				} else if(AlaApplication.STATE_NOT_REGISTER.equals(userStatus)){
					popupRegisterDialog();
				} else {
					// The cast truncates, so 99.99 becomes 99 and is rejected, while 100.5 becomes
					// 100 and passes to the server limit check.
					if ((int) INVEST_MONEY < 100) {
						Toast.makeText(getApplicationContext(), "投资金额不能低于100",
								2000).show();
					} else {
						// 检测 当前输入金额 是否超出限定范围
						pd = OnionProgressDialog.createDialog(InvestActivity25.this);
						pd.setCanceledOnTouchOutside(false);
						pd.setMessage(getString(R.string.check_ischangable_ing));
						// checkInvestMax needs pd to be set up first, which is done just above.
						checkInvestMax();
					}
				}
			}
		});

		// The off-service check applies only to users with a bound card.
		String userStatus = AlaApplication.getInstance().getUserStatus();
		if(AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)){
			// 检测用户使用的银行卡是否在停用时间
			checkBankOffService();
		}

		// 发请求，检测新洋葱券
		checkNewCoupon();

	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns, so card details saved elsewhere, e.g. after binding,
		// appear here.
		String userStatus = AlaApplication.getInstance().getUserStatus();
		if(AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)) {
			String bankName = ownerDao.getBankName();
			String cardNum = ownerDao.getCardNum();
			String tailNum = "";
			if(!"".equals(cardNum)) {
				int length = cardNum.length();
				// Takes the last four characters, e.g. "6222001234" gives "1234"; a non-empty card
				// number is expected to have at least four characters.
				tailNum = cardNum.substring(length - 4);
			}
			tvBankName.setText(String.format(BANK_NAME_FORMAT, bankName, tailNum));
			tvBankSel.setText(bankName + " (尾号" + tailNum + ")");

			ncfc = ownerDao.getNcfc();
			if (!"".equals(ownerDao.getNcfcMax())) {
				// The cached limits are decimal strings, parsed and truncated, e.g. "5000.0"
				// becomes "5000"; an empty cache keeps the field's previous value.
				ncfcMax = String.valueOf(((int) (Double.parseDouble(ownerDao.getNcfcMax()))));
			}
			if (!"".equals(ownerDao.getChargeMax())) {
				chargeMax = String.valueOf(((int) (Double.parseDouble(ownerDao.getChargeMax()))));
			}
			if (!"".equals(ownerDao.getdailyMax())) {
				dailyMax = String.valueOf(((int) (Double.parseDouble(ownerDao.getdailyMax()))));
			}

			tvCardLimit.setVisibility(View.VISIBLE);
			// ncfc values other than 1 or 0 leave the limit text unchanged while it is still made
			// visible.
			if (ncfc == 1) {
				tvCardLimit.setText(String.format(getResources().getString(R.string.invest_activity_limit_info_1),
						ncfcMax, chargeMax, dailyMax));
			} else if (ncfc == 0) {
				tvCardLimit.setText(String.format(getResources().getString(R.string.invest_activity_limit_info_2),
						chargeMax, dailyMax));
			}
		}else{
			tvCardLimit.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * 检测 确认输入金额 是否超出单笔最大充值限额
	 */
	private void checkInvestMax() {
		pd.show();
		// The stored user id string is parsed to a long and wrapped in an array for getUserInfo.
		final Long[] userId = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};

		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.getUserInfo(50331648L, userId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// An empty reply map is reported as a server timeout.
						if(map.isEmpty()){
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}else{
							resultCode = map.get("code").toString();
							if("0".equals(resultCode)){
								try {
									// Only the first element of the data array is read.
									JSONObject mData = ((JSONArray)map.get("data")).getJSONObject(0);
									int isFirstTime = mData.getInt("ncfc");		// 是否首次
									double firstTimeMax = mData.getDouble("ncfcMax");	// 首次最大充值限额
									// Only first-time users face the single-transfer cap. For
									// example, with ncfcMax 5000 an amount of 6000 is blocked by a
									// toast and 3000 proceeds; other users always proceed.
									if(isFirstTime==1){
										if(firstTimeMax < INVEST_MONEY){
											Toast.makeText(getApplicationContext(), "首次投资银行卡转出金额最多为" + firstTimeMax, 2000).show();
										}else{
											Intent intent = new Intent(InvestActivity25.this,InvestConfirmActivity.class);
											intent.putExtra("money_account", "0");
											intent.putExtra("money_onion", "0");
											// The whole amount is sent as the card part and as the
											// total, with the account and coupon parts "0"; a
											// float of 150.5 is sent as the string "150.5".
											intent.putExtra("money_card", ""+INVEST_MONEY);
											intent.putExtra("money_total", ""+INVEST_MONEY);
											startActivity(intent);
										}
									}else{
										Intent intent = new Intent(InvestActivity25.this,InvestConfirmActivity.class);
										intent.putExtra("money_account", "0");
										intent.putExtra("money_onion", "0");
										intent.putExtra("money_card", ""+INVEST_MONEY);
										intent.putExtra("money_total", ""+INVEST_MONEY);
										startActivity(intent);
									}
								} catch (JSONException e) {
									Toast.makeText(getApplicationContext(), "系统维护中，不便之处敬请谅解", 2000).show();
									e.printStackTrace();
								}
							}else if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
								showRelogin();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 检测用户使用的银行卡是否在停用时间
	 */
	private void checkBankOffService() {
		// Falls back to the server when the cache lacks the name or id; getCardFromServer calls
		// checkBankOff itself after a successful reply.
		if("".equals(mBankName) || "".equals(mBankId)) {
			getCardFromServer();
		} else {
			checkBankOff();
		}
	}

	/**
	 * 检测用户使用的银行卡是否在停用时间
	 */
	private void checkBankOff() {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.bankOffservice(mBankName, mBankId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!map.isEmpty()){
							resultCode = map.get("code").toString();
							if("0".equals(resultCode)){
								JSONObject mData = (JSONObject)map.get("data");
								try {
									int offtime = mData.getInt("offtime");
									// offtime 1 replaces the limit text with the server's tips and
									// disables the invest button; any other value enables it.
									if(offtime == 1){
										String tips = mData.getString("tips");
										tvCardLimit.setText(tips);
										btnInvest.setEnabled(false);
									}else{
										btnInvest.setEnabled(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
								showRelogin();
							}else{
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}

						// Runs whatever the reply was. When the screen was opened with from "bc",
						// or the cached daily limit is "0", limits are refreshed through
						// getInvestMax, which dismisses pd; otherwise pd is dismissed here.
						String from = getIntent().getStringExtra("from");
						String dailyMax = ownerDao.getdailyMax();
						if("bc".equals(from) || "0".equals(dailyMax)) {
							getInvestMax();
						} else {
							pd.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从服务器上获取银行卡的名称、bankId和卡号
	 */
	private void getCardFromServer() {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				userInfoMap = ServerProxy.queryCard();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This dialog closes first; checkBankOff then opens a new one.
						pd.dismiss();
						if(!userInfoMap.isEmpty()){
							userInfoCode = userInfoMap.get("code").toString();
							if("0".equals(userInfoCode)){
								try {
									JSONArray jsonArray = (JSONArray) userInfoMap.get("cards");
									// Only the first card is used. An empty list leaves the cache
									// and labels unchanged, but checkBankOff still runs.
									if(jsonArray.length()>0){
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										mBankName = jsonObject.getString("bankName");
										mBankId = jsonObject.getString("bankId");
										String cardNum = jsonObject.getString("creditCardId");

										String tailNum = "";
										if(!"".equals(cardNum)) {
											int length = cardNum.length();
											tailNum = cardNum.substring(length - 4);
										}
										tvBankSel.setText(mBankName + " (尾号" + tailNum + ")");
										tvBankName.setText(String.format(BANK_NAME_FORMAT, mBankName, tailNum));

										// Saving to the cache lets later onResume and
										// checkBankOffService calls skip this request. If a SQLite
										// write fails, the labels are already updated and
										// checkBankOff still runs.
										ownerDao.setBankName(mBankName);
										ownerDao.setBankId(mBankId);
										ownerDao.setCardNum(cardNum);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (SQLiteDiskIOException e) {
									e.printStackTrace();
								} catch (SQLiteReadOnlyDatabaseException e) {
									e.printStackTrace();
								}
								// 检测用户使用的银行卡是否在停用时间
								checkBankOff();
							}else{
								// Any non-zero code, including an invalid session, is only logged,
								// and no off-service check follows.
								userInfoMessage = userInfoMap.get("message").toString();
								System.out.println("Loadwork getCardFromServer()----> "+userInfoMessage);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 获取新洋葱券
	 */
	private void checkNewCoupon() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs without a progress dialog, alongside the card checks.
				couponMap = ServerProxy.checkNewCoupon();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!couponMap.isEmpty()) {

							couponCode = couponMap.get("code").toString();
							if ("0".equals(couponCode)) {
								// Missing or empty data means there is no coupon, so the ticket
								// line is hidden.
								if(couponMap.get("data")==null || "".equals(couponMap.get("data").toString())){
									tvOnionTicket.setVisibility(View.GONE);
								}else{
									JSONObject mData = (JSONObject) couponMap.get("data");
									try {
										// Both amounts are truncated to whole numbers; the award
										// is then divided by 100 for display, e.g. "150.7" becomes
										// "150" and is shown as 1.5.
										String targetAward = String.valueOf(((int) (Double.parseDouble(mData.get("targetAward").toString()))));
										String targetInvest = String
												.valueOf(((int) (Double.parseDouble(mData.get(
														"targetInvest").toString()))));
										// 洋葱券相关数据
										map_quan.put("id", mData.get("id"));
										// 状态
										map_quan.put("status", mData.get("status"));
										// 需满足的投资天数
										map_quan.put("limitDays", mData.get("limitDays"));
										// 过期时间
										map_quan.put("expireTime",
												mData.get("expireTime"));
										// 目标收益
										map_quan.put("targetAward",
												mData.get("targetAward"));
										// 要投多少
										map_quan.put("targetInvest",
												mData.get("targetInvest"));
										// 奖励天数
										map_quan.put("awardDays", mData.get("awardDays"));
										// 每日加息
										map_quan.put("dayAward", mData.get("dayAward"));
										// 服务器时间
										map_quan.put("serverTime",
												mData.get("serverTime"));
										// 已投资金额
										map_quan.put("areadyInvest",
												mData.get("areadyInvest"));
										// 使用券应该再投资金额
										map_quan.put("moreInvest",
												mData.get("moreInvest"));
										// The raw JSON values above are copied unchanged under the
										// server's keys for the coupon detail screen.
										tvOnionTicket.setVisibility(View.VISIBLE);
										tvOnionTicket.setText(String.format(getResources().getString(R.string.invest_activity_coupon_desc),
												targetInvest, Double.valueOf(targetAward) / 100.00));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(couponCode)) {
								tvOnionTicket.setVisibility(View.GONE);
								showRelogin();
							}else {
								tvOnionTicket.setVisibility(View.GONE);
								couponMessage = couponMap.get("message").toString();
								Toast.makeText(getApplicationContext(), couponMessage,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							tvOnionTicket.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * 拒绝收益提升券提示
	 */
	private void showHintDialog() {
		// The dialog has a single OK button that closes it; the class name is used as the fragment
		// tag.
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent("已拒绝收益提升券\n可到\"洋葱联盟-我的洋葱\n-收益提升券\"中点击使用")
				.setOkButton("确定");

		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				fm.dismiss();
			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}

	/**
	 * 获取银行卡限额并保存
	 */
	private void getInvestMax() {
		// Does not show pd; it relies on the dialog already shown by checkBankOff, its only caller
		// here, and dismisses it when the reply arrives.
		final Long[] userId = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};

		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.getUserInfo(1191182336L, userId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if(map.isEmpty()){
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}else{
							resultCode = map.get("code").toString();
							if("0".equals(resultCode)){
								try {
									JSONObject mData = ((JSONArray)map.get("data")).getJSONObject(0);
									int mNcfc = mData.getInt("ncfc");		// 是否首次投资
									double chargeMax = mData.getDouble("chargeMax");	// 卡充值限额
									double firstTimeMax = mData.getDouble("ncfcMax");	// 首次单笔投资限额
									double dailyMax = mData.getDouble("dailyMax");	// 单日限额

									// The doubles are stored as strings, e.g. 5000.0 as "5000.0",
									// which onResume later parses and truncates.
									ownerDao.setNcfc(mNcfc);
									ownerDao.setNcfcMax(String.valueOf(firstTimeMax));
									ownerDao.setchargeMax(String.valueOf(chargeMax));
									ownerDao.setdailyMax(String.valueOf(dailyMax));

									// The int casts drop decimals for display, e.g. 5000.0 shows
									// as 5000.
									if (mNcfc == 1) {
										tvCardLimit.setText(String.format(getResources().getString(R.string.invest_activity_limit_info_1),
												(int) firstTimeMax, (int) chargeMax, (int) dailyMax));
									} else if (mNcfc == 0) {
										tvCardLimit.setText(String.format(getResources().getString(R.string.invest_activity_limit_info_2),
												(int) chargeMax, (int) dailyMax));
									}
								} catch (JSONException e) {
									Toast.makeText(getApplicationContext(), "系统维护中，不便之处敬请谅解", 2000).show();
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 检查用户是否可换卡
	 */
	private void checkIsCardChangable() {
		// pd must already be created and configured by the caller before this is called.
		pd.show();
		final Long[] userId = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};

		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.getUserInfo(268435456L, userId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if(map.isEmpty()){
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								try {
									JSONObject mData = ((JSONArray) map.get("data")).getJSONObject(0);
									int ccc = mData.getInt("ccc");		// 是否可换卡

									// ccc 1 opens the bind-card screen; any other value shows a
									// toast saying the card cannot be changed.
									if(ccc == 1){
										startActivity(new Intent(InvestActivity25.this,
												BoundCardActivity.class));
									}else{
										Toast.makeText(getApplicationContext(),
												"绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线", 2000)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}).start();
	}
}
