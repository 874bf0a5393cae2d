/*
 * Registers a new account from a phone number, an SMS verification code, a password and an
 * optional invite number. Then it sets up the chat account and loads contacts before opening the
 * main screen. The verify button gets a 60-second cooldown; its start time is saved in
 * SharedPreferences so onResume can resume the remaining countdown. A successful registration runs
 * a chain through the handler: server registration, chat account creation (what 0), server-side
 * filing of that account (what 1), chat login (what 2), then contact and group loading (what 3).
 * Each network step runs on a worker thread and reports back through runOnUiThread. The shared
 * progress dialog pd stays open across the chain and is dismissed by whichever step fails or by
 * the final contacts step.
 */
package com.android.jalnoren.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.NoticeDialog;
import com.android.jalnoren.R;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results land in the map fields below, and the status strings are kept as fields so the
 * UI-thread callbacks can read them after the worker thread finishes.
 */
public class RegisterActivity extends BaseActivity {
	
	/**
	 * Response of the registration request; an empty map is treated as a server timeout, otherwise
	 * "code" selects success, forced upgrade or error message.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> mapVerify = new HashMap<String, Object>();
	/**
	 * Filled locally after the filing call with "code" and a fixed failure "message".
	 */
	private Map<String, Object> easemobMap = new HashMap<String, Object>();
	private Map<String, Object> partnerMap = new HashMap<String, Object>();// 联系人和群号集合
	/**
	 * Keyed by contact uId, so a repeated uId in the response keeps only the last entry.
	 */
	private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();// 联系人集合
	/**
	 * Preferences file holding only the "time" of the last verification-code request; it is
	 * cleared when the countdown ends or the activity stops.
	 */
	private static final String CLICK_FILENAME = "click_time_register";
	/**
	 * start_time is the saved click time in epoch milliseconds; time_difference is how long ago
	 * that click happened.
	 */
	private long time_difference = 0, start_time = 0;
	private long current_time ;		// 按下按钮的时间
	private String deviceId = "";
	private TextView loginTextView;
	private TextView tryTextView;
	private EditText userNameEditText;
	private EditText verifyEditText;
	private EditText passwordEditText;
	private EditText et_invite_num;
	private Button verifyBtn;
	private OnionProgressDialog pd;
	private String username, identify, pwd, inviteNum;
	private String codeVerify, messageVerify;
	private String resultCode, resultMessage;
	private String easemobCode, easemobMessage;
	private OwnerDao ownerDao;
	/**
	 * Replaced by a fresh timer on every send and every resume inside the cooldown, so cancel in
	 * onStop only stops the latest one.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		ownerDao = OwnerDao.getInstance();
		//获取deviceID
    	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
    	// Sent along with the registration request as the device identifier; reading it needs the
    	// phone-state permission.
    	deviceId = tm.getDeviceId();
    	//初始化
		userNameEditText = (EditText) findViewById(R.id.username);
		verifyEditText = (EditText) findViewById(R.id.verify);
		passwordEditText = (EditText) findViewById(R.id.password);
		et_invite_num = (EditText) findViewById(R.id.et_invite_num);
		loginTextView = (TextView) findViewById(R.id.id_register_login);
		loginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		tryTextView = (TextView) findViewById(R.id.id_try);
		tryTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the user as not registered before entering the main screen, so the trial
				// path skips the whole registration chain.
				AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_NOT_REGISTER);
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				finish();
			}
			
		});
		verifyBtn = (Button) findViewById(R.id.id_register_send_btn);
		// Created but not started here; sendVerify and onResume start their own instances.
		timeCount = new TimeCount(60000, 1000);
	}
	
	
    //点击发送验证码
	public void sendVerify(View view) {
		final String mobileStr = userNameEditText.getText().toString().trim();

		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(RegisterActivity.this, R.string.register_phone_num_empty, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else {
			// The verification request runs off the UI thread; the Toast results are posted back
			// with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mapVerify = ServerProxy.captchaNewFromServer(mobileStr);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty result map is how a failed or timed-out request shows up
							// here.
							if (mapVerify.isEmpty()) {
								Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
							}else {
								codeVerify = mapVerify.get("code").toString();
								if ("0".equals(codeVerify)) {
									Toast.makeText(getApplicationContext(),"请留意验证码短信",Toast.LENGTH_SHORT).show();
								} else {
									messageVerify = mapVerify.get("message").toString();
									Toast.makeText(getApplicationContext(),messageVerify, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}).start();

			// The cooldown starts as soon as the request is sent, whatever the server later
			// answers, and saveClickTime records its start for onResume.
			timeCount = new TimeCount(60000,1000);
			timeCount.start();
			verifyBtn.setClickable(false);
			saveClickTime();	// 保存时间
		}
	}

	/*
	 * 时间记录：
	 * 		Activity正常显示时再次加载发送验证码
	 * 
	 */
	@Override
	protected void onResume() {
		// Example: a click saved 20000 ms ago gives a difference of 20000 and a new 40000 ms
		// timer. With nothing saved, loadClickTime returns 0, so the difference is the full epoch
		// time, far above 60000, and no timer starts.
		start_time = loadClickTime();	//载入时间
		current_time = System.currentTimeMillis();
		time_difference = current_time - start_time;	//返回时间差
		
		if (time_difference < 60000) {	// 60s之内则不能重复加载
			timeCount = new TimeCount(60000 - time_difference, 1000);
			timeCount.start();
			verifyBtn.setClickable(false);
		}
		super.onResume();
	}
	
