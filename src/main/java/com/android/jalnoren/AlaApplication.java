/*
 * Each stored value sits behind its own getter and setter, which go through a small set of typed
 * read and write helpers over one private preferences file. onCreate has to run before anything
 * else. It sets the instance that getInstance hands out, opens that file, puts any saved server
 * URL back into ServerProxy.baseUrl, and builds the three share-SDK clients held in static fields.
 * The current chat type, chat id and app-off time live only in fields, so they are lost when the
 * process ends. Contacts are not kept in preferences; they are passed through to DbClient.
 */
package com.android.jalnoren;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.EMCallBack;
import com.jalnoren.mychat.DemoHXSDKHelper;
import com.jalnoren.txchat.util.Foreground;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.ImContactBean;

import java.util.Map;
import java.util.Set;

/**
 * The application: keeps the logged-in user's session, ids and status, and the flags and counters
 * the screens share, in SharedPreferences so that they last across launches.
 */
public class AlaApplication extends Application {

    public static final String ERROR_INVALID_SESSION = "21";
    public static final String OS = "android";

    /**
     * Four of these states just repeat OwnerModel's values, so screens can read them from here;
     * STATE_BOUND is the only one defined locally. getUserStatus falls back to STATE_NOT_REGISTER
     * when nothing has been saved.
     */
    public static final String STATE_NOT_REGISTER = OwnerModel.STATE_NOT_REGISTER;
    public static final String STATE_REGISTER = OwnerModel.STATE_REGISTER;
    public static final String STATE_AUTHEN = OwnerModel.STATE_AUTHEN;
    public static final String STATE_BOUND = "2";
    public static final String STATE_INVEST = OwnerModel.STATE_INVEST;

    /**
     * The page URLs below are built from this base when the class loads. The ones ending in "?" or
     * "rid=" expect the caller to append a query, for example CREDIT_DETAIL followed by a record
     * id.
     */
    public static final String H5_URL = "https://m.app-server.example/h5/";
    public static final String share_pub_url = H5_URL + "share/register.html?";
    public static final String qr_url = H5_URL + "share/qr.html?";
    public static final String who_url = H5_URL + "about/who.html";
    public static final String question_url = H5_URL + "help/question.html";
    public static final String risk_wraning = H5_URL + "help/risk.html";
    public static final String CREDIT_DETAIL = H5_URL + "credit/detail.html?rid=";
    public static final String PROFIT_INCREASE_PLAIN = H5_URL + "help/profit_increase.html";
    public static final String PK_RULE = H5_URL + "help/pk_rule.html";

    /**
     * osVersion and info are filled in by onCreate.
     */
    public static String osVersion;
    /**
     * If the package lookup in onCreate fails, this stays null.
     */
    public static PackageInfo info;
    public static boolean isDebugMode = false;
    public static boolean isReloginDialogShowing = false;
    public static int pwdErrorTimes = 0;
    public static int chat_from = 0;
    public static IWXAPI api;
    public static Tencent mTencent;
    public static IWeiboShareAPI mWeiboShareAPI;

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static AlaApplication instance;

    /**
     * Every accessor below reads or writes through this, so none of them can be used before
     * onCreate has opened it.
     */
    private SharedPreferences sp;
    /**
     * Kept in memory only: these start at 0, null and 0 on each launch and are never saved.
     */
    private int currentChatType;
    private String currentChatId;
    private long appOffTime;

