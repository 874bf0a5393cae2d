/*
 * Splash screen that decides where to go at startup, then opens MainActivity and finishes itself.
 * If the installed version differs from the stored one, or no session id is stored, it goes
 * straight to home as a not-registered user. Otherwise it fetches a splash ad on a worker thread
 * and then runs the version check the same way, handling each result on the UI thread. While an ad
 * image is shown, a three-second countdown on mHandler owns navigation, and the version check only
 * logs out or raises the update dialog. The countdown end, the skip button and the ad click all
 * check isDialogShow and stay put while the update dialog is open.
 */
package com.android.jalnoren.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.DemoHXSDKHelper;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.NoticeActivityDetailActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.dialog.FmDlgNewVersion;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.service.DownloadService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zenbeno.model.OwnerModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class InitNewActivity extends BaseActivity {
    private Button btn_off;
    private ImageView iv_ad;

    /**
     * Key read from "user_info_pref" by isFirstEnter; any stored value other than "false" counts
     * as a first entry.
     */
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private boolean isShowAds = true;
    private boolean isFirst = true;
    /**
     * Set once the update dialog is shown and never cleared here; while it is set, the dialog's
     * buttons alone decide where to go.
     */
    private boolean isDialogShow;
    /**
     * True only when an ad image is displayed; the version check then leaves navigation to the
     * countdown or the skip button.
     */
    private boolean isAdShow;
    /**
     * Set when the ad is tapped, so that onResume restarts the stopped countdown when the user
     * comes back.
     */
    private boolean isTurnToAd;


    /**
     * Replaced by the version-check response; an empty map is handled as no response.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private Map<String, Object> map_ad = new HashMap<String, Object>();
    private String osVersion;
    private String appVersion;
    private String resultCode;
    private String resultCode_ad;
    private String resultMessage;
    private String resultMessage_ad;
    private String ads_url;
    private String goto_url;

    /**
     * Milliseconds the version-check paths wait before navigating; the logged-in update==0 path
     * subtracts its chat-loading time from this.
     */
    private final static int sleepTime = 1000; // sleep time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_new);

        isFirst = isFirstEnter(this, getClass().getName());

        osVersion = AlaApplication.osVersion;
        appVersion = AlaApplication.info.versionName;
        String formalVersion = AlaApplication.getInstance().getVersion();
        // A version different from the stored one is saved, and the ad and the version check are
        // skipped in favour of entering as not registered.
        if (!appVersion.equals(formalVersion)) {
            AlaApplication.getInstance().setVersion(appVersion);
            enterHomeWithNoLogin();
        } else {
            String mSessionId = AlaApplication.getInstance().getSessionId();
            // An empty session id takes the same not-registered path.
            if ("".equals(mSessionId)) {
                enterHomeWithNoLogin();
            } else {
                // Views and listeners are bound only on this branch, so iv_ad and btn_off stay
                // null on the other two paths; showAd and timeStart are reached only from here.
                iv_ad = (ImageView) findViewById(R.id.iv_ad);
                iv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the countdown so it cannot open home while the detail page is
                        // shown; seconds keeps its value for onResume.
                        mHandler.removeCallbacks(runnable);
                        if (!isDialogShow) {
                            isTurnToAd = true;
                            startActivity(new Intent(InitNewActivity.this, NoticeActivityDetailActivity.class)
                                    .putExtra("url", goto_url));
                        }
                    }
                });

                btn_off = (Button) findViewById(R.id.btn_off);
                btn_off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.removeCallbacks(runnable);
                        if (!isDialogShow) {
                            enterHome();
                        }
                    }
                });
                searchFlashAds();
            }
        }
    }

    @Override
    protected void onResume() {
        // Resumes the countdown one second after returning. If the ad was tapped while "3s" was
        // shown, seconds is 2, so the button next reads "2s" and home opens about three seconds
        // later.
        if (isTurnToAd) {
            mHandler.postDelayed(runnable, 1000);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the runnable cannot touch btn_off or start MainActivity after the
        // activity is gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 闪屏页面接口
     */
    private void searchFlashAds() {
        // The request runs off the UI thread, and its result is handled back on the UI thread,
        // where views and the next step are touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                map_ad = ServerProxy.searchFlashAds();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty map is treated as a timeout. A toast is shown and the version
                        // check runs, which then leaves the page.
                        if (map_ad.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                            checkUpdataVersion();// 启动时版本检测
                        } else {
                            // Only code "0" with readable imageUrl and gotoUrl can show an ad; any
                            // other code goes straight to the version check.
                            resultCode_ad = map_ad.get("code").toString();
                            if ("0".equals(resultCode_ad)) {
                                JSONObject mData = (JSONObject) map_ad.get("data");
                                try {
                                    ads_url = mData.getString("imageUrl");
                                    goto_url = mData.getString("gotoUrl");
                                    // When code is "0", the version check is started from showAd.
                                    // If imageUrl is empty, only the version check runs.
                                    showAd(ads_url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A missing field falls back to the version check without an
                                    // ad, so the page still leaves.
                                    checkUpdataVersion();
                                }

                            } else {
                                checkUpdataVersion();// 启动时版本检测
                            }

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 若广告资源存在，就开始倒计时，展现广告页面
     *
     * @param img_url
     */
    private void showAd(String img_url) {
        // A null or empty URL means no ad, so isAdShow stays false and the version check does its
        // own navigation.
        if (img_url != null && !"".equals(img_url)) {
            // Set before the version check starts, so that its later result does not navigate
            // while the ad is up.
            isAdShow = true;
            //显示闪屏广告的同时进行版本检查更新
            checkUpdataVersion();
            iv_ad.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously, and the countdown starts without waiting for
            // it.
            Picasso.with(this).load(img_url).into(iv_ad);
            timeStart();
        } else {
            checkUpdataVersion();
        }
    }

    /**
     * 闪屏页面停留时间
     */
    private int seconds;

    private void timeStart() {
        // With 3, the runnable runs at 0, 1, 2 and 3 seconds, showing "3s", "2s", "1s" and "0s".
        // On the last tick seconds drops to -1, the button hides and home opens.
        seconds = 3;
        btn_off.setVisibility(View.VISIBLE);
        // Posts with no delay, so "3s" appears at once.
        mHandler.post(runnable);
    }

    /**
     * 计时器
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The label shows the value before the decrement, so after this line it reads one more
            // than seconds.
            btn_off.setText(seconds + "s 点击跳过");
            seconds--; // 减1
            if (seconds >= 0) {
                mHandler.postDelayed(this, 1000);
            } else {
                btn_off.setVisibility(View.GONE);
                // With the update dialog open, the countdown ends without leaving, and the dialog
                // buttons navigate instead.
                if (!isDialogShow) {
                    enterHome();
                }
            }
        }
    };

    /**
     * 版本检测
     */
    private void checkUpdataVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same threading as searchFlashAds: the request runs on a worker thread and the
                // handling on the UI thread, so the sleeps below pause the UI thread.
                map = ServerProxy.checkUpdateVersion(osVersion, appVersion);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No response: after the wait, an active chat SDK session is logged out.
                        // Home then opens through enterHome, with the user status unchanged,
                        // unless an ad is showing.
                        if (map.isEmpty()) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                            if (DemoHXSDKHelper.getInstance().isLogined()) {
                                // 退出环信SDK
                                AlaApplication.getInstance().logout(null);
                                AlaApplication.getInstance().setIsHxLogined(false);
                            }
                            if (!isAdShow) {
                                enterHome();
                            }
                        } else {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                // update picks the outcome: 0 means current, 1 shows an optional
                                // update dialog, 2 a forced one.
                                int update = Integer.parseInt(map.get("update")
                                        .toString());
                                if (update == 0) {
                                    if (DemoHXSDKHelper.getInstance().isLogined()) {
                                        // Loading groups and conversations counts toward the
                                        // one-second wait. For example, 300 ms of loading leaves a
                                        // 700 ms sleep, and loading longer than sleepTime skips
                                        // the sleep.
                                        long start = System.currentTimeMillis();
                                        EMGroupManager.getInstance().loadAllGroups();
                                        EMChatManager.getInstance().loadAllConversations();
                                        long costTime = System.currentTimeMillis() - start;
                                        if (sleepTime - costTime > 0) {
                                            try {
                                                Thread.sleep(sleepTime - costTime);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (!isAdShow) {
                                            enterHome();
                                        }
                                    } else {
                                        try {
                                            Thread.sleep(sleepTime);
                                        } catch (InterruptedException e) {
                                        }
                                        if (!isAdShow) {
                                            enterHome();
                                        }
                                    }
                                } else if (update == 1) {
                                    JSONObject mObject = (JSONObject) map.get("newVersion");
                                    try {
                                        String version = mObject.get("version").toString();
                                        String versionDescribe = mObject.getString("versionDescribe");
                                        mObject.getString("versionPath");
                                        System.out.println("newVersion is: " + version);
                                        // With force=false, the dialog's OK button goes on to home
                                        // after starting the download.
                                        forceUpdateDialog(versionDescribe, false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (update == 2) {
                                    JSONObject mObject = (JSONObject) map.get("newVersion");
                                    try {
                                        String version = mObject.get("version").toString();
                                        String versionDescribe = mObject.getString("versionDescribe");
                                        mObject.getString("versionPath");
                                        System.out.println("newVersion is: " + version);
                                        // With force=true, the OK button finishes this activity
                                        // without opening home.
                                        forceUpdateDialog(versionDescribe, true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (AlaApplication.ERROR_INVALID_SESSION
                                    .equals(resultCode)) {
                                // An invalid session waits, logs out of the chat SDK if logged in,
                                // and enters as not registered unless an ad is showing.
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                }
                                if (DemoHXSDKHelper.getInstance().isLogined()) {
                                    // 退出环信SDK
                                    AlaApplication.getInstance().logout(null);
                                    AlaApplication.getInstance().setIsHxLogined(false);
                                }
                                if (!isAdShow) {
                                    enterHomeWithNoLogin();
                                }
                            } else {
                                // Any other code is handled the same way as an invalid session.
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                }
                                if (DemoHXSDKHelper.getInstance().isLogined()) {
                                    // 退出环信SDK
                                    AlaApplication.getInstance().logout(null);
                                    AlaApplication.getInstance().setIsHxLogined(false);
                                }
                                if (!isAdShow) {
                                    enterHomeWithNoLogin();
                                }
                            }
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * 未登录进入主界面
     */
    private void enterHomeWithNoLogin() {
        // Unlike enterHome, resets the user status to not registered before MainActivity opens.
        AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_NOT_REGISTER);
        startActivity(new Intent(this, MainActivity.class));// 进入主界面
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        finish();// 销毁启动界面
    }

    /**
     * 进入主界面
     */
    private void enterHome() {
        // Keeps the stored user status as it is.
        startActivity(new Intent(this, MainActivity.class));// 进入主界面
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        finish();// 销毁启动界面
    }

    /**
     * 强制升级提示框
     *
     * @param desc
     * @param force
     */
    private void forceUpdateDialog(String desc, final boolean force) {
        // Set first, so the countdown, the skip button and the ad click stop navigating while the
        // dialog is on screen.
        isDialogShow = true;
        FmDlgNewVersion fm = FmDlgNewVersion.newInstance(desc, force);
        fm.setOkListener(new OnClickDlgListener() {

            @Override
            public void onClick(View v, DialogFragment fm) {
                //执行更新任务的service
                Intent it = new Intent(InitNewActivity.this, DownloadService.class);
                startService(it);
                // An optional update continues to home while the download service runs; a forced
                // update closes the splash without opening home.
                if (!force) {
                    enterHome();
                } else {
                    finish();
                }
            }
        });

        fm.setCancelListener(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                // Cancelling waits sleepTime on the UI thread and then opens home; the force flag
                // is not consulted here.
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
                enterHome();
            }
        });
        fm.show(getSupportFragmentManager(), fm.getClass().getName());
    }

    /**
     * 判断是否首次进入应用
     *
     * @param currentRegister 当前界面
     * @param currentActivity 当前界面名称
     * @return
     */
    private boolean isFirstEnter(Context currentRegister, String currentActivity) {
        // A null context or a blank activity name returns false without reading preferences.
        if (currentRegister == null || currentActivity == null
                || "".equalsIgnoreCase(currentActivity)) {
            return false;
        }
        SharedPreferences sFirstPFre = currentRegister.getSharedPreferences(
                "user_info_pref", Context.MODE_PRIVATE);
        String result = sFirstPFre.getString(KEY_GUIDE_ACTIVITY, "");
        // The default "" makes a never-written key count as a first entry; only a stored "false",
        // in any letter case, returns false.
        return !result.equalsIgnoreCase("false");
    }

}