	/*
	 * 时间记录：
	 * 		Activity不在显示时清空时间数据，不计时
	 */
	@Override
	protected void onStop() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		// Clearing the saved time means the cooldown does not carry over once the activity has
		// been stopped; the button is reset at the same moment.
		SharedPreferences sharedPreferences = getSharedPreferences(CLICK_FILENAME, 0);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.clear();
		edit.commit();
		verifyBtn.setText(R.string.register_send_verify);
		verifyBtn.setClickable(true);
		
		super.onStop();
	}
	
	//把单击按钮事件的时间保存到SharedPreferences
	public void saveClickTime(){
		// Also updates the start_time field, not just the stored value.
		start_time = System.currentTimeMillis();
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME, 0);
		SharedPreferences.Editor edit = share.edit();
		edit.putLong("time", start_time);
		edit.commit();
	}
	
	//读取SharePreferences中存储的点击事件的时间
	public long loadClickTime(){
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME, 0);
		long time = share.getLong("time", 0);
		return time;
	}
	
	//时间控件设置
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {		
			// Clearing the saved time here keeps a later onResume from restarting a countdown that
			// has already finished.
			SharedPreferences sharedPreferences = getSharedPreferences(CLICK_FILENAME, 0);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.clear();
			edit.commit();
			
			verifyBtn.setText(R.string.register_send_verify);
			verifyBtn.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59999 ms left shows "59秒".
			verifyBtn.setText(millisUntilFinished / 1000+"秒");
		}
		
	}

	//点击注册
	public void register(View view) {
		// Stored in fields because later steps of the chain read them, e.g. loginToHX saves
		// username on success.
		username = userNameEditText.getText().toString().trim();
		identify = verifyEditText.getText().toString().trim();
		pwd = passwordEditText.getText().toString().trim();
		inviteNum = et_invite_num.getText().toString().trim();
		final String osVersion = AlaApplication.osVersion;
		final String appVersion = AlaApplication.info.versionName;
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(RegisterActivity.this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(RegisterActivity.this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		}else if(TextUtils.isEmpty(identify)) {
			Toast.makeText(RegisterActivity.this, R.string.identify_cannot_be_empty, Toast.LENGTH_SHORT).show();
			verifyEditText.requestFocus();
		}else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)&& !TextUtils.isEmpty(identify)) {
			// This dialog is reused by every later step of the chain and is not dismissed on the
			// success path here.
			pd = OnionProgressDialog.createDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.Is_the_registered));
			pd.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					map = ServerProxy.registerToServer(username, identify, pwd,inviteNum,"", osVersion, appVersion,deviceId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (map.isEmpty()) {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
							} else {
								resultCode = map.get("code").toString();
								// Code "0" starts the chat-account chain, "51" forces an app
								// upgrade, and any other code shows the server's message.
								if ("0".equals(resultCode)) {
									// 业务注册成功则直接启动获取环信ID和密码
									System.out.println("洋葱客户端注册成功！！！");
									// The new user id from the response is stored before the cache
									// and timestamps are reset for this user.
									ownerDao.setUserId(map.get("userId").toString());
									AlaApplication.getInstance().setAdsTimes(-999);
									CacheManager.getInstance().clear();		// 注册成功则清空该用户所有缓存
									OwnerDao.getInstance().getOwnerBean().clearTimestamp();	// 注册成功，清空时间戳
									// Message 0 makes the handler call registerToHX on the UI
									// thread.
									handler.sendMessage(handler.obtainMessage(0)); // 启动环信注册
								} else if("51".equals(resultCode)){
									//强制升级
									pd.dismiss();
									// If any field of newVersion is missing, the JSONException is
									// only logged and no upgrade dialog appears.
									JSONObject mObject=(JSONObject) map.get("newVersion");
									try {
										String version=mObject.get("version").toString();
										String versionDescribe=mObject.getString("versionDescribe");//升级提示信息
										String versionPath=mObject.getString("versionPath");//升级地址
										System.out.println("newVersion is: "+version);
										forceUpdateDialog(versionDescribe,versionPath);
									} catch (JSONException e) {
										e.printStackTrace();
									} 
									
								}else{
									pd.dismiss();
									resultMessage = map.get("message").toString();
									Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}).start();
		}
	}
	
	
    /**
     * Shows the upgrade notice; confirming opens urlStr with an ACTION_VIEW intent, and declining
     * just closes the dialog.
     */
    private void forceUpdateDialog(String desc, final String urlStr) {
    	NoticeDialog mDialog = new NoticeDialog(RegisterActivity.this, desc, "立即更新", "稍后再说", new NoticeDialog.OnCustomDialogListener()
		{
			@Override
			public void back(boolean isConfirm)
			{
				if (isConfirm)
				{
					Uri uri = Uri.parse(urlStr);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		}, true);
		
		mDialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The width is changed after show() on the dialog's window, e.g. a 1080-pixel-wide display
		// gives a 972-pixel dialog.
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		mDialog.getWindow().setAttributes(lp);
       
    }

	
	/**
	 * Creates the chat account from the id and password kept in the application object. Success
	 * moves on with message 1. The error codes -1001, -1015 and -1021 map to no-network,
	 * already-exists and no-permission toasts; any other error appends the exception message.
	 */
	public void registerToHX() {
		final String HXId = AlaApplication.getInstance().getEasemobId();
		final String HXPsw = AlaApplication.getInstance().getEasemobPsw();
		System.out.println("环信ID: " + HXId);
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(HXId,HXPsw);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("环信注册成功！！！");
							handler.sendMessage(handler.obtainMessage(1)); //环信注册备案
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {	// 无网络
								Toast.makeText(getApplicationContext(), R.string.network_anomalies, Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {	// 用户已存在
								Toast.makeText(getApplicationContext(), R.string.User_already_exists, Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {	// 无权限
								Toast.makeText(getApplicationContext(), R.string.registration_failed_without_permission, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();

	}

	
	//登录环信，成功后拉取联系人
	private void loginToHX() {
		// Logs into the chat service with the stored credentials. On error it shows a toast and
		// calls registerToHX again, which repeats the filing and login steps.
		final String hxId = AlaApplication.getInstance().getEasemobId();
		final String hxPsw = AlaApplication.getInstance().getEasemobPsw();
		EMChatManager.getInstance().login(hxId, hxPsw,new EMCallBack() {
			@Override
			public void onSuccess() {
				System.out.println("环信登录成功！！！");
				// 保存环信ID和密码
				AlaApplication.getInstance().setHxId(hxId);
				AlaApplication.getInstance().setPassword(hxPsw);
				AlaApplication.getInstance().setUserName(username);
				
				//登录成功,设置用户状态为已注册，设置注册成功为true
				AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_REGISTER);
				AlaApplication.getInstance().setIsRegisterSuccess(true);
				// 设置首次注册/登录为true
				AlaApplication.getInstance().setIsFirstRegister(true);
				AlaApplication.getInstance().setIsMissionNew(true);
				
				// Falls back to the application's second user id when the registration response
				// left the owner's id empty.
				if ("".equals(ownerDao.getUserId())) {
					ownerDao.setUserId(AlaApplication.getInstance().getUserId_2());
				}
				
				// The SDK callback posts this UI change to the main thread rather than touching
				// the dialog directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 pd.setMessage(getString(R.string.list_is_for));
					}
				});
				try {
					// 加载群组和会话列表到内存
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 开始下载好友列表
					handler.sendMessage(handler.obtainMessage(3));
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							/*注销业务和环信*/
							AlaApplication.getInstance().logout(null);
							// 把标志位置false
							AlaApplication.getInstance().setIsHxLogined(false);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("环信登录失败...");
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
						registerToHX();
					}
				});
			}
		});
	}
	
	//环信注册备案
	private void easemobRegister() {
		// Reports the new chat account to the app server. Code "0" continues to the chat login
		// with message 2; any other code dismisses the dialog and shows the fixed failure message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				easemobMap.put("code", ServerProxy.esaemobRegister());
				// The server call returns only the code; the failure branch below still reads "message".
				easemobMap.put("message", "环信注册备案失败");
				runOnUiThread(new Runnable() {
					public void run() {
						if (easemobMap.isEmpty()) {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							easemobCode = easemobMap.get("code").toString();
							if ("0".equals(easemobCode)) {
								System.out.println("环信注册备案成功！！！");
								handler.sendMessage(handler.obtainMessage(2));// 环信登录过渡
							} else {
								pd.dismiss();
								easemobMessage = easemobMap.get("message").toString();
								Toast.makeText(getApplicationContext(),easemobMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}
	/*
	 * 拉取联系人和群列表
	 */
	private void processContactsAndGroups() {
		// Loads the contact list. The dialog is dismissed before the result is checked. On code
		// "0" each item of "data" becomes an ImContactBean stored in the application. Groups are
		// then fetched on another thread, and the main screen opens whether or not that fetch
		// succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取联系人列表
				partnerMap = ServerProxy.queryPartner(-1);
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						if (partnerMap.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							resultCode = partnerMap.get("code").toString();
							if ("0".equals(resultCode)) {
								try {
									// Every listed key is read with get or getInt, so one missing
									// key throws a JSONException. The exception is only logged,
									// and the activity stays open without opening the main screen.
									JSONArray queueArray = (JSONArray) partnerMap.get("data");
									for (int i = 0; i < queueArray.length(); i++) {
										JSONObject queueObject = queueArray.getJSONObject(i);
										ImContactBean user = new ImContactBean();
										user.setUserId(queueObject.get("uId").toString());
										user.setUsername(queueObject.get("emId").toString());
										user.setNick(queueObject.get("nn").toString());
										user.setNickName(queueObject.get("nn").toString());
										user.setFirstChar(queueObject.get("nfc").toString());
										user.setAvatar(queueObject.get("thumb").toString());
										user.setSignature(queueObject.get("sign").toString());
										user.setFollowersCount(queueObject.get("fc").toString());
										user.setRelation(queueObject.get("rela").toString());
										user.setTitle(queueObject.get("title").toString());// 投资头衔
										user.setSex(queueObject.getInt("sex"));
										user.setIsInvest(queueObject.getInt("invest"));
										setUserHearder(queueObject.get("emId").toString(),user);
										// setUserHearder runs before the bean is stored, so every
										// stored contact already has its index header.
										mUserList.put(queueObject.get("uId").toString(), user);
									}
									//把联系人列表写到内存中
									AlaApplication.getInstance().setContactList(mUserList);
									//从服务器获取所有的群信息
									new Thread(new Runnable() {
										@Override
										public void run() {
											try{
												EMGroupManager.getInstance().getGroupsFromServer();
											}catch( EaseMobException e){
												e.printStackTrace();
											}
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													startActivity(new Intent(RegisterActivity.this,MainActivity.class));
													finish();
												}
											});
										}
									}).start();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								resultMessage = partnerMap.get("message").toString();
								Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/*设置联系人名字的首字母
	*/
	protected void setUserHearder(String username, ImContactBean user) {
		// Builds the one-character index header from the nickname, or from the username when the
		// nickname is empty. Examples: "Tom" gives "T" and "9lives" gives "#". A first character
		// whose pinyin initial is outside a to z also gets "#", and the "item_new_friends" entry
		// gets an empty header.
		String headerName = null;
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
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// The check runs on the lower-cased header, so upper- and lower-case initials pass
			// alike.
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	/**
	 * Built when the activity is constructed on the main thread, so every step it dispatches
	 * starts on that thread, even when the message is sent from an SDK callback. The what values
	 * must keep the order 0 to 3 that each step sends to the next.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				registerToHX(); 	//	环信注册
			} else if (msg.what == 1) {
				easemobRegister(); // 服务器注册备案
			} else if (msg.what == 2) {
				loginToHX(); // 启动环信登录
			} else if (msg.what == 3) {
				processContactsAndGroups(); // 启动获取运营后台接口储存的群和联系人数据
			}
		}
	};
}
