/*
 * Hosts the registration flow as a stack of fragments in one container, starting with FmRegister1
 * and an optional phone number from the intent. A static reference to the live instance is set in
 * initViews and cleared in onDestroy. The activity subscribes on EventBus to GoToHomeTab so it can
 * close itself. Pressing back on the first fragment marks the user as not registered, opens
 * MainActivity and posts GoToHomeTab.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.FmBase;
import com.zenbeno.event.Event;
import com.zenbeno.model.OwnerModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Lets other code reach the running instance; it is null once the activity is destroyed.
	 */
	public static RegisterActivity activityInstance = null;

	public static void navTothis(Context c,String phoneNum){
		Intent intent = new Intent(c,RegisterActivity.class);
		// A null or empty number is not put into the intent, so initDatas passes null to
		// FmRegister1.
		if(!TextUtils.isEmpty(phoneNum)){
			intent.putExtra("phoneNum",phoneNum);
		}
		c.startActivity(intent);
	}

	public static void navTothis(Context c){
		navTothis(c,null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fm_container;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		activityInstance=this;
		EventBus.getDefault().register(this);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		String phoneNum=null;
		if(getIntent().hasExtra("phoneNum")){
			phoneNum = getIntent().getStringExtra("phoneNum");
		}
		addFragment(FmRegister1.newInstance(phoneNum));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each fragment replaces the previous one and goes on the back stack under its simple class
	 * name, so removeFragment can pop back to it. commitAllowingStateLoss lets the commit run even
	 * after the state is saved.
	 */
	public void addFragment(FmBase fragment) {
		if (fragment != null)
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, fragment.getClass().getSimpleName())
					.addToBackStack(fragment.getClass().getSimpleName())
					.commitAllowingStateLoss();
	}

	public void removeFragment() {
		// When only one entry is left, popping would empty the container, so the activity finishes
		// instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGotoHomeTab(Event.GoToHomeTab opt) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while the first fragment is the sole back-stack entry; deeper
		// fragments use the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_NOT_REGISTER);
			openActivity(MainActivity.class);
			finish();
			EventBus.getDefault().post(new Event.GoToHomeTab());
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance=null;
		// Unregistering here balances the register call in initViews.
		EventBus.getDefault().unregister(this);
	}
}
