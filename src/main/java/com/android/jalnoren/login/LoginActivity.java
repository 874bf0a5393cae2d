/*
 * Runs a login screen: it checks the typed account and password, sends them with OS version, app
 * version and device id to the server on a background thread, and on success chains further server
 * loads before opening MainActivity. Each reply comes back through runOnUiThread, which writes the
 * shared fields map, resultCode and pd, and the Handler then picks the next step by message code:
 * 0 loads the profile (plus the bank card for bound or investing users), 1 opens MainActivity, 3
 * loads contacts and groups. The progress dialog made in login stays open into
 * getUserInfoFromServer, so that load must follow login. Other controls lead to password reset,
 * registration, trial mode or customer-service contact.
 */
package com.android.jalnoren.login;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.utils.CommonUtils;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.CallDialog;
import com.android.jalnoren.BindWechatActivity;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.NewVersionDialog;
import com.android.jalnoren.R;
import com.android.jalnoren.ResetPwdActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.android.jalnoren.utils.DataCleanManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity {
	// 用户名输入框、密码输入框
	private EditText usernameEditText, passwordEditText;
	// 加载更新进度对话框
	private OnionProgressDialog pd;
	/**
	 * Singleton DAO that keeps the logged-in owner's data; login, the profile load and the card
	 * load all write into it.
	 */
	private OwnerDao ownerDao;
	// 注册、快速建仓
	private TextView TV_register, TV_try;
	// 重置密码
	private ImageView resetPwdBtn;
	// 用户账号、密码
	private String currentUsername, currentPassword;
	// WebService请求返回后的数据map：code、message等
	private Map<String, Object> map = new HashMap<String, Object>();
	// 返回码
	private String resultCode;
	// 返回信息
	private String resultMessage;
	// 用户状态
	private String userStatus;
	// 加载用户信息的返回码和返回信息
	private String userInfoCode, userInfoMessage;
	// 返回的数据map
	private Map<String, Object> partnerMap = new HashMap<String, Object>();
	/**
	 * Holds the reply of getUserInfoFromServer, kept apart from map so the card reply, which
	 * reuses map, does not overwrite it.
	 */
	private Map<String, Object> userInfoMap = new HashMap<String, Object>();

	// 好友列表
	private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();
	// 设备号
	private String deviceId = "";
	public static final int REQUEST_CODE_SETNICK = 1;
	// 选择服务器地址的下拉条
	private Spinner mSpinner;
	// WeChat、Phone
	private LinearLayout layout_wechat, layout_phone;
	private ImageView IV_verify;
	private TextView TV_verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);

		ownerDao = OwnerDao.getInstance();
		// 获取设备号（IMEI）
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Replaces the empty-string default with whatever the telephony service returns; the value
		// is later sent with every login request.
		deviceId = tm.getDeviceId();

		// 点击下拉条切换服务器
		mSpinner = (Spinner) findViewById(R.id.spinner_addr);
		// The server picker is hidden, so the address only changes through this listener if the
		// view is made visible elsewhere.
		mSpinner.setVisibility(View.GONE);
		String[] mItems = getResources().getStringArray(R.array.spinnername);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, mItems);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											int position, long id) {
						String itemName = parent.getItemAtPosition(position).toString().trim();
						Toast.makeText(LoginActivity.this, itemName, 2000).show();
						String serverUrl = "http://" + itemName + "/aop-open/router?v=1.0.0&";
						AlaApplication.getInstance().setServerURL(serverUrl);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// 用户名输入框（账号）
		usernameEditText = (EditText) findViewById(R.id.id_login_account);
		// 密码输入框
		passwordEditText = (EditText) findViewById(R.id.id_login_secret);

		// 重置密码
		resetPwdBtn = (ImageView) findViewById(R.id.id_login_forget_pwd_btn);
		resetPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, ResetPwdActivity.class));
			}
		});

		// 注册
		TV_register = (TextView) findViewById(R.id.id_login_register);
		TV_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
			}
		});

		// 快速建仓
		TV_try = (TextView) findViewById(R.id.id_try);
		TV_try.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// UNREGISTER 表示未登录，非注册用户，即试用期用户
				AlaApplication.getInstance().setUserStatus(AlaApplication.STATE_NOT_REGISTER);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// Finishing here drops the login screen from the back stack, so Back from
				// MainActivity does not return to it.
				finish();
			}
		});

		// WeChat 联系客服
		layout_wechat = (LinearLayout) findViewById(R.id.layout_wechat);
		layout_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						BindWechatActivity.class);
				// The extra tells BindWechatActivity it was opened from the login screen rather
				// than from inside the app.
				intent.putExtra("isFromLogin", true);
				startActivity(intent);
			}
		});

		// Phone 联系客服
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, CallDialog.class);
				startActivity(intent);
			}
		});

		usernameEditText
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// 登录框账号改变时，清空密码框
						passwordEditText.setText(null);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		// 设置用户名为上次登录时的用户名
		if (AlaApplication.getInstance().getUserName() != null) {
			// Prefills the account from the last successful login; that account is saved on the
			// success path of login.
			usernameEditText.setText(AlaApplication.getInstance().getUserName());
		}

		System.out.println("HXID -- > " + AlaApplication.getInstance().getHxId());

	}

	/**
	 * 登录
	 *
	 * @param view
	 */
	public void login(View view) {
		// 判断网络是否连接
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		// Both fields are trimmed, so leading or trailing spaces are never sent and a password of
		// only spaces counts as empty.
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();

		// 判断用户名是否为空
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			usernameEditText.requestFocus();
			return;
		}
		// 判断密码是否为空
		else if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		}

		// 如果当前用户名和之前不一样，则需要删除
		String formalUsername = AlaApplication.getInstance().getUserName();
		// When no account has been saved yet, formalUsername is null and equals returns false, so
		// a first login also wipes the internal cache and databases.
		if (!currentUsername.equals(formalUsername)) {
			// 删除缓存文件
			DataCleanManager.cleanInternalCache(getApplicationContext());
			// 删除数据库
			DataCleanManager.cleanDatabases(getApplicationContext());
		}

		// 获取操作系统版本号
		final String osVersion = AlaApplication.osVersion;
		// 获取APP版本号
		final String appVersion = AlaApplication.info.versionName;

		// 加载等待对话框
		pd = OnionProgressDialog.createDialog(this);
		// 设置点击进度对话框外的区域对话框不消失
		pd.setCanceledOnTouchOutside(false);
		// The dialog stays up through the whole success chain and is dismissed later by
		// getUserInfoFromServer or processContactsAndGroups.
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		// 登录Web服务器
		new Thread(new Runnable() {
			// The network call runs off the main thread; its result is assigned to the shared map
			// field and then read only inside the runOnUiThread block.
			public void run() {
				// 请求远程登录方法
				map = ServerProxy.loginToServer(currentUsername, currentPassword,
						osVersion, appVersion, deviceId);
				// 更新界面
				runOnUiThread(new Runnable() {
					public void run() {
						// 若map中没有结果的话，表明请求超时
						if (map.isEmpty()) {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						}
						// 若map中有结果
						else {
							// Assumes every non-empty reply carries a "code" key; "0" is success,
							// "51" means a forced update is needed, and any other code shows the
							// server's message.
							resultCode = map.get("code").toString();
							// 登陆成功
							if ("0".equals(resultCode)) {
								System.out.println("成功登陆洋葱服务器!!!");
								// 先存储用户账号
								AlaApplication.getInstance().setUserName(currentUsername);
								// 再将试用次数设置为未获取
								AlaApplication.getInstance().setAdsTimes(-999);
								// 清空缓存管理
								CacheManager.getInstance().clear();
								// 清空本地记录时间的对象
								OwnerDao.getInstance().getOwnerBean().clearTimestamp();

								// A read-only or disk I/O failure while storing the user id is
								// only logged, and login still goes on to the profile load.
								try {
									ownerDao.setUserId(map.get("userId").toString());
								} catch (SQLiteReadOnlyDatabaseException e) {
									e.printStackTrace();
								} catch (SQLiteDiskIOException e) {
									e.printStackTrace();
								}
								// 存储用户状态
								userStatus = AlaApplication.getInstance().getUserStatus();
								// Posting message 0 lets the current UI runnable finish before the
								// handler starts the profile load.
								handler.sendMessage(handler.obtainMessage(0));
							} else if ("51".equals(resultCode)) {
								pd.dismiss();
								// 提示更新
								JSONObject mObject = (JSONObject) map.get("newVersion");
								try {
									String version = mObject.get("version").toString();
									String versionDescribe = mObject.getString("versionDescribe");
									String versionPath = mObject.getString("versionPath");
									System.out.println("newVersion is: " + version);
									forceUpdateDialog(versionDescribe, versionPath);
								} catch (JSONException e) {
									e.printStackTrace();
								}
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

	// 强制更新的 Dialog
	private void forceUpdateDialog(String desc, final String urlStr) {
		// On confirm the download path is opened with ACTION_VIEW, so a browser or store app
		// handles the update.
		NewVersionDialog mDialog = new NewVersionDialog(this, desc,
				new NewVersionDialog.OnCustomDialogListener() {
					@Override
					public void back(boolean isConfirm) {
						// 点击确认，显示更新
						if (isConfirm) {
							Uri uri = Uri.parse(urlStr);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				}, false);
		mDialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
		// Widens the dialog to 90 percent of the display width, e.g. a 1080-pixel-wide screen
		// gives 972.
		p.width = (int) (d.getWidth() * 0.9);
		mDialog.getWindow().setAttributes(p);
	}

	// 删除所有的数据库
	private void deleteDb(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataCleanManager.cleanDatabases(getApplicationContext());
			}
		});
	}

	// 获取用户的银行卡信息
	private void getCardFromServer() {
		// Reuses the shared map and resultCode fields, so its reply replaces whatever login stored
		// there.
		new Thread(new Runnable() {
			public void run() {
				map = ServerProxy.queryCard();
				runOnUiThread(new Runnable() {
					public void run() {
						// 若map中没有结果的话，表明请求超时
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								try {
									JSONArray jsonArray = (JSONArray) map.get("cards");
									// Only the first card is used; an empty array stores nothing
									// and shows no message.
									if (jsonArray.length() > 0) {
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										// The three card fields are copied into map first and then
										// read back from it into ownerDao.
										map.put("bankId", jsonObject.getString("bankId"));
										map.put("bankName", jsonObject.getString("bankName"));
										map.put("creditCardId", jsonObject.getString("creditCardId"));
										ownerDao.setBankName(map.get("bankName").toString());
										ownerDao.setBankId(map.get("bankId").toString());
										ownerDao.setCardNum(map.get("creditCardId").toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (SQLiteDiskIOException e) {
									e.printStackTrace();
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


	// 获取洋葱帮用户信息
	private void getUserInfoFromServer() {
		// 加载用户信息显示登录对话框
		pd.setMessage(getString(R.string.loading_user_data));
		// parseLong throws NumberFormatException for null or non-numeric text, before the request
		// thread is even started.
		final Long[] userId = { Long.parseLong(AlaApplication.getInstance().getUserId_2()) };
		new Thread(new Runnable() {
			public void run() {
				// Passes a fixed long together with a one-element array holding the current user's
				// id.
				userInfoMap = ServerProxy.getUserInfo(68719476735L, userId);
				runOnUiThread(new Runnable() {
					public void run() {
						// 若map中没有结果的话，表明请求超时
						if (userInfoMap.isEmpty()) {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							userInfoCode = userInfoMap.get("code").toString();
							if ("0".equals(userInfoCode)) {
								try {
									// Only the first element of the "data" array is read as the
									// profile.
									JSONObject mData = ((JSONArray) userInfoMap.get("data"))
											.getJSONObject(0);
									ownerDao.setUserName(mData.getString("mobile"));
									ownerDao.setNickName(mData.getString("nickname"));
									ownerDao.setGender(mData.getString("gender"));
									ownerDao.setAvadarBig(mData.getString("bigAvatar"));
									ownerDao.setAvadarThumb(mData.getString("thumbAvatar"));
									ownerDao.setSignature(mData.getString("signature"));

									ownerDao.setTrueName(mData.getString("name"));
									ownerDao.setIdNum(mData.getString("idCard"));
									ownerDao.setIsAutoInvest(mData.getInt("isAutoInvest"));
									ownerDao.setIsReciveNotify(mData.getInt("reciveNotify"));

									ownerDao.setMoneyTotal(mData.getString("capitalAmount"));
									ownerDao.setMoneyInvest(mData.getString("investAmount"));
									ownerDao.setBalance(mData.getString("balance"));
									ownerDao.setEcpp(mData.getString("ecpp"));
									ownerDao.setMoneyYesterday(mData.getString("lastInvestProfit"));
									// Numeric fields are read with getLong or getDouble and stored
									// as strings, e.g. a double 12.5 becomes "12.5".
									ownerDao.setOnionCount(String.valueOf(mData.getLong("onionCount")));
									ownerDao.setLastOnionProfit(String.valueOf(mData.getLong("lastOnionProfit")));
									ownerDao.setFollowersCount(mData.getInt("leagueCount"));
									ownerDao.setTitle(mData.getString("title"));
									ownerDao.setEasemobId(mData.getString("easemobId"));
									ownerDao.setAcmOnion(String.valueOf(mData.getLong("acmOnion")));
									ownerDao.setAcmProfit(String.valueOf(mData.getDouble("acmProfit")));

									ownerDao.setLevel(mData.getInt("level"));
									ownerDao.setDayAllPorfit(mData.getString("dayAllProfit"));
									ownerDao.setDayAllPorfitRate(mData.getString("dayAllProfitRate"));
									ownerDao.setIsDayProfitDone(mData.getInt("isDayProfitDone"));

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (SQLiteDiskIOException e) {
									e.printStackTrace();
								} catch (Exception e) {

									e.printStackTrace();
								}
								pd.dismiss();
								// Message 1 makes the handler open MainActivity and finish this
								// screen.
								handler.sendMessage(handler.obtainMessage(1));
							} else {
								pd.dismiss();
								userInfoMessage = userInfoMap.get("message").toString();
								Toast.makeText(getApplicationContext(), userInfoMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	// 加载好友列表－－> 加载会话列表
	private void processContactsAndGroups() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 从服务器获取自己的好友列表
				partnerMap = ServerProxy.queryPartner(-1L);
				System.out.println("return back:" + String.valueOf(partnerMap));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 判断activity 是否还存在
						if (!LoginActivity.this.isFinishing()) {
							pd.dismiss();
						}
						// 如果返回的map为空时
						if (partnerMap.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = partnerMap.get("code").toString();
							// 查询成功
							if ("0".equals(resultCode)) {
								try {
									/*
									 * partnerMap 的数据格式 uId 好友的用户ID emId
									 * 好友的环信ID nn 好友的昵称 nickname nfc 好友的昵称首字母
									 * first char of nickname thumb 好友的头像
									 * signature 好友的个性签名 fc 好友的粉丝数 rela 与好友的关系
									 * un 好友的真实姓名 title 好友的标签
									 */
									JSONArray queueArray = (JSONArray) partnerMap.get("data");
									// Each friend entry becomes an ImContactBean keyed by its
									// "uId", so a repeated uId replaces the earlier entry.
									for (int i = 0; i < queueArray.length(); i++) {
										JSONObject queueObject = queueArray.getJSONObject(i);
										ImContactBean user = new ImContactBean();

										user.setUserId(queueObject.get("uId").toString());
										user.setUsername(queueObject.get("emId").toString());
										user.setNick(queueObject.get("nn").toString());
										user.setNickName(queueObject.get("nn").toString());
										user.setFirstChar(queueObject.get("nfc").toString());
										user.setAvatar(queueObject.get("thumb").toString());
										// The friend's signature comes from the "sign" key, not
										// "signature" as the format note above says.
										user.setSignature(queueObject.get("sign").toString());
										user.setFollowersCount(queueObject.get("fc").toString());
										user.setRelation(queueObject.get("rela").toString());
										user.setTrueName(queueObject.get("un").toString());
										user.setTitle(queueObject.get("title").toString());
										user.setSex(queueObject.getInt("sex"));
										user.setIsInvest(queueObject.getInt("invest"));
										// Sets the index letter used to group the friend in
										// contact lists, based on the nickname or the chat id.
										setUserHearder(queueObject.get("emId").toString(), user);
										mUserList.put(queueObject.get("uId").toString(), user);

										System.out.println("LoginActivity user true name is --> " + user.getTrueName());
									}

									AlaApplication.getInstance().setContactList(mUserList);

									// 获取群组的信息
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												EMGroupManager.getInstance().getGroupsFromServer();
											} catch (EaseMobException e) {
												e.printStackTrace();
											}
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													AlaApplication.getInstance().setIsStillLogined(true);
													startActivity(new Intent(LoginActivity.this,
															MainActivity.class));
													finish();
												}
											});
										}
									}).start();
								} catch (JSONException e) {
									e.printStackTrace();

								} catch (SQLiteDiskIOException e) {
									e.printStackTrace();
								}
							} else {
								resultMessage = partnerMap.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sets the contact's index header: "item_new_friends" gets an empty header, a name starting
	 * with a digit is left unchanged, and any other name gets the uppercased first pinyin letter
	 * of its first character, or "#" when that letter is outside a to z. The nickname is used when
	 * not empty, else the username, and charAt(0) needs that name to be non-empty.
	 */
	protected void setUserHearder(String username, ImContactBean user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (!Character.isDigit(headerName.charAt(0))) {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// The range check is done in lower case, e.g. an uppercased "Z" becomes 'z' and is
			// kept, while a header that starts with a symbol becomes "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 登录状态的处理
	 */
	private Handler handler = new Handler() {
		// The Handler() constructor binds to the looper of the thread that builds the activity, so
		// these steps run on the main thread in order: 0 after login succeeds, 1 after the profile
		// is stored, 3 to load contacts and groups.
		@Override
		public void handleMessage(final android.os.Message msg) {
			if (msg.what == 0) {
				// The profile and card loads start together, each on its own thread, so their
				// replies can arrive in either order.
				getUserInfoFromServer();
				// 如果是长期用户，获得信用卡信息
				if (AlaApplication.STATE_BOUND.equals(userStatus) ||
						AlaApplication.STATE_INVEST.equals(userStatus)) {
					// Only bound or investing users have a card to fetch; trial and other states
					// skip it.
					getCardFromServer();
				}
			}
			// 加载完用户信息
			else if (msg.what == 1) {
				// Resets the seen-mission flag on every fresh login before the main screen opens.
				AlaApplication.getInstance().setIsSeenMission(false);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			// 加载完好友列表
			else if (msg.what == 3) {
				// Loads friends and groups; that flow dismisses the dialog and opens MainActivity
				// itself.
				processContactsAndGroups();
			}
		}
	};

}
