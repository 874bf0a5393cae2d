/*
 * Runs the bank-card binding screen: onCreate either sends a user in the register state to
 * AuthenActivity and finishes, or wires the form. Picking a bank loads the card list from a
 * BankModel repository, then chains getBankInfo and checkBankOffService to show the bank's tips
 * and maintenance state. sendVerify posts the card, bank, region and phone, keeps the returned
 * ticket and creditRowId, and starts a 60-second resend countdown whose start time is stored in
 * SharedPreferences so onResume can continue it. confirm sends the verify code with that ticket
 * and creditRowId, and on success stores the bank details and moves on. getBankInfo,
 * checkBankOffService and sendVerify all write the shared map field on a worker thread and read it
 * back on the UI thread.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.bank.LocationPickDialog;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.model.BankModel;
import com.zenbeno.model.bean.BoundCardBean;
import com.zenbeno.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡
 * 
 */
public class BoundCardActivity extends BaseActivity {

	private Appbar appbar;
	/**
	 * Zero until a successful sendVerify response sets it; confirm sends it with the ticket.
	 */
	private long creditRowId;
	private TextView text_bank, text_location;
	private EditText et_cardNum, et_phoneNum, et_verifyNum;
	private String provinceStr, cityStr;
	private RelativeLayout layout_select_bank, layout_select_location;
	private OnionProgressDialog pd;
	/**
	 * Holds the response of whichever of the three requests wrote it last; each reads it only
	 * inside its own runOnUiThread block.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> map_confirm = new HashMap<String, Object>();
	private String resultCode, resultMessage, resultCode_confirm, resultMessage_confirm;
	private Button btn_confirm,verifyBtn; // 下一步按钮
	private String isFrom;
	private Repository<Result<List<BoundCardBean>>> repoBoundCard;
	private Updatable updateBoundCard;
	private String mBankId, mBankName;
	private TextView tv_desc,tv_bank_error; //描述信息
	private String mDataStr = "";
	/**
	 * Stays empty until sendVerify gets code "0"; confirm sends it as it is either way.
	 */
	private String ticket = ""; // 请求标识
	/**
	 * This flag and isBankLocationSet are the first two checks in both sendVerify and confirm;
	 * each is set only by its dialog callback.
	 */
	private boolean isBankNameSet = false; //银行名称是否已设置
	private boolean isBankLocationSet = false; //银行区域是否已设置
	/**
	 * Replaced, not reused, on each start: onResume and sendVerify both build a new timer with the
	 * time left.
	 */
	private TimeCount timeCount; //计时器
	private static final String CLICK_FILENAME = "click_time_bound_card"; //记录点击“发送验证码”按钮时间的文件名
	private long time_difference = 0, current_time, start_time = 0; //起始时间（点击按钮时），当前时间 以及 时间间隔
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_card);
		isFrom = getIntent().getStringExtra("isFrom");
		String userStatus = AlaApplication.getInstance().getUserStatus();
		// The "0" case only shows a toast and does not stop the screen; the redirect decision is
		// made separately below.
		switch (userStatus) {
		case "0":
			Toast.makeText(getApplicationContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
			break;
		}
		// Forwards isFrom so the auth screen knows the entry point; the views below are bound only
		// in the else branch.
		if (AlaApplication.STATE_REGISTER.equals(userStatus)) {
			startActivity(new Intent(this, AuthenActivity.class).putExtra("isFrom", isFrom));
			finish();
		} else {
			appbar = (Appbar) F(R.id.appbar);
			btn_confirm = (Button)findViewById(R.id.id_bound_card_next_btn);
			// Starts disabled; it is enabled again by typing a verify code or by
			// checkBankOffService when offtime is not 1.
			btn_confirm.setEnabled(false);
			et_cardNum = (EditText)findViewById(R.id.edittext_cardnum);
			et_phoneNum = (EditText)findViewById(R.id.edittext_phonenum);
			et_verifyNum = (EditText) findViewById(R.id.verify);
			// onTextChanged enables the button on any edit, and afterTextChanged disables it again
			// if the field ends empty, e.g. after deleting the last digit.
			et_verifyNum.addTextChangedListener(new TextWatcher() {  
			    @Override  
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	if(s!=null && !s.equals("")){
			    		btn_confirm.setEnabled(true);
			    	}
			    }  
			  
			    @Override  
			    public void beforeTextChanged(CharSequence s, int start, int before, int count) {  
			    }  
			  
			    @Override  
			    public void afterTextChanged(Editable s) { 
			    	if(TextUtils.isEmpty(et_verifyNum.getText().toString())){
			    		btn_confirm.setEnabled(false);
			    	}
			    }  
			});  //验证码不为空则button启用
			tv_desc = (TextView)findViewById(R.id.tv_desc);
			appbar.setClickRightListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(BoundCardActivity.this, CardInfoActivity.class));
				}
			});
			appbar.setClickLeftListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			text_bank = (TextView) findViewById(R.id.bank_text);
			layout_select_bank = (RelativeLayout) findViewById(R.id.select_bank_layout);
			layout_select_bank.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showSinChosDia();
				}
			});
			
			text_location = (TextView) findViewById(R.id.location_text);
			layout_select_location = (RelativeLayout) findViewById(R.id.layout_location);
			layout_select_location.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The callback keeps province and city separately because sendVerify sends
					// them as two parameters; the label only shows them joined.
					final LocationPickDialog mDialog = new LocationPickDialog(BoundCardActivity.this, "选择开户区域",new LocationPickDialog.OnCustomDialogListener(){

						@Override
						public void back(String str_province,
								String str_city) {
							text_location.setText(str_province + str_city);
							text_location.setTextColor(getResources().getColor(R.color.common_text_color));
							isBankLocationSet = true;
							provinceStr = str_province;
							cityStr = str_city;
						}
						
					});
					mDialog.show();
					
					WindowManager windowManager = getWindowManager();
				    Display display = windowManager.getDefaultDisplay();
				    LayoutParams lp = mDialog.getWindow().getAttributes();
				    // Widens the dialog to 90% of the display width, e.g. 1080 px gives 972 px.
				    lp.width = (int) (display.getWidth() * 0.9); //设置宽度
				    mDialog.getWindow().setAttributes(lp);
				}
			});
			tv_bank_error = (TextView)findViewById(R.id.tv_bank_error);
			verifyBtn = (Button)findViewById(R.id.id_verify_send_btn);
			// Created but not started here; onResume or sendVerify replaces it before it runs.
			timeCount = new TimeCount(60000, 1000);
		}
	}
	
	@Override
	protected void onResume() {
		if (AlaApplication.STATE_BOUND.equals(AlaApplication.getInstance().getUserStatus()) ||
				AlaApplication.STATE_INVEST.equals(AlaApplication.getInstance().getUserStatus())) {
			appbar.setTitle(R.string.bound_card_title_change);
		}
		// loadClickTime returns 0 when nothing is saved, so the difference is the whole epoch
		// time, far above 60000, and no countdown resumes.
		start_time = loadClickTime();
		current_time = System.currentTimeMillis();
		time_difference = current_time - start_time;
		
		// Example: a click saved 45000 ms ago leaves a 15000 ms timer, so the button counts down
		// the last 15 seconds instead of a full minute.
		if (time_difference < 60000) { //时差小于1min
			//按剩余时间继续倒计时
			timeCount = new TimeCount(60000-time_difference, 1000);
			timeCount.start();
			// setClickable is used here and in sendVerify, and TimeCount and onStop undo it with
			// setClickable(true).
			verifyBtn.setClickable(false);//禁用按钮
		} 
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Because the saved click time is cleared here, a countdown resumes in onResume only after
		// a pause that did not reach onStop.
		if (timeCount != null) {
			timeCount.cancel();
		}
		SharedPreferences sharedPreferences = getSharedPreferences(CLICK_FILENAME, Activity.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.clear();
		edit.commit();
		verifyBtn.setText(R.string.register_send_verify);
		verifyBtn.setClickable(true); //重置按钮状态
		super.onStop();
	}
	/**
	 * Index of the item checked in the bank dialog; -1 means none, and it is reset each time the
	 * list loads.
	 */
	int yourChose = -1;
	
	/**
	 * 选择银行卡
	 * 
	 */
	private void showSinChosDia() {
		
		// The progress dialog stays up until the repository's first update calls update.
		pd = OnionProgressDialog.createDialog(BoundCardActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("数据加载中");
		pd.show();
		
		repoBoundCard = BankModel.getInstance().getBoundCard();
		updateBoundCard = new Updatable(){
			@Override
			public void update() {
				pd.dismiss();
				// On success the names and ids are collected into two parallel lists, so index i
				// refers to the same card in both.
				if (repoBoundCard.get().succeeded()) {
					final List<CharSequence> bankList = new ArrayList<>();
					final List<String> bankIdList = new ArrayList<>();
					List<BoundCardBean> boundList = repoBoundCard.get().get();
					if(boundList!=null && boundList.size() != 0){
						for(BoundCardBean bound : boundList){
							bankList.add(bound.getBankName());
							bankIdList.add(bound.getBankId());
						}
						
						yourChose = -1; // 默认不选中任何选项
						AlertDialog.Builder sinChosDia = new AlertDialog.Builder(
								BoundCardActivity.this);
						sinChosDia.setTitle("请选择开户行:");
						sinChosDia.setSingleChoiceItems(bankList.toArray(new CharSequence[0]), -1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										yourChose = which;
									}
								});
						sinChosDia.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Pressing OK with nothing checked does nothing; a pick
										// stores name and id and starts getBankInfo, which in turn
										// runs checkBankOffService.
										if (yourChose != -1){
											text_bank.setText(bankList.get(yourChose));
											text_bank.setTextColor(getResources().getColor(R.color.common_text_color));
											isBankNameSet = true;
											mBankName = bankList.get(yourChose).toString();
											mBankId = bankIdList.get(yourChose);
											getBankInfo();
										}
									}
								});
						android.app.AlertDialog mDialog = sinChosDia.create(); //创建dialog
						mDialog.show(); //显示dialog
						
						WindowManager windowManager = getWindowManager();
					    Display display = windowManager.getDefaultDisplay();
					    LayoutParams lp = mDialog.getWindow().getAttributes();
					    lp.width = (int) (display.getWidth() * 0.9); //设置宽度
					    mDialog.getWindow().setAttributes(lp);
					}else{
						T.showShort(BoundCardActivity.this, "没有可用的银行卡");
						// Returns before the unregister below, so repoBoundCard stays set and
						// onDestroy removes the updatable.
						return;
					}
				} else {
					T.showShort(BoundCardActivity.this, 
							AgeraException.getErrorMsg(repoBoundCard.get().getFailure()));
				}
				// Unregistering after the first result stops later repository updates from
				// reopening the dialog; clearing the field tells onDestroy there is nothing left
				// to remove.
				repoBoundCard.removeUpdatable(updateBoundCard);
				repoBoundCard = null;
			}
		};
			
		// Adding the updatable activates the Agera repository, which then calls update when its
		// value is ready.
		repoBoundCard.addUpdatable(updateBoundCard);
		
	}



	private void getBankInfo() {
		pd = OnionProgressDialog.createDialog(BoundCardActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("数据加载中");
		pd.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the request off the UI thread; the result is read back only inside
				// runOnUiThread.
				map = ServerProxy.bindcardTips(mBankName,mBankId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// An empty map is treated as a server timeout and hides the description.
						if (map.isEmpty()) {// 请求超时
							tv_desc.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "服务器响应超时了", 2000).show();
						} else {
							// Code "0" shows the data text as the bank description; any other code
							// hides it and toasts the server message.
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {// 请求交易成功
								mDataStr = map.get("data").toString();
								tv_desc.setText(mDataStr);
								tv_desc.setVisibility(View.VISIBLE);
							} else {
								tv_desc.setVisibility(View.GONE);
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT).show();
							}
						}
						
						// Runs whatever the tips request returned, so every bank pick also gets a
						// maintenance check.
						checkBankOffService();
					}
				});
			}
		}).start();
	}
	
	/**
	 * 判断银行下线维护提示
	 * 
	 */
	private void checkBankOffService() {
		pd = OnionProgressDialog.createDialog(BoundCardActivity.this);
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.boundOffservice(mBankName, mBankId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (!map.isEmpty()){
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)){ //成功
								// The data entry is cast to JSONObject here, unlike the other
								// requests, which read their values as strings.
								JSONObject mData = (JSONObject) map.get("data");
								
								try {
									int offtime = mData.getInt("offtime");
									// offtime 1 shows the tips and disables confirm; any other
									// value hides the error and enables confirm, even with an
									// empty verify code.
									if (offtime == 1){ //银行下线维护
										String tips = mData.getString("tips");
										tv_bank_error.setText(tips);
										tv_bank_error.setVisibility(View.VISIBLE);
										btn_confirm.setEnabled(false);
									}else{
										tv_bank_error.setVisibility(View.GONE);
										btn_confirm.setEnabled(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}else{
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	
	
	public void confirm(View view) {
		
		// In debug mode validation and the network call are skipped: the status is set to bound
		// and the invest screen opens.
		if (AlaApplication.isDebugMode){
			AlaApplication.getInstance().setUserStatus(AlaApplication.STATE_BOUND);
			startActivity(new Intent(BoundCardActivity.this, InvestActivity25.class));
			finish();
		}else{
			final String cardStr=et_cardNum.getText().toString().trim();
			final String phoneStr=et_phoneNum.getText().toString().trim();
			final String verifyStr=et_verifyNum.getText().toString().trim();
			// Checks run in a fixed order and only the first failure is reported; nothing is sent
			// until all pass.
			if (!isBankNameSet){//银行名称未设置
				Toast.makeText(BoundCardActivity.this, R.string.bound_card_bank_name_empty, 0).show();
			} else if(!isBankLocationSet){ //开户地未设置
				Toast.makeText(BoundCardActivity.this, R.string.bound_card_bank_location_empty, 0).show();
			} else if(TextUtils.isEmpty(cardStr)) { //银行卡号为空
				Toast.makeText(BoundCardActivity.this, R.string.bound_card_card_num_empty, 0).show();
				et_cardNum.requestFocus();
			} else if(TextUtils.isEmpty(phoneStr)) { //手机号为空
				Toast.makeText(BoundCardActivity.this, R.string.reset_pwd_phone_empty, 0).show();
				et_phoneNum.requestFocus();
			} else if(TextUtils.isEmpty(verifyStr)){	//验证码为空
				Toast.makeText(BoundCardActivity.this, R.string.reset_pwd_verify_empty, 0).show();
				et_verifyNum.requestFocus();
			} else {
				pd = OnionProgressDialog.createDialog(BoundCardActivity.this);
				pd.setMessage(getString(R.string.bound_card_bounding));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses the ticket and creditRowId from the last successful sendVerify;
						// before one they are "" and 0.
						map_confirm = ServerProxy.bindcardAdvance(verifyStr,ticket,creditRowId);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if (map_confirm.isEmpty()){ //请求超时
									Toast.makeText(getApplicationContext(), "服务器响应超时", 0).show();
								}else{
									resultCode_confirm = map_confirm.get("code").toString();
									// On success the status becomes bound and OwnerDao keeps bank
									// name, id and the typed card number for later screens.
									if ("0".equals(resultCode_confirm)) { //绑卡成功
										AlaApplication.getInstance().setUserStatus(AlaApplication.STATE_BOUND);
										// 存储开户行信息
										OwnerDao ownerDao = OwnerDao.getInstance();
										ownerDao.setBankName(mBankName);
										ownerDao.setBankId(mBankId);
										ownerDao.setCardNum(cardStr);
										
										// Only isFrom equal to "invest" goes to the invest screen;
										// null or any other value goes to BoundCardVerifyActivity.
										if ("invest".equals(isFrom)){//从投资进入则跳转到投资界面
											startActivity(new Intent(BoundCardActivity.this, InvestActivity25.class));
										}else{ //否则跳到绑卡验证界面
											startActivity(new Intent(BoundCardActivity.this, BoundCardVerifyActivity.class));
										}
										finish();
									} else { //绑卡失败
										// The invalid-session code calls showRelogin instead of
										// showing the server message.
										if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode_confirm)){
											showRelogin();
										}else{
											resultMessage_confirm = map_confirm.get("message").toString();
											Toast.makeText(getApplicationContext(), resultMessage_confirm, 0).show();
										}
									}
								}
							}
						});
					}
				}).start();
			}
		}
	}
		
	public void saveClickTime() {
		// Also updates the start_time field, so memory and the preference file hold the same click
		// time.
		start_time = System.currentTimeMillis();
		//获取安卓中用于保存简单的数据库文件SharedPreferences
		SharedPreferences share = super.getSharedPreferences(CLICK_FILENAME,Activity.MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putLong("time", start_time);
		edit.commit();
	}
	
	
	/**
	 * 从SharedPreferences中获取按钮点击的时间
	 */
	public long loadClickTime() {	
		// Returns 0 when no time is stored, which onResume treats as no countdown in progress.
		long time =super.getSharedPreferences(CLICK_FILENAME, Activity.MODE_PRIVATE).getLong("time", 0);
		return time;
	}

	/**
	 * 点击发送验证码
	 * 
	 */
	public void sendVerify(View view){
		// Uses the same first four checks as confirm, without the verify code.
		final String cardStr=et_cardNum.getText().toString().trim();
		final String phoneStr=et_phoneNum.getText().toString().trim();
		
		if (!isBankNameSet){//银行名称未设置
			Toast.makeText(BoundCardActivity.this, R.string.bound_card_bank_name_empty, 0).show();			
		} else if(!isBankLocationSet){ //开户地未设置
			Toast.makeText(BoundCardActivity.this, R.string.bound_card_bank_location_empty, 0).show();
		} else if(TextUtils.isEmpty(cardStr)) { //银行卡号为空
			Toast.makeText(BoundCardActivity.this, R.string.bound_card_card_num_empty, 0).show();
			et_cardNum.requestFocus();
		} else if(TextUtils.isEmpty(phoneStr)) { //手机号为空
			Toast.makeText(BoundCardActivity.this, R.string.reset_pwd_phone_empty, 0).show();
			et_phoneNum.requestFocus();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					map = ServerProxy.bindcard(cardStr,mBankId,provinceStr,cityStr,phoneStr);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!map.isEmpty()) {
								resultCode = map.get("code").toString();
								if ("0".equals(resultCode)) { // 请求交易成功
									// Keeps both values for confirm; a failed response leaves any
									// earlier ticket and creditRowId in place.
									ticket = map.get("ticket").toString();
									creditRowId = Long.parseLong(map.get("creditRowId").toString());
								}else{
									if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
										// The invalid-session code calls showRelogin instead of
										// toasting the message.
										showRelogin();
									}else{
										resultMessage = map.get("message").toString();
										Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_SHORT).show();								
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),"服务器响应超时", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
			// The countdown starts as soon as the request thread is launched, whatever the
			// response turns out to be.
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			verifyBtn.setClickable(false); //禁用发送验证码按钮
			
			// Saving the click time lets onResume continue the countdown after the screen is
			// paused.
			saveClickTime(); // 记录下点击的系统时间
		}
	}
	
	/**
	 * Shows the seconds left on the send button and, on finish, clears the saved click time and
	 * makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {       
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	    }
	    @Override
	    public void onFinish() {//计时完毕时触发
	    	SharedPreferences sharedPreferences = getSharedPreferences(CLICK_FILENAME, Activity.MODE_PRIVATE);
	    	Editor edit = sharedPreferences.edit();
			edit.clear();
			edit.commit();
			verifyBtn.setText(R.string.register_send_verify);
			verifyBtn.setClickable(true);
	    }
	    @Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Integer division shows whole seconds, e.g. 42500 ms left shows 42.
			verifyBtn.setText(millisUntilFinished /1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// repoBoundCard is non-null only while a bank list load is pending or after an empty list,
		// so only then is there an updatable to remove.
		if (repoBoundCard != null){
			repoBoundCard.removeUpdatable(updateBoundCard);
		}
	}
	
}
