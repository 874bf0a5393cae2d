/*
 * Takes a mobile number, sends it to ServerProxy.queryIsRealName on a background thread, and
 * routes by the result code back on the UI thread. Code "0" opens the password-reset screen with
 * the returned data, an invalid-session code prompts re-login, and any other code shows the server
 * message. A progress dialog covers the request and is dismissed before any result is handled.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class MobileVerifyActivity extends BaseActivity {
	private EditText et_mobile;
	private String resultCode;
	private String resultMessage;
	private String mobileStr;
	private Map<String, Object> map = new HashMap<String, Object>();

	private OnionProgressDialog pd;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_realname);
		et_mobile = (EditText) findViewById(R.id.et_mobile);

	}

	public void confirm(View view) {
		mobileStr = et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(this, R.string.register_phone_num_empty, Toast.LENGTH_SHORT).show();
			et_mobile.requestFocus();
		} else {
			pd = OnionProgressDialog.createDialog(this);
			pd.setMessage(getString(R.string.bound_card_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			// The network call runs off the main thread; runOnUiThread brings the dismiss and all
			// UI work back to it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					map = ServerProxy.queryIsRealName(mobileStr);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							// An empty map is treated as no response and shown as a timeout
							// message.
							if (map.isEmpty()) {
								Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
							} else {
								resultCode = map.get("code").toString();
								if ("0".equals(resultCode)) {
									// data must parse as an int; it is passed on as an int extra,
									// with from set to "0".
									int data = Integer.parseInt(map.get("data").toString());
									startActivity(new Intent(MobileVerifyActivity.this, ResetPwdActivity.class).putExtra("from", "0").putExtra("data", data));
								} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
									showRelogin();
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
	}
}
