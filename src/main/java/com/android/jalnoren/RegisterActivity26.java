/*
 * Hosts the registration flow as fragments in R.id.container, each kept on the back stack.
 * navTothis starts it in a new, cleared task and can carry a phone number, which initDatas hands
 * to the first step fragment. Backing out of the last remaining step finishes the activity instead
 * of popping to an empty container.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.FmBase;

public class RegisterActivity26 extends BaseActivity {

	public static void navTothis(Context c, String phoneNum) {
		Intent intent = new Intent(c, RegisterActivity26.class);
		// CLEAR_TASK together with NEW_TASK removes the existing task, so backing out of
		// registration does not return to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A null or empty number is omitted, so initDatas then passes null.
		if (!TextUtils.isEmpty(phoneNum)) {
			intent.putExtra("phoneNum", phoneNum);
		}
		c.startActivity(intent);
	}

	public static void navTothis(Context c) {
		navTothis(c, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register26;
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		String phoneNum = null;
		if (getIntent().hasExtra("phoneNum")) {
			phoneNum = getIntent().getStringExtra("phoneNum");
		}
		addFragment(FmRegister26_1.newInstance(phoneNum));
	}

	protected void addFragment(FmBase fragment) {
		if (fragment != null) {
			// Replaces the current step and records it on the back stack under its class's simple
			// name; commitAllowingStateLoss lets this run even after the state has been saved.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment,
							fragment.getClass().getSimpleName())
					.addToBackStack(fragment.getClass().getSimpleName())
					.commitAllowingStateLoss();
		}
	}

	protected void removeFragment() {
		// With a single entry, popping would leave the container empty, so the activity finishes
		// instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back on the last entry finishes the activity and returns true to consume the key; any
		// other key or depth goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			r = super.onKeyDown(keyCode, event);
		}

		return r;
	}
}
