/*
 * Activity base that matches FmBase for FragmentActivity. onCreate sets the layout from
 * getLayoutId and, only when it is not -1, runs initBundle, initViews, initDatas and
 * registerBroadcast in that order. It also provides navigation helpers, login checks, relogin and
 * register dialogs, two lazily created progress dialogs, and calls to the chat and analytics
 * agents on resume and pause. For WebViews it sets up storage, caching, the user agent and session
 * cookies. The relogin dialog shares the application-wide isReloginDialogShowing flag with FmBase,
 * so any second request from a fragment or activity returns early while that flag is set.
 */
package com.jalnoren.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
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
import com.zenbeno.util.T;
import com.umeng.analytics.MobclickAgent;

public class NormalActivity extends FragmentActivity implements Contracts.IReloginView {

    protected OnionProgressDialog mPgDlg;
    protected OnionProgressDialog mOnionPgDlg;
    /**
     * First child of the content frame, which is the root of the layout given to setContentView;
     * it stays null when getLayoutId returns -1.
     */
    protected View mvRoot;
    private final static int notifiId = 11;
    /**
     * Mirrors the visibility of mPgDlg as set by showProgress and hideProgress.
     */
    private boolean isShowingProgress = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int id = getLayoutId();
        // -1 is the default from getLayoutId. A subclass that keeps it must set its own content
        // and gets none of the init hooks.
        if (id != -1) {
            setContentView(id);
            // android.R.id.content is the frame that holds the inflated layout, so child 0 is the
            // layout's root view.
            mvRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            // initBundle receives the saved-instance bundle, not the intent extras, so it is null
            // on first creation.
            initBundle(bundle);
            initViews(mvRoot);
            initDatas();
            registerBroadcast();
        }

    }

    /** 获取当前布局的id */
    protected int getLayoutId() {
        return -1;
    }

    /** 接收传进的参数 */
    protected void initBundle(Bundle argument) {
    }

    /** 控件绑定 */
    protected void initViews(View v) {
    }

    /** 初始化数据 */
    protected void initDatas() {
    }

    protected void registerBroadcast() {
    }


    protected <v extends View> v F(int id) {
        // Searches the whole window, unlike FmBase.F, which searches only under mvRoot; the cast
        // to the caller's type is unchecked.
        return (v) findViewById(id);
    }

    /*****************************
     * 页面控制区
     *******************************/
    /** 跳转到activity */
    public void openActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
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
        //umeng 应用计时
        EMChatManager.getInstance().activityResumed();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** 退出此界面 */
    public void back(View view) {
        // Takes a View so it can be bound from a layout's onClick attribute.
        finish();
    }

    //-------------------------------
    protected boolean checkLogin() {
        return checkLogin(true);
    }

    /**
     * Same status test as FmBase.checkLogin, but with finish true it also finishes
     * MainActivity.activityInstance when one is set, and then this activity.
     */
    protected boolean checkLogin(boolean finish) {
        String status = AlaApplication.getInstance().getUserStatus();
        if (status.equals(OwnerModel.STATE_NOT_REGISTER)) {
            RegisterActivity.navTothis(this);
            if (finish) {
                if (MainActivity.activityInstance != null) MainActivity.activityInstance.finish();
                finish();
            }
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void showRelogin() {
        // Flag shared with FmBase.showRelogin: it is set before the dialog is shown and cleared
        // only when OK is clicked.
        if (AlaApplication.isReloginDialogShowing) return;
        AlaApplication.isReloginDialogShowing = true;
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("用户数据过期，请重新登录")
                .setOkButton("返回登录");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                NormalActivity.this.stopService(new Intent(NormalActivity.this, Login2HXService.class));
                RegisterActivity.navTothis(NormalActivity.this);
                fm.dismiss();
                AlaApplication.isReloginDialogShowing = false;
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    /**
     * Has no single-instance guard; clicking OK opens registration and then finishes this
     * activity.
     */
    protected void popupRegisterDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("您还没有注册喔")
                .setOkButton("去注册");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                RegisterActivity.navTothis(NormalActivity.this);
                fm.dismiss();
                finish();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showProgress(String msg, boolean cancelable) {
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
        // Returns early while the activity is finishing; the String overload has no such check,
        // though both set back-key cancelability.
        if (isFinishing()) return;
        if (mPgDlg == null) {
            mPgDlg = OnionProgressDialog.createDialog(this);
        }
        mPgDlg.setCanceledOnTouchOutside(cancelable);
        mPgDlg.setCancelable(cancelable);
        mPgDlg.setMessage(getResources().getString(msg));
        mPgDlg.show();
        isShowingProgress = true;

    }

    @Override
    public void hideProgress() {
        // Dismissal is skipped while the activity is finishing, but the flag is still cleared.
        if (mPgDlg != null && !isFinishing()) {
            mPgDlg.dismiss();
        }
        isShowingProgress = false;
    }

    @Override
    public boolean isShowingProgress() {
        return isShowingProgress;
    }

    /**
     * For the onion dialog, the String overload sets only touch-outside cancelling, while the int
     * overload also sets back-key cancelability; neither one updates isShowingProgress.
     */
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
        mOnionPgDlg.setMessage(getResources().getString(msg));
        mOnionPgDlg.show();
    }

    @Override
    public void hideOnionProgress() {
        if (mOnionPgDlg != null) {
            mOnionPgDlg.dismiss();
        }
    }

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
        // Unlike FmBase.onFail, there is no null-context check and no message filtering.
        T.showShort(this, AgeraException.getErrorMsg(e));
    }

    /**
     * Enables DOM storage, the app cache in the app's cache directory and file access, sets the
     * cache mode to LOAD_NO_CACHE, and appends a product token and the package version name to the
     * existing user agent.
     */
    protected void setWebH5StoreAndUserAgent(WebView web) {
        web.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        web.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        web.getSettings().setAppCachePath(appCachePath);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String ua = web.getSettings().getUserAgentString();
        // Used only when the package lookup throws NameNotFoundException.
        String versionName = "2.7.000";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The token and version go at the end of the existing agent string, after a space and
        // joined by a slash.
        ua = ua + " MrOnion/" + versionName;
        web.getSettings().setUserAgentString(ua);
    }

    /**
     * Replaces the WebView's cookies with this app's session. It clears session and persistent
     * cookies, then sets sessionId and appKey for url and syncs. Any exception is logged and not
     * rethrown, so the WebView keeps whatever cookie state had been reached.
     */
    protected void setWebviewCookie(WebView web, String url) {
        String sessionId = AlaApplication.getInstance().getSessionId();
        String appKey = AlaApplication.getInstance().getAppKey();
        try {
            Log.d("webView.syncCookie", "--->url=" + url);
            // CookieSyncManager must be created before CookieSyncManager.getInstance().sync() is
            // called below.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Both removals run before the new cookies are set, and removeAllCookie clears cookies
            // for every domain, not only for url.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            // Read only to log whether any cookie survived the clearing.
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.d("webView.syncCookie", "--->.oldCookie present");
            }
            // Sets "sessionId=<id>" and "appKey=<key>" as two separate setCookie values.
            String cookieValue = String.format("sessionId=%s", sessionId);
            cookieManager.setCookie(url, cookieValue);
            cookieManager.setCookie(url, String.format("appKey=%s", appKey));
            // Flushes the new cookies; the read that follows only logs whether they took effect.
            CookieSyncManager.getInstance().sync();
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.d("webView.syncCookie", "--->newCookie present");
            }
        } catch (Exception e) {
            Log.e("webView.syncCookie", "--->syncCookie failed: " + e.toString());
        }

    }

}
