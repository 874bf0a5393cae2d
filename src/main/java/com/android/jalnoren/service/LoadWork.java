/*
 * Keeps the app logged in to the Easemob chat SDK. Each timer tick posts a message to a Handler,
 * and the Handler starts a login with the stored chat ID and password whenever the application's
 * logged-in flag is false. A failed login creates the chat account on a worker thread and records
 * the registration with the app server, and a result code of "0" starts the login again, so login,
 * register and record form a loop. A successful login stores the credentials, fills the owner's
 * user ID if it is empty, and loads local groups and conversations. Other helpers fetch user
 * details and the bound card on worker threads and write them into OwnerDao, sharing the map and
 * result fields.
 */
package com.android.jalnoren.service;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.db.UserDao;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadWork extends TimerTask {
    private Context context;
    private UserDao userDao;
    private OwnerDao ownerDao;
    private String resultCode;
    private String resultMessage;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Static, so the count is shared by every LoadWork instance; it is only incremented and
     * printed.
     */
    private static int times = 0;

    private Map<String, Object> partnerMap = new HashMap<String, Object>();
    private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();

    //用户详情
    private Map<String, Object> userInfoMap = new HashMap<String, Object>();
    private String userInfoCode;
    private String userInfoMessage;
    private String userStatus;

    /**
     * Both DAOs are later used from the SDK login callback and from worker threads, not only from
     * the constructing thread.
     */
    public LoadWork(Context mContext, UserDao mUserDao, OwnerDao mOwnerDao) {
        super();
        this.context = mContext;
        this.userDao = mUserDao;
        this.ownerDao = mOwnerDao;
    }

    @Override
    public void run() {
        // The timer thread only posts what=1; the login check itself runs on the Handler's thread.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds LoadWork, so the
     * object must be constructed on a thread that has a Looper, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                times++;
                System.out.println("LoadWork -------------------> " + times);
                // The flag becomes true in onSuccess and false again if local data fails to load,
                // so every later tick retries until a login sticks.
                if (!AlaApplication.getInstance().getIsHxLogined()) {
                    loginToHX();
                }
            } else if (msg.what == 2) {
                if (MainActivity.activityInstance != null) {
                }
            }

        }
    };


    //登录环信
    private void loginToHX() {
        // Credentials are read afresh on each attempt, so values changed in the application
        // between ticks are used on the next try.
        String hxId = AlaApplication.getInstance().getEasemobId();
        String hxPsw = AlaApplication.getInstance().getEasemobPsw();
        //异步登录环信
        EMChatManager.getInstance().login(hxId, hxPsw, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                System.out.println("环信登录成功！！！");
                AlaApplication.getInstance().setHxId(hxId);
                AlaApplication.getInstance().setPassword(hxPsw);
                AlaApplication.getInstance().setIsHxLogined(true);
                // Only an empty string triggers the fill: "" is replaced with getUserId_2(), while
                // a stored "123" is left as it is.
                if ("".equals(ownerDao.getUserId())) {
                    try {
                        ownerDao.setUserId(AlaApplication.getInstance().getUserId_2());
                    } catch (SQLiteDiskIOException e) {
                        e.printStackTrace();
                    }
                }

                // Groups and conversations must load before the session counts as usable; on any
                // failure the code logs out and clears the flag, so the next tick logs in again.
                try {
                    // 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 加载失败则登出
                    AlaApplication.getInstance().logout(null);
                    AlaApplication.getInstance().setIsHxLogined(false);
                    return;
                }

                // A failed server group fetch is only printed; the login and the loaded local data
                // stay in place.
                try {
                    // 获取群聊列表
                    EMGroupManager.getInstance().getGroupsFromServer();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            // Every error code, whatever its cause, leads to account creation, which then leads
            // back here through easemobRegister.
            @Override
            public void onError(int code, String message) {
                //注册环信
                registerToHX();
            }
        });
    }


    public void registerToHX() {
        // Final copies let the anonymous Runnable capture the credentials.
        final String HXId = AlaApplication.getInstance().getEasemobId();
        final String HXPsw = AlaApplication.getInstance().getEasemobPsw();
        System.out.println("环信ID: " + HXId);
        // Account creation is a blocking network call, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMChatManager.getInstance().createAccountOnServer(HXId, HXPsw);
                    //环信注册备案
                    easemobRegister();
                } catch (EaseMobException e) {
                    int errorCode = e.getErrorCode();
                    // Codes other than -1015 end the attempt without a retry here; the flag stays
                    // false, so the next timer tick starts a new login.
                    if (errorCode == -1001) {
                    } else if (errorCode == -1015) {
                        // 账号已存在，直接备案
                        easemobRegister();
                    }
                }
            }
        }).start();
    }



    private void easemobRegister() {
        final String ehxId = AlaApplication.getInstance().getEasemobId();
        final String ehxPsw = AlaApplication.getInstance().getEasemobPsw();
         new Thread(new Runnable() {
            @Override
            public void run() {
                // After this put the map always holds "code", so the isEmpty check always passes;
                // any code other than "0" ends the chain without a message.
                map.put("code", ServerProxy.esaemobRegister());
                if (!map.isEmpty()) {
                    resultCode = map.get("code").toString();
                    if ("0".equals(resultCode)) {
                        System.out.println("环信注册备案成功！！！");
                        loginToHX();
                    }
                }
            }
        }).start();
    }


    //    获得登录后需要的数据支持
    private void initData() {
        // User details are always requested, but the card is queried only when the status equals
        // STATE_BOUND or STATE_INVEST.
        userStatus = AlaApplication.getInstance().getUserStatus();

//		获取个人信息
        getUserInfoFromServer();

        if (AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)) {
//			查询银行卡
            getCardFromServer();
        }
        if (AlaApplication.getInstance().getIsHxLogined()) {
        }

    }

    //  查询账户信息
    private void getUserInfoFromServer() {
        // parseLong throws NumberFormatException on an empty or non-numeric ID, and it does so on
        // the calling thread before the worker starts.
        final Long userId[] = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};
        new Thread(new Runnable() {
            public void run() {
                userInfoMap = ServerProxy.getUserInfo(68719476735L, userId);
                // An empty result map means nothing is written and nothing is printed.
                if (!userInfoMap.isEmpty()) {
                    userInfoCode = userInfoMap.get("code").toString();
                    if ("0".equals(userInfoCode)) {
                        JSONObject mData;
                        try {
                            // Only the first element of "data" is used; fields are written one by
                            // one, so a missing key throws JSONException at that field and leaves
                            // the earlier fields already stored.
                            mData = ((JSONArray) userInfoMap.get("data")).getJSONObject(0);
                            ownerDao.setUserName(mData.getString("mobile"));
                            ownerDao.setNickName(mData.getString("nickname"));
                            ownerDao.setGender(mData.getString("gender"));
                            ownerDao.setAvadarBig(mData.getString("bigAvatar"));
                            ownerDao.setAvadarThumb(mData.getString("thumbAvatar"));
                            ownerDao.setSignature(mData.getString("signature"));
                            ownerDao.setTrueName(mData.getString("name"));
                            ownerDao.setIdNum(mData.getString("idCard"));
                            ownerDao.setIsAutoInvest(mData.getInt("isAutoInvest"));
                            ownerDao.setMoneyTotal(mData.getString("capitalAmount"));
                            ownerDao.setMoneyInvest(mData.getString("investAmount"));
                            ownerDao.setBalance(mData.getString("balance"));
                            ownerDao.setEcpp(mData.getString("ecpp"));
                            ownerDao.setMoneyYesterday(mData.getString("lastInvestProfit"));
                            // These counters are read as longs and stored as their decimal
                            // strings.
                            ownerDao.setOnionCount(String.valueOf(mData.getLong("onionCount")));
                            ownerDao.setLastOnionProfit(String.valueOf(mData.getLong("lastOnionProfit")));
                            ownerDao.setFollowersCount(mData.getInt("leagueCount"));
                            ownerDao.setTitle(mData.getString("title"));
                            ownerDao.setEasemobId(mData.getString("easemobId"));
                            ownerDao.setAcmOnion(String.valueOf(mData.getLong("acmOnion")));
                            ownerDao.setAcmProfit(String.valueOf(mData.getLong("acmProfit")));
                            ownerDao.setLevel(mData.getInt("level"));
                            ownerDao.setDayAllPorfit(mData.getString("dayAllProfit"));
                            ownerDao.setDayAllPorfitRate(mData.getString("dayAllProfitRate"));
                            ownerDao.setIsDayProfitDone(mData.getInt("isDayProfitDone"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLiteDiskIOException e) {
                            e.printStackTrace();
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An invalid session ends the work silently; any other non-zero code
                        // prints the server's message.
                        if (AlaApplication.ERROR_INVALID_SESSION.equals(userInfoCode)) {
                            return;
                        } else {
                            userInfoMessage = userInfoMap.get("message").toString();
                            System.out.println("Loadwork getUserInfoFromServer ---> " + userInfoMessage);
                        }
                    }
                }
            }
        }).start();
    }

    //    查询是否有卡
    private void getCardFromServer() {
        new Thread(new Runnable() {
            public void run() {
                // The field is replaced by the server's map, so the "code" entry that
                // easemobRegister put there is lost and the card fields below go into the new map.
                map = ServerProxy.queryCard();
                if (!map.isEmpty()) {
                    resultCode = map.get("code").toString();
                    if ("0".equals(resultCode)) {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonArray = (JSONArray) map.get("cards");
                            // Only the first card is stored; an empty array leaves the card held
                            // in OwnerDao unchanged.
                            if (jsonArray.length() > 0) {
                                jsonObject = jsonArray.getJSONObject(0);
                                map.put("bankId", jsonObject.getString("bankId"));
                                map.put("bankName", jsonObject.getString("bankName"));
                                map.put("creditCardId", jsonObject.getString("creditCardId"));
                                String bankNameStr, bankIdStr, cardNumStr;
                                bankNameStr = map.get("bankName").toString();
                                bankIdStr = map.get("bankId").toString();
                                cardNumStr = map.get("creditCardId").toString();
                                ownerDao.setBankName(bankNameStr);
                                ownerDao.setBankId(bankIdStr);
                                ownerDao.setCardNum(cardNumStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLiteDiskIOException e) {
                            e.printStackTrace();
                        } catch (SQLiteReadOnlyDatabaseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultMessage = map.get("message").toString();
                        System.out.println("Loadwork getCardFromServer()----> " + resultMessage);
                    }
                }
            }
        }).start();
    }


    /**
     * Sets the index letter for a contact. The nick is used if it is non-empty, else the username.
     * The username "item_new_friends" gets an empty header, and a name starting with a digit, such
     * as "9abc", gets "#". Otherwise the first character goes through HanziToPinyin, and the first
     * letter of the result is uppercased and kept only if it falls in A–Z, else "#". An empty
     * username with no nick makes charAt(0) throw.
     */
    protected void setUserHearder(String username, ImContactBean user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }
}
