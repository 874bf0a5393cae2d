/*
 * Keeps one static IM login for the app. loginIm first fetches a signature through a repository,
 * then imLogin signs in with TIMManager and retries on failure; on success it starts push handling
 * and watches for a forced offline or an expired signature. isLogin and isLogining reject repeated
 * or overlapping logins, and logout clears message listeners, group info, the login flag and the
 * stored signature.
 */
package com.jalnoren.txchat.business;

import com.jalnoren.txchat.event.GroupEvent;
import com.jalnoren.txchat.event.MessageEvent;
import com.jalnoren.txchat.event.RefreshEvent;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.jalnoren.txchat.util.TxPushUtil;
import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.model.ImModel;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

public class TxLoginBusiness {
    private static final String TAG = "LoginBusiness";

    // IM service account type and app id (placeholders)
    private static final int TENCENT_ACCOUNT_TYPE = 0;
    private static final int TENCENT_APP_ID = 0;

    private TxLoginBusiness() {
    }

    /**
     * Total attempts per login, counting the first: with 3, failures one and two retry and the
     * third is reported.
     */
    public static final int LOGIN_MAX_TIMES = 3;

    private static int loginFails = 0;

    /**
     * Read and written through the synchronized accessors, and cleared by the status listener or
     * by logout.
     */
    private static boolean isLogin = false;

    public static synchronized boolean isLogin() {
        return isLogin;
    }

    private static synchronized void setIsLogin(boolean isLogin) {
        TxLoginBusiness.isLogin = isLogin;
    }

    /**
     * Stays true from the signature request until a callback reports the final outcome, so a
     * second loginIm in between is rejected.
     */
    private static boolean isLogining = false;

    public static void loginIm(String identify) {
        loginIm(identify, null);
    }

    public static synchronized void loginIm(final String identify, final TIMCallBack callBack) {
        // A null identify or an existing login both report error code -1 instead of logging in
        // again.
        if (identify == null || isLogin()) {
            if (callBack != null) callBack.onError(-1, "登录失败");
        } else if (isLogining) {
            if (callBack != null) callBack.onError(-1, "登录中,请稍候再试");
        } else {
            final TIMUser user = new TIMUser();
            user.setAccountType(String.valueOf(TENCENT_ACCOUNT_TYPE));
            user.setAppIdAt3rd(String.valueOf(TENCENT_APP_ID));
            user.setIdentifier(identify);

            isLogining = true;
            final Repository<Result<String>> repo = ImModel.getInstance().getImSign();
            // Handles one repository result and then unregisters itself, so later updates of the
            // shared repository do not start another login.
            Updatable updata = new Updatable() {
                @Override
                public void update() {
                    Result<String> res = repo.get();
                    if (res.failed()) {
                        if (callBack != null)
                            callBack.onError(-1, AgeraException.getErrorMsg(res.getFailure()));
                        isLogining = false;
                    } else {
                        // The group and refresh event singletons are set up before the SDK login
                        // begins.
                        GroupEvent.getInstance().init();
                        RefreshEvent.getInstance();
                        imLogin(user, res.get(), callBack);
                    }
                    repo.removeUpdatable(this);
                }
            };
            repo.addUpdatable(updata);
        }
    }

    /**
     * Retries with the same user and signature. loginFails is shared and reset to 0 on success or
     * after the last failure, so each login starts from zero: failures 1 and 2 retry, and failure
     * 3 passes the SDK's code and message to the callback.
     */
    private static synchronized void imLogin(final TIMUser user, final String sign, final TIMCallBack callBack) {
        TIMManager.getInstance().login(TENCENT_APP_ID, user, sign, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                loginFails++;
                if (loginFails < LOGIN_MAX_TIMES) imLogin(user, sign, callBack);
                else {
                    loginFails = 0;
                    if (callBack != null) callBack.onError(i, s);
                    isLogining = false;
                }
            }

            @Override
            public void onSuccess() {
                loginFails = 0;
                setIsLogin(true);
                // Clears push state and then initialises it again for the account that just signed
                // in.
                TxPushUtil.getInstance().clear();
                TxPushUtil.getInstance().init();
                MessageEvent.getInstance();
                TxGroupInfo.getInstance();
                if (callBack != null) callBack.onSuccess();
                isLogining = false;
                // Either status event only drops the flag, so a later loginIm can sign in again.
                TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        setIsLogin(false);
                    }

                    @Override
                    public void onUserSigExpired() {
                        setIsLogin(false);
                    }
                });
            }
        });
    }

    /**
     * Local state is cleared only when the SDK logout succeeds; on error the login flag and the
     * stored signature stay as they were.
     */
    public static void logout(final TIMCallBack callBack) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callBack != null) callBack.onError(i, s);
            }

            @Override
            public void onSuccess() {
                //消息监听
                MessageEvent.getInstance().clear();
                //群摘要信息
                TxGroupInfo.getInstance().clear();
                //逻辑变量
                isLogin = false;
                AlaApplication.getInstance().setImSign("");
                if (callBack != null) callBack.onSuccess();
            }
        });
    }
}