    public static AlaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Foreground.init(this);
        sp = getSharedPreferences("ala_app", MODE_PRIVATE);
        osVersion = Build.VERSION.RELEASE;
        // A failed lookup is only printed, and startup continues with info left null.
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A URL saved earlier by setServerURL replaces ServerProxy.baseUrl on every launch. When
        // none is saved, baseUrl keeps whatever value it already had.
        String serverUrl = sp.getString("server_url", null);
        if (serverUrl != null) {
            ServerProxy.baseUrl = serverUrl;
        }
        // The share clients are created and registered once per process and stored in static
        // fields, so any screen can share through them.
        api = WXAPIFactory.createWXAPI(this, "wx_app_id");
        api.registerApp("wx_app_id");
        mTencent = Tencent.createInstance("qq_app_id", this);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "weibo_app_key");
        mWeiboShareAPI.registerApp();
    }

    /**
     * Logs out of the chat server; the session itself is cleared by the callers.
     */
    public void logout(EMCallBack callBack) {
        DemoHXSDKHelper.getInstance().logout(callBack);
    }

    /**
     * The typed helpers: a key has to be read back with the same type it was written with, or
     * SharedPreferences throws ClassCastException when it is read.
     */
    private String str(String key, String def) {
        return sp.getString(key, def);
    }

    private void put(String key, String value) {
        // apply() writes to disk in the background, but a read that follows right after already
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    private boolean bool(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private int num(String key, int def) {
        return sp.getInt(key, def);
    }

    private void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Updates the live base URL and also saves it, so onCreate restores it on the next launch.
     */
    public void setServerURL(String serverURL) {
        ServerProxy.baseUrl = serverURL;
        put("server_url", serverURL);
    }

    /**
     * A missing session id comes back as an empty string, not null.
     */
    public String getSessionId() { return str("sessionId", ""); }

    public void setSessionId(String sessionId) { put("sessionId", sessionId); }

    public String getAppKey() { return str("appKey", ""); }

    public void setAppKey(String appKey) { put("appKey", appKey); }

    public void setSecret(String secret) { put("secret", secret); }

    public String getUserStatus() { return str("userStatus", STATE_NOT_REGISTER); }

    public void setUserStatus(String userStatus) { put("userStatus", userStatus); }

    /**
     * Reads the "userId" key that setUserId writes.
     */
    public String getUserId_2() { return str("userId", ""); }

    public void setUserId(String userId) { put("userId", userId); }

    /**
     * Unlike most of the strings here, the default is null. getGesture and setGesture build their
     * key from this value.
     */
    public String getUserName() { return str("userName", null); }

    public void setUserName(String userName) { put("userName", userName); }

    public void setNickName(String nickName) { put("nickName", nickName); }

    public void setSetNick(String setNick) { put("setNick", setNick); }

    public void setPassword(String password) { put("password", password); }

    public String getHxId() { return str("hxId", ""); }

    public void setHxId(String hxId) { put("hxId", hxId); }

    public String getEasemobId() { return str("easemobId", ""); }

    public void setEasemobId(String easemobId) { put("easemobId", easemobId); }

    public String getEasemobPsw() { return str("easemobPsw", ""); }

    public void setEasemobPsw(String easemobPsw) { put("easemobPsw", easemobPsw); }

    public String getOnionId() { return str("onionId", ""); }

    public void setOnionId(String onionId) { put("onionId", onionId); }

    /**
     * An int flag that reads 0 until something is stored.
     */
    public int getIsEasemobRegistered() { return num("isEasemobRegistered", 0); }

    public void setIsEasemobRegistered(int registered) { put("isEasemobRegistered", registered); }

    public boolean getIsHxLogined() { return bool("isHxLogined", false); }

    public void setIsHxLogined(boolean logined) { put("isHxLogined", logined); }

    public void setIsStillLogined(boolean logined) { put("isStillLogined", logined); }

    public void setIsRegisterSuccess(boolean success) { put("isRegisterSuccess", success); }

    public void setIsFirstRegister(boolean first) { put("isFirstRegister", first); }

    public String getImSign() { return str("imSign", null); }

    public void setImSign(String imSign) { put("imSign", imSign); }

    /** The contacts that DbClient keeps, under the name the older screens and the pickers use. */
    public Map<String, ImContactBean> getContactList() { return DbClient.getInstance().getContactList(); }

    /**
     * Hands the map to DbClient, which is the same place getContactList reads from.
     */
    public void setContactList(Map<String, ImContactBean> contactList) { DbClient.getInstance().setContactList(contactList); }

    public void setStrangerList(String strangerList) { put("strangerList", strangerList); }

    public int getCurrentChatType() { return currentChatType; }

    public void setCurrentChatType(int currentChatType) { this.currentChatType = currentChatType; }

    public String getCurrentChatId() { return currentChatId; }

    public void setCurrentChatId(String currentChatId) { this.currentChatId = currentChatId; }

    public String getVersion() { return str("version", ""); }

    public void setVersion(String version) { put("version", version); }

    /**
     * Reads true until setFirstEnter stores false. Nothing in this class sets it back to true.
     */
    public boolean isFirstEnter() { return bool("firstEnter", true); }

    public void setFirstEnter() { put("firstEnter", false); }

    public boolean isGestureOpen() { return bool("gestureOpen", false); }

    public void setGestureOpen(boolean open) { put("gestureOpen", open); }

    /** The user's gesture lock: the linked node numbers that GestureEditActivity stored. */
    public String getGesture() { return str("gesture_" + getUserName(), ""); }

    /**
     * The key is "gesture_" plus the user name, so each user has their own gesture: user "abc"
     * gives "gesture_abc". With no user name saved, the key is "gesture_null". The gestureOpen
     * flag, by contrast, is a single key with no user part.
     */
    public void setGesture(String gesture) { put("gesture_" + getUserName(), gesture); }

    public long getAppOffTime() { return appOffTime; }

    public void setAppOffTime(long appOffTime) { this.appOffTime = appOffTime; }

    public String getCurrentDay() { return str("currentDay", ""); }

    public void setCurrentDay(String currentDay) { put("currentDay", currentDay); }

    /**
     * When nothing is saved, the starting count is AdListModel.AD_REGET.
     */
    public int getAdsTimes() { return num("adsTimes", AdListModel.AD_REGET); }

    public void setAdsTimes(int adsTimes) { put("adsTimes", adsTimes); }

    /**
     * Returns null if nothing has ever been saved. The returned set must not be changed in place,
     * so callers copy it before adding, as GalleryActivity does.
     */
    public Set<String> getReadAds() { return sp.getStringSet("readAds", null); }

    public void setReadAds(Set<String> readAds) { sp.edit().putStringSet("readAds", readAds).apply(); }

    public boolean isNeedAccountUp() { return bool("needAccountUp", true); }

    public void setNeedAccountUp(boolean need) { put("needAccountUp", need); }

    /**
     * Starts at 1 rather than 0 when nothing has been saved.
     */
    public int getAccountUpdateTimes() { return num("accountUpdateTimes", 1); }

    public void setAccountUpdateTimes(int times) { put("accountUpdateTimes", times); }

    public boolean getIsSeenMission() { return bool("isSeenMission", false); }

    public void setIsSeenMission(boolean seen) { put("isSeenMission", seen); }

    public boolean getIsMissionExist() { return bool("isMissionExist", false); }

    public void setIsMissionExist(boolean exist) { put("isMissionExist", exist); }

    public void setIsMissionNew(boolean isNew) { put("isMissionNew", isNew); }

    public boolean isFirstExpMoney() { return bool("firstExpMoney", true); }

    public void setFirstExpmoney(boolean first) { put("firstExpMoney", first); }

    /**
     * The caller's string is used as the preference key itself, with true as the default. A guide
     * name must therefore not match any other key in this file; "firstEnter", for example, would
     * share that flag's value.
     */
    public boolean isUserGuide(String guide) { return bool(guide, true); }

    public void setUserGuide(String guide, boolean show) { put(guide, show); }

    /**
     * Version strings default to "0" when nothing is saved.
     */
    public String getGoodsVersion() { return str("goodsVersion", "0"); }

    public void setGoodsVersion(String goodsVersion) { put("goodsVersion", goodsVersion); }

    public String getGoodsList() { return str("goodsList", ""); }

    public void setGoodsList(String goodsList) { put("goodsList", goodsList); }

    public String getOnlineGifVersion() { return str("onlineGifVersion", "0"); }

    public void SetOnlineGifVersion(String version) { put("onlineGifVersion", version); }

    public String getRegisterBanner() { return str("registerBanner", ""); }

    public void setRegisterBanner(String banner) { put("registerBanner", banner); }

    public String getAccountBanner() { return str("accountBanner", ""); }

    public void setAccountBanner(String banner) { put("accountBanner", banner); }

    /**
     * Only read here; both banner-link values default to an empty string.
     */
    public String getNYRedBagTitle() { return str("nyRedBagTitle", ""); }

    public String getNYRedBagGoToUrl() { return str("nyRedBagGoToUrl", ""); }

    /**
     * Counters for unread items. Only the message count can be read back through this class.
     */
    public int getMsgCountNf() { return num("msgCountNf", 0); }

    public void setMsgCountNf(int count) { put("msgCountNf", count); }

    public void setCouponCountNf(int count) { put("couponCountNf", count); }

    public void setActivityCountNf(int count) { put("activityCountNf", count); }
}
