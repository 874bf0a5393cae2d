/*
 * Presenter for quick login by phone number and password. It checks the number and the network
 * connection, then sends the login request along with the OS and app versions. A successful result
 * either asks the view to show a new-version prompt or stores the user name and a registration
 * flag locally, and in both cases closes gesture verification.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.model.LoginRegModel;
import com.zenbeno.model.bean.LoginBean;
import com.zenbeno.util.NetUtil;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class QuickLoginContract {

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<LoginBean>> repoLogin;
        private AtomicInteger mInitSum = new AtomicInteger(0);

        public void login(final String phoneNum, final String password) {
            // isEmpty runs first and covers null before the regex is applied. Pattern.matches
            // needs the whole string to match, so "13812345678" passes, while a 10-digit number or
            // one containing spaces fails.
            if (TextUtils.isEmpty(phoneNum) || !Pattern.matches("[0-9]{11}", phoneNum)) {
                mView.onFail(AgeraException.msg("手机号码必须为11位数字"));
            } else if (!NetUtil.isConnected(AlaApplication.getInstance())) {
                // The connection is checked before any progress is shown, so an offline attempt
                // fails at once with no request.
                mView.onFail(AgeraException.msg("网络异常"));
            } else {
                mView.showProgress("登录中", false);
                // Only the phone number is validated; the password is sent as given.
                repoLogin = LoginRegModel.getInstance().login(phoneNum, password, AlaApplication.osVersion, AlaApplication.info.versionName);
                addObservable(repoLogin,new Updatable() {
                    @Override
                    public void update() {
                        updateLogin(phoneNum);
                    }

                });
            }
        }

        private void updateLogin(final String phoneNum) {
            repoLogin.get().ifSucceededSendTo(new Receiver<LoginBean>() {
                @Override
                public void accept(@NonNull LoginBean value) {
                    // An update code of 1 or 2 means a new version is offered, and 2 makes it
                    // forced. Any other code is treated as a normal login.
                    if (value.getUpdate() == 1 || value.getUpdate() == 2) {
                        mView.hideProgress();
                        mView.showNewVersion(value.getNewVersion().getVersionDescribe(),
                                value.getNewVersion().getVersionPath(),
                                value.getUpdate() == 2);
                    } else {
                        //更新本地用户信息
                        AlaApplication.getInstance().setUserName(phoneNum);
                        AlaApplication.getInstance().setIsEasemobRegistered(value.getEasemobData().getIsEasemobRegistered());
                    }
                    // Runs after either branch of a successful result; a failure goes only to the
                    // exception receiver.
                    mView.closeGestureVerify();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Removed after the first result, so each login call leads to one update.
            removeObservable(repoLogin);
        }
    }

    public interface View extends Contracts.IView {
        void showNewVersion(String describe, String path,boolean isForce);

        void closeGestureVerify();
    }
}
