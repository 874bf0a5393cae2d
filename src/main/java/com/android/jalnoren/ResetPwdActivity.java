/*
 * Hosts the password-reset steps in layout_content, starting with step one. Its back handler steps
 * back one stage before leaving.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalnoren.base.BaseActivity;

public class ResetPwdActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		// When the activity is recreated, the fragment manager restores the fragments itself, so
		// adding step one again would stack a duplicate.
		if (savedInstanceState != null) return;

		ResetPwd1Fm resetPwd1Fm = ResetPwd1Fm.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.layout_content, resetPwd1Fm);
		ft.commitAllowingStateLoss();
    }

	@Override
	public void back(View v) {
		// Step one is added without a back-stack entry and step two with one, so a non-zero count
		// means step two is showing.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count != 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

}
