/*
 * Builds Agera repositories for the account flows: login, registration check, verification code,
 * registration, nickname, avatar upload and logout. Each flow gets a string reply from ServerProxy
 * in a Supplier or Function and parses it with one of the shared functions created in the
 * constructor. Some flows then add a side step. After login or registration, session and IM
 * credentials are stored in AlaApplication. After a nickname change, the owner record is updated.
 * After logout, the IM sessions are closed and local state and caches are wiped.
 */
package com.zenbeno.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnoren.mychat.DemoHXSDKHelper;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.EMCallBack;
import com.google.android.agera.Function;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.AgeraModelCollect;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.bean.LoginBean;
import com.zenbeno.util.SpUtil;
import com.tencent.TIMCallBack;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * 登录相关
 */

public class LoginRegModel {

    /**
     * Parses a login or register reply into a Result of LoginBean; shared by login and register,
     * and in both it is followed by funcSaveLogin.
     */
    private Function<String, Result<LoginBean>> funcLogin;
    /**
     * Returns its input unchanged; storing credentials is its only effect.
     */
    private Function<Result<LoginBean>, Result<LoginBean>> funcSaveLogin;

    /**
     * Parses the isRegister reply as a NetworkResult carrying an Integer.
     */
    private Function<String, Result<Integer>> funcIsRegister;

    /**
     * Shared by getAuthCode, setNickName and both logout flows, whose callers get back a Result of
     * Object.
     */
    private Function<String, Result<Object>> FuncNodata;


    /**
     * Uploads the encoded avatar string and returns the raw reply text, which funcAuthorRes then
     * parses.
     */
    private Function<String, String> funcAuthor;
    private Function<String, Result<String>> funcAuthorRes;


    /**
     * Shared by logOut and forceLogOut; each get() sends a new logout request.
     */
    private Supplier<String> supLogout;
    private Function<Result<Object>, Result<Object>> funcForceImLogout;
    private Function<Result<Object>, Result<Object>> funcImLogout;

    /**
     * The init methods only assign function fields and make no server calls; every public method
     * relies on them, so they must all run before any repository is built.
     */
    private LoginRegModel() {
        initLoginFunc();
        initIsRegisterFunc();
        initAuthCodeFunc();
        initAuthorFunc();
        initLogoutFunc();
    }

    /**
     * Holder class: sModel is created once, when Instance is first initialized by the JVM under
     * its class-init lock, so getInstance needs no extra locking.
     */
    static class Instance {
        static LoginRegModel sModel = new LoginRegModel();
    }

    public static LoginRegModel getInstance() {
        return Instance.sModel;
    }

    private void initLoginFunc() {
        funcLogin = new AgeraUtil.FunctionWithExp<String, LoginBean>() {

            @Override
            public Result<LoginBean> applyWithExp(String input) throws Exception {
                // Gson returns null for a null or empty reply, which the next check turns into a
                // failure Result instead of letting getCode be called on null.
                Gson gson = new Gson();
                LoginBean lbean = gson.fromJson(input,
                        new TypeToken<LoginBean>() {
                        }.getType());
                if (lbean == null) {
                    return Result.failure(AgeraException.msg("网络异常"));
                }
                // Codes "0" and "51" both give a success holding the whole bean; any other code
                // becomes a failure carrying the server's message and code.
                if (lbean.getCode().equals("0")) {
                    LoginBean bean = lbean;
                    return bean != null ? Result.success(bean) :
                            Result.failure(AgeraException.builder().msg(lbean.getMessage()).code(lbean.getCode()).create());
                } else if (lbean.getCode().equals("51")) {
                    return Result.success(lbean);
                } else {
                    return Result.failure(AgeraException.builder().msg(lbean.getMessage()).code(lbean.getCode()).create());
                }
            }
        };

        funcSaveLogin = new AgeraUtil.FunctionWithExp<Result<LoginBean>, LoginBean>() {
            @Override
            public Result<LoginBean> applyWithExp(Result<LoginBean> input) throws Exception {
                // Credentials are stored only for a success whose update field is 0; a failure, or
                // a success with any other update value, passes through with nothing saved.
                if (input.succeeded() && input.get().getUpdate() == 0) {
                    LoginBean bean = input.get();
                    AlaApplication.getInstance().setSessionId(bean.getSysData().getSessionId());
                    AlaApplication.getInstance().setAppKey(bean.getSysData().getAppKey());
                    AlaApplication.getInstance().setSecret(bean.getSysData().getSecret());
                    AlaApplication.getInstance().setUserStatus(OwnerModel.STATE_REGISTER);
                    // An empty userId leaves the previously stored one in place instead of
                    // overwriting it.
                    if (!TextUtils.isEmpty(bean.getSysData().getUserId())) {
                        AlaApplication.getInstance().setUserId(bean.getSysData().getUserId());
                    }
                    AlaApplication.getInstance().setEasemobId(bean.getEasemobData().getEasemobId());
                    AlaApplication.getInstance().setEasemobPsw(bean.getEasemobData().getEasemobPsw());
                    AlaApplication.getInstance().setOnionId(bean.getEasemobData().getMrOnion());
                    // Done after the new session is stored, so the cache and the goods version
                    // start over for the account just logged in.
                    CacheManager.getInstance().clear();
                    AlaApplication.getInstance().setGoodsVersion("0");
                    AlaApplication.getInstance().setNeedAccountUp(true);
                }
                return input;
            }
        };

    }

