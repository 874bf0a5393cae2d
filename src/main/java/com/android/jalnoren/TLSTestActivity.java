/*
 * Test screen for logging in to an instant-messaging SDK. One button runs getUserSig, which copies
 * USER_SIG from map when map's code entry is "0". The other button logs in with USER_ID,
 * SDK_APPID, ACCOUNT_TYPE and USER_SIG, and reports the result only to stdout and the log.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLSTestActivity extends BaseActivity {

	private static String USER_ID = "demo_user"; // 开发者自行修改
	private static int SDK_APPID = 0; // 开发者自行修改
	private static int ACCOUNT_TYPE = 0; // 开发者自行修改
	private String USER_SIG = "";
	private OnionProgressDialog pd;
	private Map<String, Object> map = new HashMap<String, Object>();
	private String resultMessage;
	private String resultCode;
	private Button btn_init;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tls_test);
		btn_init = (Button) findViewById(R.id.btn_init);
		btn_login = (Button) findViewById(R.id.btn_login);
		// Every batch of new messages gets false and is otherwise ignored.
		TIMManager.getInstance().addMessageListener(new TIMMessageListener() {

			@Override
			public boolean onNewMessages(List<TIMMessage> messages) {
				return false;
			}
		});
		
		btn_init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserSig();
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TIMUser user = new TIMUser();
				// The account type and app id are passed as decimal strings, so 0 becomes "0";
				// login below also takes SDK_APPID as an int.
				user.setAccountType(String.valueOf(ACCOUNT_TYPE));
				user.setAppIdAt3rd(String.valueOf(SDK_APPID));
				user.setIdentifier(USER_ID);
				// Logs only whether a signature is present, never its value.
				System.out.println("USER_SIG is set: " + (USER_SIG != null && !USER_SIG.isEmpty()));
				// Login uses whatever USER_SIG holds at click time, so it is the initial empty
				// string unless getUserSig has run and found code "0".
				TIMManager.getInstance().login(SDK_APPID, user, USER_SIG, new TIMCallBack() {
					public void onError(int code, String desc) {
						// 错误码code和错误描述desc，可用于定位请求失败原因
						// 错误码code含义请参见错误码表
						System.out.println("login failed. code: " + code + " errmsg: " + desc);
						Log.d("TLSTestActivity", "login failed. code: " + code + " errmsg: " + desc);
					}

					public void onSuccess() {
						System.out.println("login succ");
						Log.d("TLSTestActivity", "login succ");
					}
				});
			}
		});
		
	}
	private void getUserSig() {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.bound_card_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The thread only hops back to the UI thread, where the dialog is dismissed and map is
		// read.
		new Thread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// The map is never filled in this class, so get("code") may return null
						// and is then read as "null".
						resultCode = String.valueOf(map.get("code"));
						if ("0".equals(resultCode)) {
							// The data entry must be a String or null here, or the cast throws
							// ClassCastException.
							USER_SIG = (String) map.get("data");
							System.out.println("USER_SIG is set: " + (USER_SIG != null && !USER_SIG.isEmpty()));
						}
					}
				});
			}
		}).start();
	}
}
