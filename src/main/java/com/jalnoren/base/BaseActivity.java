/*
 * Base activity that runs a fixed setup sequence in onCreate, tracks when the app goes to the
 * background, and gives subclasses and presenters shared UI helpers through
 * Contracts.IReloginView. A subclass returns a layout id, and the hooks initBundle, initViews,
 * initDatas and registerBroadcast then run in that order. onStop records when the app left the
 * foreground, both in a static flag shared by all instances and in the application object. The
 * next onResume of any subclass uses that time to decide whether to show gesture verification. The
 * class also holds two lazily created progress dialogs, a relogin dialog guarded by an
 * application-wide flag, and WebView setup helpers.
 */
package com.jalnoren.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.GestureVerifyActivity;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RegisterActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.service.Login2HXService;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.contract.Contracts;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.util.F;
import com.zenbeno.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends FragmentActivity implements Contracts.IReloginView {
	/**
	 * First child of the content frame, that is the root of the layout from getLayoutId; stays
	 * null when that method returns -1.
	 */
	protected View mvRoot;
	/**
	 * Tracks only mPgDlg; mOnionPgDlg has no such flag.
	 */
	private boolean isShowingProgress = false;
	protected OnionProgressDialog mOnionPgDlg;
	protected OnionProgressDialog mPgDlg;
	
	private static final int notifiId = 11;

	/**
	 * Static, so shared by every activity instance. onStop sets it false when the whole app leaves
	 * the foreground, and the first onResume afterwards sets it back to true.
	 */
	static boolean isActive = true;

	private final long gapTime = 15 * 60 * 1000;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setBackgroundDrawable(null);
		int id = getLayoutId();
		// -1 is the default from getLayoutId, and in that case none of the init hooks run, so a
		// subclass without a layout must do its own setup.
		if (id != -1) {
			setContentView(id);
			mvRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			// The bundle passed here is the saved instance state, which is null on a fresh start;
			// it is not the intent extras.
			initBundle(bundle);
			initViews(mvRoot);
			initDatas();
			registerBroadcast();
		}

	}

	protected int getLayoutId() {
		return -1;
	}

	/** 获取参数 */
	protected void initBundle(Bundle argument) {

	}

	protected void initViews(View v) {

	}

	protected void initDatas() {

	}

	protected void registerBroadcast() {

	}

	/**
	 * Unchecked cast: a wrong target type fails with ClassCastException where the result is
	 * assigned, and an id that is not found gives null.
	 */
	protected <T extends View> T F(int id) {
		return (T) findViewById(id);
	}

	public void openActivity(Class clazz) {
		startActivity(new Intent(this, clazz));
	}

	public void openActivity(Class clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void openActivityForResult(Class clazz, int requestCode) {
		Intent intent = new Intent(this, clazz);
		startActivityForResult(intent, requestCode);
	}

	public void openActivityForResult(Class clazz, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
		// Only the first resume after the app went to the background runs the lock check.
		if (!BaseActivity.isActive) {
			BaseActivity.isActive = true;
			//离开15分钟后再锁定
			long res = (SystemClock.elapsedRealtime()
					- AlaApplication.getInstance().getAppOffTime());
			// Example: the app left at elapsed 1,000,000 ms and resumed at 1,950,000 ms, giving
			// 950,000 - 900,000 = 50,000 > 0, so verification opens; a gap of 15 minutes or less
			// stays at or below 0. elapsedRealtime keeps counting while the device sleeps.
			res = res - 15 * 60 * 1000;

			//如果打开了手势验证
			if(AlaApplication.getInstance().isGestureOpen() && res > 0){
				Intent it = new Intent(this,GestureVerifyActivity.class);
				startActivity(it);
			}
			
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every activity stop but marks the app inactive only when no process of this
		// package is in the foreground, so moving between the app's own activities does not start
		// the timer.
		if (!isAppOnFreground()) {
			BaseActivity.isActive = false;
			AlaApplication.getInstance().setAppOffTime(SystemClock.elapsedRealtime());
		}
	}
	
	/**
	 * The signature fits an android:onClick attribute in a layout.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 检测是否登录
	 */
	protected boolean checkLogin() {
		return checkLogin(true);
	}

	/**
	 * 检测是否登录
	 *
	 * @param finish 需要检测的界面，默认需要 结束。。
	 */
	protected boolean checkLogin(boolean finish) {
		// 没有登录，则提示登录，然后结束之前登陆过或者注册过的界面
		String status = AlaApplication.getInstance().getUserStatus();
		// Only the not-registered state blocks; every other status returns true.
		if (status.equals(OwnerModel.STATE_NOT_REGISTER)) {
			RegisterActivity.navTothis(this);
			if (finish) {
				// MainActivity is finished as well, so back does not return to it once
				// registration has opened.
				if (MainActivity.activityInstance != null) {
					MainActivity.activityInstance.finish();
				}
				finish();
			}
			return false;
		}
		return true;

	}

	@Override
	public void showRelogin() {
		// This application-wide flag keeps repeated calls from several activities from stacking
		// relogin dialogs. It is reset only in the OK handler.
		if (!AlaApplication.isReloginDialogShowing) {
			AlaApplication.isReloginDialogShowing = true;
			FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
			builder.setContent("用户数据过期，请重新登录")
					.setOkButton("返回登录");
			FmDlgCommon fm = FmDlgCommon.newInstance(builder);
			fm.setClickOk(new OnClickDlgListener() {
				@Override
				public void onClick(View v, DialogFragment fm) {
					// 结束登陆服务
					BaseActivity.this.stopService(new Intent(BaseActivity.this, Login2HXService.class));
					RegisterActivity.navTothis(BaseActivity.this);
					fm.dismiss();
					AlaApplication.isReloginDialogShowing = false;
				}
			});
			FmDlgUtil.showFmDlg(this.getSupportFragmentManager(), fm);
		}
	}

	protected void popupRegisterDialog() {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent("您还没有注册喔").setOkButton("去注册");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				RegisterActivity.navTothis(BaseActivity.this);
				fm.dismiss();
				// Unlike showRelogin, this also finishes the current activity.
				finish();
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	/**
	 * -------------------加载数据条-------------------start
	 */

	@Override
	public void showProgress(String msg, boolean cancelable) {
		// The dialog is created once and reused; later calls only update the message and
		// cancelability.
		if (mPgDlg == null) {
			mPgDlg = OnionProgressDialog.createDialog(this);
		}

		mPgDlg.setCanceledOnTouchOutside(cancelable);
		mPgDlg.setCancelable(cancelable);

		mPgDlg.setMessage(msg);
		mPgDlg.show();
		isShowingProgress = true;
	}

	@Override
	public void showProgress(int msg, boolean cancelable) {
		// Skipped while the activity is finishing; the String overload has no such check.
		if (!this.isFinishing()) {
			if (mPgDlg == null) {
				mPgDlg = OnionProgressDialog.createDialog(this);
			}

			mPgDlg.setCanceledOnTouchOutside(cancelable);
			mPgDlg.setCancelable(cancelable);

			mPgDlg.setMessage(this.getResources().getString(msg));
			mPgDlg.show();
			isShowingProgress = true;
		}
	}

	@Override
	public void hideProgress() {
		if (mPgDlg != null && !this.isFinishing()) {
			mPgDlg.dismiss();
		}
		// Cleared even when the dialog was not dismissed because the activity is finishing.
		isShowingProgress = false;
	}

	@Override
	public boolean isShowingProgress() {
		return isShowingProgress;
	}

	@Override
	public void showOnionProgress(String msg, boolean cancelable) {
		if (mOnionPgDlg == null) {
			mOnionPgDlg = OnionProgressDialog.createDialog(this);
		}
		mOnionPgDlg.setCanceledOnTouchOutside(cancelable);
		mOnionPgDlg.setMessage(msg);
		mOnionPgDlg.show();
	}

	@Override
	public void showOnionProgress(int msg, boolean cancelable) {
		if (mOnionPgDlg == null) {
			mOnionPgDlg = OnionProgressDialog.createDialog(this);
		}
		mOnionPgDlg.setCanceledOnTouchOutside(cancelable);
		mOnionPgDlg.setCancelable(cancelable);
		mOnionPgDlg.setMessage(this.getResources().getString(msg));
		mOnionPgDlg.show();
	}

	@Override
	public void hideOnionProgress() {
		if (mOnionPgDlg != null) {
			mOnionPgDlg.dismiss();
		}
	}

	/**
	 * 中部的Toast
	 */
	public void showMiddleToast(String msg) {
		// Uses the tv_toast layout as the toast's view and centers it on screen instead of the
		// default bottom position.
		Toast toast = new Toast(this);
		View v = getLayoutInflater().inflate(R.layout.tv_toast, null, false);
		TextView tv = F.Find(v, R.id.tvToast);
		tv.setText(msg);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * -------------------加载数据条-------------------end
	 */

	@Override
	public void showToast(String msg) {
		T.showShort(this, msg);
	}

	@Override
	public void showToast(int msg) {
		T.showShort(this, msg);
	}

	@Override
	public void onFail(Throwable e) {
		// Messages containing the generic error phrase are dropped without a toast; any other
		// message is shown as a short toast.
		String error=AgeraException.getErrorMsg(e);
		//当服务器返回错误的时候是具体数据显示  不要统一“出现错误”四个字在这边给覆盖了 
		if(!error.contains("出现错误"))
		{
		T.showShort(this, error);
		}

	}

	/**
	 * 设置webView存储相关,设置user-agent
	 * @param web
	 */
	protected void setWebH5StoreAndUserAgent(WebView web) {
		// 设置可以支持localStorage
		web.getSettings().setDomStorageEnabled(true);
		// 设置支持应用缓存
		web.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// 设置缓存路径
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		// The app cache lives in the app's cache directory with an 8 MB limit, while LOAD_NO_CACHE
		// below still makes page loads go to the network.
		web.getSettings().setAppCachePath(appCachePath);
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setAppCacheEnabled(true);
		// 不使用缓存加载页面
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String ua = web.getSettings().getUserAgentString();
		// Fallback used only when the package lookup throws NameNotFoundException.
		String versionName = "2.7.000";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Appends a token and the app's version name to the platform user agent instead of
		// replacing it.
		ua = ua + " MrOnion/" + versionName;
		web.getSettings().setUserAgentString(ua);
	}

	/**
	 * webView发送sessionId，appKey给后台
	 * @param web
	 * @param url
     */
	protected void setWebviewCookie(WebView web,String url) {
		String sessionId = AlaApplication.getInstance().getSessionId();
		String appKey = AlaApplication.getInstance().getAppKey();
		try {
			Log.d("webView.syncCookie", "--->url=" + url);
			// CookieSyncManager must be created before CookieSyncManager.getInstance().sync() is
			// called below.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// All existing cookies are cleared, so afterwards only the sessionId and appKey cookies
			// for this URL remain.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				Log.d("webView.syncCookie", "--->.oldCookie present");
			}

			// String.format("%s", ...) turns a null session id into the text "null" instead of
			// failing.
			String cookieValue = "sessionId=" + String.format("%s", sessionId);
			// Each setCookie call stores one name=value pair, so the two values take two calls for
			// the same URL.
			cookieManager.setCookie(url, cookieValue);
			cookieManager.setCookie(url, "appKey=" + String.format("%s", appKey));
			CookieSyncManager.getInstance().sync();
			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				Log.d("webView.syncCookie", "--->newCookie set");
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller goes on to load the page.
			Log.e("webView.syncCookie", "--->syncCookie failed: " + e.toString());
		}
	}

	//判断当前app是否处于前台运行  是的话返回true 否则返回false
	public boolean isAppOnFreground(){
		ActivityManager am= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String curPackageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> app = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that counts as not in the foreground, so onStop
		// then marks the app inactive.
		if(app == null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo processInfo : app) {
			// Only the process named exactly after the package is matched; components running in
			// other named processes are not counted.
			if(processInfo.processName.equals(curPackageName) &&
					processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}
		
}
