/*
 * Runs the bound-card verification screen. sendVerify asks the server for an SMS code on a
 * background thread, keeps the returned ticket and tradeNo, and starts a 60-second countdown that
 * locks the send button. confirm sends that ticket and tradeNo with the typed code and password.
 * If the server accepts them, checkInvestStatus polls until the status is 1, and a dialog then
 * offers to go on to withdrawal. Each server reply is a map read on the UI thread through
 * runOnUiThread, and an empty map is shown as a timeout.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundCardVerifyActivity extends BaseActivity {
	private static final String CLICK_FILENAME = "click_time_invest_confirm";
	private Button verifyBtn;
	private Map<String, Object> map = new HashMap<String, Object>();
	private Map<String, Object> mapVerify = new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;

	private String codeVerify;
	private String messageVerify;

	/**
	 * Only a successful sendVerify reply fills ticket and tradeNo. confirm and checkInvestStatus
	 * send them as they stand, so a confirm before any code was sent carries an empty ticket and
	 * tradeNo 0.
	 */
	private String ticket = "";
	private long tradeNo;
	private TimeCount timeCount;
	private OnionProgressDialog pd;
	private long time_difference = 0;
	private long current_time;
	private long start_time = 0;
	private OwnerDao ownerDao;

	private EditText et_verify, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_card_verify);
		ownerDao = OwnerDao.getInstance();
		verifyBtn = (Button) findViewById(R.id.id_send_btn);
		// Counts down 60000 ms in 1000 ms steps. sendVerify replaces it with a fresh timer on each
		// send, and onStop cancels whichever timer is current.
		timeCount = new TimeCount(60000, 1000);
		et_verify = (EditText) findViewById(R.id.et_verify);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

	}

	public void sendVerify(View view) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call blocks, so it runs off the main thread. Its reply is read only
				// inside runOnUiThread, where Toasts and views may be touched.
				mapVerify = ServerProxy.invest("1.01", "0", "0", "1.01", "");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mapVerify.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							codeVerify = mapVerify.get("code")
									.toString();
							if ("0".equals(codeVerify)) {
								Toast.makeText(getApplicationContext(),
										"请留意短信验证码", 0).show();
								ticket = mapVerify.get("ticket")
										.toString();
								// The cast requires the map to hold tradeNo as a Long object.
								tradeNo = (Long) mapVerify.get("tradeNo");
							} else {
								messageVerify = mapVerify
										.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										messageVerify, 0).show();
							}
						}
					}

				});
			}
		}).start();
		// The countdown and button lock start as soon as the request is launched, not when the
		// reply comes. The button stays locked for the full 60 s even if the request fails.
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
		verifyBtn.setClickable(false);
		saveClickTime();
	}

	public void confirm(View view) {
		// The password is checked before the code. An empty field shows a toast, takes focus and
		// stops the method before any request is sent.
		final String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, 0).show();
			et_pwd.requestFocus();
		} else {
			final String verifyNum = et_verify.getText().toString().trim();
			if (TextUtils.isEmpty(verifyNum)) {
				Toast.makeText(this, R.string.Password_cannot_be_empty, 0)
						.show();
				et_verify.requestFocus();
			} else {
				// The dialog cannot be cancelled, so it stays up while the request runs. Each
				// failure path below dismisses it, and on code "0" it stays open for
				// checkInvestStatus.
				pd = OnionProgressDialog.createDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.confirm_invest_investing));
				pd.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						map = ServerProxy.investAdvance(ticket, tradeNo,
								verifyNum, pwd);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (map.isEmpty()) {
									pd.dismiss();
									Toast.makeText(getApplicationContext(),
											"服务器响应超时", Toast.LENGTH_SHORT)
											.show();
								} else {
									resultCode = map.get("code").toString();
									// Code "0" means the server accepted the code and password but
									// has not given a final state, so the result is polled.
									if ("0".equals(resultCode)) {
										checkInvestStatus();
									} else {
										pd.dismiss();
										resultMessage = map.get("message")
												.toString();
										Toast.makeText(getApplicationContext(),
												resultMessage, 0).show();
									}
								}

							}

						});
					}
				}).start();
			}
		}
	}

	private void noticeDialog() {
		FmDlgCommon.Builder b = new FmDlgCommon.Builder();
		b.setContent("充值成功，金额已转至账户余额").setOkButton("立即提现")
				.setCancelButton("稍候再说");
		FmDlgCommon fm = FmDlgCommon.newInstance(b);
		// Only the OK button gets a listener. It closes the dialog, opens the withdrawal screen
		// and finishes this activity.
		fm.setClickOk(new OnClickDlgListener() {

			@Override
			public void onClick(View v, DialogFragment fm) {
				fm.dismiss();
				startActivity(new Intent(BoundCardVerifyActivity.this,
						WithdrawCashActivity25.class));
				finish();
			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}

	private void checkInvestStatus() {
		// Each polling round runs on a new thread. When the info status is not 1, it calls itself
		// again at once, with no delay or limit. Polling ends only on status 1, a non-zero code or
		// an empty reply, and the dialog is dismissed only then.
		new Thread(new Runnable() {

			@Override
			public void run() {
				map = ServerProxy.checkInvest(tradeNo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (map.isEmpty()) {
							pd.dismiss();
							Toast.makeText(getApplicationContext(),
									"服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								JSONObject object = (JSONObject) map
										.get("info");
								try {
									if (1 == object.getInt("status")) {
										pd.dismiss();
										noticeDialog();
									} else {
										checkInvestStatus();
									}
								} catch (JSONException e) {
									// The dialog is not dismissed on this path, and polling stops
									// here.
									e.printStackTrace();
								}
							} else {
								pd.dismiss();
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, 0).show();
							}
						}
					}

				});
			}
		}).start();
	}

	/**
	 * 获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clears the whole preferences file, which removes the "time" value saved by
			// saveClickTime. The send button is then enabled again.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"click_time_invest_confirm", 0);

			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.clear();
			edit.commit();
			verifyBtn.setText(R.string.register_send_verify);
			verifyBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division shows whole seconds, so 59400 ms left gives 59 followed by the
			// seconds suffix.
			verifyBtn.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	/**
	 * 保存获取短信验证码 时间
	 */
	public void saveClickTime() {
		// Stores the send time both in start_time and under "time" in the preferences file that
		// onFinish clears. commit writes synchronously.
		start_time = System.currentTimeMillis();
		SharedPreferences share = super.getSharedPreferences(
				"click_time_invest_confirm", 0);
		SharedPreferences.Editor edit = share.edit();
		edit.putLong("time", start_time);
		edit.commit();
	}

	@Override
	protected void onStop() {
		System.out.println("InvestConfirm --> onStop");
		// Cancelling stops the ticks, so onFinish does not run for this countdown; the button is
		// re-enabled here instead.
		if (timeCount != null) {
			timeCount.cancel();
		}
		// The reset happens whether or not a countdown was running, so returning to the screen
		// always shows an enabled send button.
		verifyBtn.setText(R.string.register_send_verify);
		verifyBtn.setClickable(true);
		super.onStop();
	}
}
