/*
 * Drives login: LoginPresent checks the phone number and connectivity, asks whether the number is
 * registered, and only then logs in through BasePresent. A successful login either reports an app
 * update or stores the user name and chat registration flag and then loads owner data, contacts,
 * device info and newbie missions in parallel. Once three update notifications have arrived on the
 * shared counter, it routes to the main screen or to the next setup step, based on the owner
 * status from the login reply. BasePresent is generic over BaseView, so the flow after the
 * registration check works with any view implementing BaseView.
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
import com.zenbeno.event.Event;
import com.zenbeno.model.BannerModel;
import com.zenbeno.model.DeviceInfoModel;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.LoginRegModel;
import com.zenbeno.model.NewbieMissionModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.BannerBean;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.LoginBean;
import com.zenbeno.model.bean.MissionBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.OwnerStatusBean;
import com.zenbeno.util.NetUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class LoginContract {

    public interface BaseView extends Contracts.IView {
        void showNewVersion(String msg, String platForm, boolean isForceUpdate);

        void navToMain();

        void navToNameAuth();

        void navToSinaPassword();

        void navToSinaSignDeal();
    }

    public static class BasePresent<V extends BaseView> extends Contracts.AgeraPresent<V> {
        private Repository<Result<LoginBean>> repoLogin;
        //初始化完成计数
        private AtomicInteger mInitSum = new AtomicInteger(0);

        public void login(final String phoneNum, final String password) {
            // clickLoginBtn already shows the same progress before this is reached, so the check
            // avoids showing it a second time.
            if (!mView.isShowingProgress()) {
                mView.showProgress("登录中", false);
            }
            repoLogin = LoginRegModel.getInstance().login(phoneNum, password, AlaApplication.osVersion, AlaApplication.info.versionName);
            addObservable(repoLogin, new Updatable() {
                @Override
                public void update() {
                    updateLogin(phoneNum);
                }
            });
        }

        private void updateLogin(final String phoneNum) {
            repoLogin.get().ifSucceededSendTo(new Receiver<LoginBean>() {
                @Override
                public void accept(@NonNull LoginBean loginBean) {
                    // An update code of 1 or 2 means a newer version is reported; 2 marks the
                    // update as forced, and in both cases login goes no further.
                    if (loginBean.getUpdate() == 1 || loginBean.getUpdate() == 2) {
                        mView.hideProgress();
                        mView.showNewVersion(loginBean.getNewVersion().getVersionDescribe(), loginBean.getNewVersion().getVersionPath(), loginBean.getUpdate() == 2);
                    } else {
                        AlaApplication.getInstance().setUserName(phoneNum);
                        AlaApplication.getInstance().setIsEasemobRegistered(loginBean.getEasemobData().getIsEasemobRegistered());
                        // The progress dialog stays up here; initAfterLogin changes its message
                        // and updateOwnerStatus hides it.
                        initAfterLogin(loginBean.getUserStatus());
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoLogin);
        }

        /**
         * 登录成功后进行初始化
         */
        private void initAfterLogin(final OwnerStatusBean status) {
            //修改登录后的导航页
            EventBus.getDefault().post(new Event.GoToHomeTab());
            mView.showProgress("初始化数据中", false);
            // A fresh counter for each login keeps counts from an earlier attempt from ending this
            // one early; only the three repositories sharing initDataUpdate add to it.
            mInitSum = new AtomicInteger(0);
            final Repository<Result<OwnerDataBean>> repoGetOwnerInfo = OwnerModel.getInstance().getOwnerData();
            final Repository<Result<List<ImContactBean>>> repoContactList = ImModel.getInstance().getContactList(null, true);
            final Repository<Result<MissionBean>> repoQueryMission = NewbieMissionModel.getInstance().queryNewbieMission();
            final Repository<Result<Object>> repoDeviceInfo = DeviceInfoModel.getInstance().uploadDeviceInfo();
            Updatable initDataUpdate = new Updatable() {
                @Override
                public void update() {
                    // Fires on the third update from the three shared repositories, then resets
                    // the counter and unsubscribes them before routing; the mission query is not
                    // counted and removes itself.
                    if (mInitSum.addAndGet(1) >= 3) {
                        mInitSum.set(0);
                        removeObservable(repoGetOwnerInfo);
                        removeObservable(repoContactList);
                        removeObservable(repoDeviceInfo);
                        updateOwnerStatus(status);
                    }
                }
            };
            addObservable(repoGetOwnerInfo, initDataUpdate);
            addObservable(repoContactList, initDataUpdate);
            addObservable(repoDeviceInfo, initDataUpdate);
            addObservable(repoQueryMission, new Updatable() {
                @Override
                public void update() {
                    removeObservable(repoQueryMission);
                }
            });
        }

        private void updateOwnerStatus(OwnerStatusBean value) {
            mView.hideProgress();
            // The checks run in order, and each later one applies only if the earlier ones failed.
            // Example: oldinvested 1 with pay password 0 goes straight to main and skips the setup
            // steps, while oldinvested 0, realname 1, pay password 1 and entrust 0 reaches
            // navToSinaSignDeal.
            if (value.getOldinvested() == 1 && (value.getSinaPayPwd() == 0 || value.getSinaEntrust() == 0)) {
                mView.navToMain();
            } else if (value.getRealname() == 0) {
                mView.navToNameAuth();
            } else if (value.getRealname() == 1 && value.getSinaPayPwd() == 0) {
                mView.navToSinaPassword();
            } else if (value.getSinaPayPwd() == 1 && value.getSinaEntrust() == 0) {
                mView.navToSinaSignDeal();
            } else {
                mView.navToMain();
            }
        }
    }

    public static class LoginPresent extends BasePresent<View> {
        private Repository<Result<BannerBean>> repoBanner;
        private Repository<Result<Integer>> repoIsRegister;

        public void getBanner(String screenSize) {
            repoBanner = BannerModel.getInstance().queryBanner(screenSize);
            addObservable(repoBanner, new Updatable() {
                @Override
                public void update() {
                    updateBanner();
                }
            });
        }

        private void updateBanner() {
            repoBanner.get().ifSucceededSendTo(new Receiver<BannerBean>() {
                @Override
                public void accept(@NonNull BannerBean banner) {
                    mView.showBanner(banner);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoBanner);
        }

        public void clickLoginBtn(final String phoneNum, final String password) {
            // Pattern.matches tests the whole string, so only exactly eleven digits pass; ten
            // digits, or a leading "+", fail.
            if (TextUtils.isEmpty(phoneNum) || !Pattern.matches("[0-9]{11}", phoneNum)) {
                mView.onFail(AgeraException.msg("手机号码必须为11位数字"));
                return;
            }

            if (!NetUtil.isConnected(AlaApplication.getInstance())) {
                mView.onFail(AgeraException.msg("网络异常"));
                return;
            }
            // The registration check comes first; the login itself starts only from
            // updataIsRegister, when the answer is 1.
            repoIsRegister = LoginRegModel.getInstance().isRegister(phoneNum);
            addObservable(repoIsRegister, new Updatable() {
                @Override
                public void update() {
                    updataIsRegister(phoneNum, password);
                }
            });
            mView.showProgress("登录中", false);
        }

        private void updataIsRegister(final String phoneNum, final String password) {
            repoIsRegister.get().ifSucceededSendTo(new Receiver<Integer>() {

                @Override
                public void accept(@NonNull Integer isRegister) {
                    // A reply of 0 hides the progress and asks the view to offer registration; 1
                    // continues with the same credentials; any other value takes neither branch.
                    if (isRegister == 0) {
                        mView.hideProgress();
                        mView.showUnRegister();
                    } else if (isRegister == 1) {
                        login(phoneNum, password);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoIsRegister);
        }
    }

    public interface View extends BaseView {
        void showBanner(BannerBean bean);

        void showUnRegister();
    }
}