    private void initIsRegisterFunc() {
        funcIsRegister = new AgeraAla.NetworkFunc<Integer>() {
            @Override
            protected NetworkResult<Integer> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<Integer> result = gson.fromJson(value,
                        new TypeToken<NetworkResult<Integer>>() {
                        }.getType());
                return result;
            }
        };
    }

    private void initAuthCodeFunc() {
        FuncNodata = new AgeraAla.NetworkNoDataFunc();
    }

    private void initAuthorFunc() {
        // Runs the upload as a flow step after the Supplier has encoded the bitmap, passing the
        // encoded string straight to ServerProxy.uploadAvatarStr.
        funcAuthor = new Function<String, String>() {
            @Override
            @NonNull
            public String apply(@NonNull String input) {
                String str = ServerProxy.uploadAvatarStr(input);
                return str;
            }
        };
        funcAuthorRes = new AgeraAla.NetworkFunc<String>() {
            @Override
            protected NetworkResult<String> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<String> result = gson.fromJson(value,
                        new TypeToken<NetworkResult<String>>() {
                        }.getType());
                return result;
            }
        };
    }

    private void initLogoutFunc() {

        supLogout = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.logoutStr();
                return str;
            }
        };

        funcImLogout = new AgeraUtil.FunctionWithExp<Result<Object>, Object>() {

            @Override
            public Result<Object> applyWithExp(final Result<Object> input) throws Exception {
                // Teardown runs only when the server accepted the logout; a failed Result is
                // returned as is, with all local state kept.
                if (input.succeeded()) {
                    // one count per IM service, fresh for every logout
                    final CountDownLatch latch = new CountDownLatch(2);
                    // Each of the two IM services counts down exactly once: from its callback when
                    // logged in, on error as well as on success, or at once when not logged in.
                    // The latch therefore reaches zero once both services have finished, whatever
                    // their outcome.
                    if (TxLoginBusiness.isLogin()) {
                        TxLoginBusiness.logout(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                latch.countDown();
                            }

                            @Override
                            public void onSuccess() {
                                latch.countDown();
                            }
                        });
                    } else {
                        latch.countDown();
                    }

                    if (DemoHXSDKHelper.getInstance().isLogined()) {
                        AlaApplication.getInstance().logout(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                latch.countDown();
                            }

                            @Override
                            public void onError(int i, String s) {
                                latch.countDown();
                            }

                            // Progress reports must not count down, or the latch could be released
                            // before this logout has finished.
                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    } else {
                        latch.countDown();
                    }

                    //block
                    latch.await();

                    // Local state is cleared only after both IM logouts have reported, so neither
                    // SDK is still using the session when it is wiped. The await has no timeout,
                    // and an interrupt while waiting throws InterruptedException before any of
                    // this clearing runs.
                    AlaApplication.getInstance().setIsHxLogined(false);
                    SpUtil.clear(AlaApplication.getInstance());
                    AlaApplication.getInstance().setGoodsVersion("0");
                    AlaApplication.getInstance().SetOnlineGifVersion("0");
                    AlaApplication.getInstance().setNeedAccountUp(true);
                    ImModel.getInstance().clearImSignCache();
                    CacheManager.getInstance().clear();
                    OwnerDao.getInstance().clear();
                    AgeraModelCollect.getInstance().clearAll();
                    AlaApplication.getInstance().setIsSeenMission(false);
                    AlaApplication.getInstance().setSessionId("");
                    AlaApplication.getInstance().setAppKey("");
                }
                return input;
            }
        };

        // Carries out the same steps as funcImLogout, so forceLogOut and logOut differ only in
        // which of these two functions ends the flow.
        funcForceImLogout = new AgeraUtil.FunctionWithExp<Result<Object>, Object>() {

            @Override
            public Result<Object> applyWithExp(final Result<Object> input) throws Exception {
                if (input.succeeded()) {
                    // one count per IM service, fresh for every logout
                    final CountDownLatch latch = new CountDownLatch(2);
                    if (TxLoginBusiness.isLogin()) {
                        TxLoginBusiness.logout(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                latch.countDown();
                            }

                            @Override
                            public void onSuccess() {
                                latch.countDown();
                            }
                        });
                    } else {
                        latch.countDown();
                    }

                    if (DemoHXSDKHelper.getInstance().isLogined()) {
                        AlaApplication.getInstance().logout(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                latch.countDown();
                            }

                            @Override
                            public void onError(int i, String s) {
                                latch.countDown();
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    } else {
                        latch.countDown();
                    }

                    //block
                    latch.await();

                    AlaApplication.getInstance().setIsHxLogined(false);
                    SpUtil.clear(AlaApplication.getInstance());
                    AlaApplication.getInstance().setGoodsVersion("0");
                    AlaApplication.getInstance().SetOnlineGifVersion("0");
                    AlaApplication.getInstance().setNeedAccountUp(true);
                    ImModel.getInstance().clearImSignCache();
                    CacheManager.getInstance().clear();
                    OwnerDao.getInstance().clear();
                    AgeraModelCollect.getInstance().clearAll();
                    AlaApplication.getInstance().setIsSeenMission(false);
                    AlaApplication.getInstance().setSessionId("");
                    AlaApplication.getInstance().setAppKey("");
                }
                return input;
            }
        };
    }

    /**
     * The credentials go to ServerProxy as given; funcLogin parses the reply and funcSaveLogin
     * stores the session before the repository publishes the result.
     */
    public Repository<Result<LoginBean>> login(final String phoneNum,
                                               final String password,
                                               final String osVersion,
                                               final String appVersion,
                                               final Observable... triggers) {
        return AgeraUtil.<Result<LoginBean>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.loginToServerStr(phoneNum, password, osVersion, appVersion);
                        return str;
                    }
                })
                .transform(funcLogin)
                .thenTransform(funcSaveLogin)
                .onDeactivation(1)
                .compile();
    }

    /**
     * The Result holds the Integer the server returns for this phone number, parsed by
     * funcIsRegister.
     */
    public Repository<Result<Integer>> isRegister(final String phoneNum,
                                                  final Observable... triggers) {
        return AgeraUtil.<Result<Integer>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.isRegister(phoneNum);
                        return str;
                    }
                })
                .thenTransform(funcIsRegister)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Requests a verification code for the number; the repository reports only the outcome parsed
     * by FuncNodata.
     */
    public Repository<Result<Object>> getAuthCode(final String phoneNum,
                                                  final Observable... triggers) {
        return AgeraUtil.<Result<Object>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.captchaNewFromServerStr(phoneNum);
                        return str;
                    }
                })
                .thenTransform(FuncNodata)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Shares funcLogin and funcSaveLogin with login, so a successful registration stores the
     * session and IM credentials the same way a login does.
     */
    public Repository<Result<LoginBean>> register(final String phoneNum,
                                                  final String password,
                                                  final String auth,
                                                  final String referrer,
                                                  final Observable... triggers) {
        return AgeraUtil.<Result<LoginBean>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        // The device id is read inside get(), so it is fetched on each run.
                        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and
                        // may return null, which is passed to ServerProxy as it is.
                        final TelephonyManager tm = (TelephonyManager) AlaApplication.getInstance()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String uuid = tm.getDeviceId();
                        String str = ServerProxy.registerToServerStr(phoneNum, auth, password, referrer, uuid);
                        return str;
                    }
                })
                .transform(funcLogin)
                .thenTransform(funcSaveLogin)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<Object>> setNickName(final String nickName,
                                                  final Observable... triggers) {
        return AgeraUtil.<Result<Object>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.configStr("nickname", nickName);
                        return str;
                    }
                })
                .transform(FuncNodata)
                .thenTransform(new AgeraUtil.FunctionWithExp<Result<Object>, Object>() {
                    @Override
                    public Result<Object> applyWithExp(Result<Object> top) throws Exception {
                        // The local owner record changes only after the server accepted the new
                        // nickname, so a failed request leaves the stored nickname as it was.
                        if (top.succeeded()) {
                            OwnerDao.getInstance().setNickName(nickName);
                        }
                        return top;
                    }
                })
                .onDeactivation(1)
                .compile();
    }

    /**
     * The bitmap is encoded inside the Supplier, so compression runs each time the flow runs
     * rather than when setAuthor is called.
     */
    public Repository<Result<String>> setAuthor(final Bitmap bitmap,
                                                final Observable... triggers) {
        return AgeraUtil.<Result<String>>getDefFlow(triggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
                        byte[] b = baos.toByteArray();
                        // The parameter is the text png@ followed by the Base64 of the compressed
                        // bytes. Base64.DEFAULT wraps its output with line breaks, which are sent
                        // as part of the string.
                        String paramStr = "png@" + Base64.encodeToString(b, Base64.DEFAULT);
                        return paramStr;
                    }
                })
                .transform(funcAuthor)
                .thenTransform(funcAuthorRes)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Takes no triggers; the flow sends the server logout, FuncNodata checks the reply, and
     * funcImLogout then closes the IM sessions and wipes local state.
     */
    public Repository<Result<Object>> logOut() {
        return AgeraUtil.<Result<Object>>getDefFlow()
                .getFrom(supLogout)
                .transform(FuncNodata)
                .thenTransform(funcImLogout)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Same request and reply check as logOut; only the final teardown function differs.
     */
    public Repository<Result<Object>> forceLogOut() {
        return AgeraUtil.<Result<Object>>getDefFlow()
                .getFrom(supLogout)
                .transform(FuncNodata)
                .thenTransform(funcForceImLogout)
                .onDeactivation(1)
                .compile();
    }
}
