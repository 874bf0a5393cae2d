/*
 * Presenters and views for the three registration screens. Step 1 checks whether a phone number is
 * registered. Step 2 sends text or voice verification codes and registers the account, then loads
 * the contact list before moving on. Step 3 sets the nickname and avatar. Steps 1 and 2 inherit
 * banner loading from BasePresent, while step 3 extends the base presenter directly and has no
 * banner. Every request keeps its repository in a field and registers an observer. Its update
 * method reads the Result from that field, routes success to the View and failure to an error
 * receiver, and usually unregisters the observer.
 */
package com.zenbeno.contract;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.model.AuthCodeModel;
import com.zenbeno.model.BannerModel;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.LoginRegModel;
import com.zenbeno.model.bean.BannerBean;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.LoginBean;
import com.zenbeno.util.NetUtil;

import java.util.List;

/**
 * <pre>
 * description:注册相关页面逻辑
 *
 * </pre>
 */

public class RegisterContract {

    /**
     * Shared base for the step 1 and step 2 presenters. The V bound guarantees that mView has
     * showBanner.
     */
    public static class BasePresent<V extends BaseView> extends Contracts.AgeraPresent<V> {

        private Repository<Result<BannerBean>> repoBanner;
        public void getBanner(String src){

            // Each call replaces the field and adds an observer, and updateBanner removes that
            // observer after the first result.
            repoBanner = BannerModel.getInstance().queryBanner(src);
            addObservable(repoBanner, new Updatable() {
                @Override
                public void update() {
                    updateBanner();
                }
            });
        }

        private void updateBanner(){
            repoBanner.get().ifSucceededSendTo(new Receiver<BannerBean>() {
                @Override
                public void accept(@NonNull BannerBean value) {
                    mView.showBanner(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoBanner);
        }
    }

    public interface BaseView extends Contracts.IView{
        void showBanner(BannerBean banner);
    }

    /**
     * 第一步界面（手机号码注册界面）
     */
    public static class Step1Present extends BasePresent<Step1View> {

        private Repository<Result<Integer>> repoIsRegister;

        public void isRegister(final String phoneNum) {
            // Input is validated before any request. Empty input and input that is not exactly
            // eleven digits each get their own toast. For example, "12345678901" passes, while
            // "1234567890" (ten digits) or a string with a dash is rejected.
            if (TextUtils.isEmpty(phoneNum)) {
                mView.showToast(R.string.reset_pwd_phone_empty);
            } else if (!phoneNum.matches("[0-9]{11}")) {
                mView.showToast(R.string.forget_pwd_phone_error);
            } else {
                repoIsRegister = LoginRegModel.getInstance().isRegister(phoneNum);
                addObservable(repoIsRegister, new Updatable() {
                    @Override
                    public void update() {
                        updataIsRegister(phoneNum);
                    }
                });
                // Progress is shown after the observer is added. Only the success branch hides it.
                mView.showProgress("加载中", false);
            }
        }

        private void updataIsRegister(final String phoneNum) {

            repoIsRegister.get().ifSucceededSendTo(new Receiver<Integer>() {
                @Override
                public void accept(@NonNull Integer value) {
                    mView.hideProgress();
                    // 0 leads to the second step and 1 calls showRegister. Any other code only
                    // hides the progress and leaves the screen as it is.
                    if (value == 0) {
                        mView.navToStep2();
                    } else if (value == 1) {
                        mView.showRegister();
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoIsRegister);
        }
    }

    public interface Step1View extends BaseView {
        void navToStep2();

        void showRegister();
    }

    /**
     * 第二步界面（填写短信验证码，登录密码，推荐人等界面）
     */
    public static class Step2Present extends BasePresent<Step2View> {

        private Repository<Result<Object>> repoSendTxtAuth;
        private Repository<Result<String>> repoSendVoiceAuth;
        private Repository<Result<LoginBean>> repoRegister;
        private Repository<Result<List<ImContactBean>>> repoContactList;
        public void sendAuth(String phoneNum) {
            // No pending guard here, so each call sends a new request and adds a new observer.
            repoSendTxtAuth = AuthCodeModel.getInstance()
                    .getTxtAuthCode(phoneNum);
            addObservable(repoSendTxtAuth, new Updatable() {
                @Override
                public void update() {
                    updateSendAuth();
                }
            });
        }

        private void updateSendAuth() {
            // Success confirms by toast and starts the resend counter in text mode. Failure
            // reports through sendAuthFail with isSound false. The observer is removed in both
            // cases.
            repoSendTxtAuth.get().
                    ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.showToast("验证码已经发出,请注意查收");
                            mView.startCounter(false);
                        }
                    }).
                    ifFailedSendTo(new AgeraUtil.ReceiverWithExp<Throwable>() {
                        @Override
                        public void acceptWithExp(Throwable value) throws Exception {
                            mView.sendAuthFail(false);
                        }
                    });
            removeObservable(repoSendTxtAuth);
        }

        public void getVoiceAuth(String phoneNum) {
            // Only one voice-code request runs at a time. The field is non-null only while a
            // request is pending, and updateVoiceAuth clears it.
            if (repoSendVoiceAuth == null) {
                mView.showProgress("发送中", false);
                repoSendVoiceAuth = AuthCodeModel.getInstance()
                        .getVoiceAuthCode(phoneNum);
                addObservable(repoSendVoiceAuth, new Updatable() {
                    @Override
                    public void update() {
                        updateVoiceAuth();
                    }
                });
            }
        }

        private void updateVoiceAuth() {
            mView.hideProgress();
            repoSendVoiceAuth.get()
                    .ifSucceededSendTo(new Receiver<String>() {

                        @Override
                        public void accept(@NonNull String value) {
                            // When the server gives no calling number, a fixed placeholder string
                            // is shown so showSoundPhone always gets a non-empty value.
                            if (TextUtils.isEmpty(value)) {
                                value = "0000-00000000";
                            }
                            mView.showSoundPhone(value);
                            mView.startCounter(true);
                        }
                    }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.sendAuthFail(true);
                }
            });
            // Unregistering and nulling the field allow the user to request another voice code
            // later.
            removeObservable(repoSendVoiceAuth);
            repoSendVoiceAuth = null;
        }

        public void register(final String phoneNum, String password, String auth,
                             String referrer) {
            // Without a network connection, only a toast is shown and no request is made.
            if (!NetUtil.isConnected(AlaApplication.getInstance())) {
                mView.showToast("网络异常");
            } else {
                // This progress dialog stays up through the follow-on contact-list load. It is
                // hidden only on the version-update path, in updateContactList, or by the error
                // receiver.
                mView.showProgress("注册中", false);
                repoRegister = LoginRegModel.getInstance().register(phoneNum, password, auth, referrer);
                addObservable(repoRegister, new Updatable() {
                    @Override
                    public void update() {
                        updateRegister(phoneNum);
                    }
                });
            }
        }

        private void updateRegister(final String phoneNum) {
            repoRegister.get().ifSucceededSendTo(new Receiver<LoginBean>() {
                @Override
                public void accept(@NonNull LoginBean value) {
                    // Update codes 1 and 2 both stop registration and show the version dialog.
                    // Code 2 passes isForce as true, and code 1 passes false.
                    if (value.getUpdate() == 1 || value.getUpdate() == 2) {
                        mView.hideProgress();
                        mView.showNewVersion(value.getNewVersion().getVersionDescribe(), value
                                .getNewVersion()
                                .getVersionPath(), value.getUpdate() == 2);
                    } else {
                        // The phone number is saved as the user name, and the messaging
                        // registration flag from the response is stored before the contact list is
                        // fetched.
                        AlaApplication.getInstance().setUserName(phoneNum);
                        AlaApplication.getInstance().setIsEasemobRegistered(value.getEasemobData().getIsEasemobRegistered());
                        initContactList();
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

        private void initContactList() {
            repoContactList = ImModel.getInstance().getContactList(null, true);
            addObservable(repoContactList, new Updatable() {
                @Override
                public void update() {
                    updateContactList();
                }
            });
        }

        private void updateContactList() {
            // The result is never read, so navigation to name authentication happens whether or
            // not the contact list loaded.
            removeObservable(repoContactList);
            mView.hideProgress();
            mView.navToNameAuth();
        }
    }

    public interface Step2View extends BaseView {
        void startCounter(boolean isSound);

        void showSoundPhone(String phoneNum);

        void showNewVersion(String version, String path, boolean isForce);

        void sendAuthFail(boolean isSound);

        void navToNameAuth();
    }

    /**
     * 第三部界面（填写设置昵称等）
     */
    public static class Step3Present extends Contracts.AgeraPresent<Step3View> {

        private Repository<Result<Object>> repoSetNick;
        private Repository<Result<String>> repoSetAuthor;

        /**
         * An empty nickname is rejected with a toast before any request is made.
         */
        public void setNickName(String nickName) {
            if (TextUtils.isEmpty(nickName)) {
                mView.showToast("昵称不能为空");
            } else {
                repoSetNick = LoginRegModel.getInstance().setNickName(nickName);
                addObservable(repoSetNick, new Updatable() {
                    @Override
                    public void update() {
                        updateNickName();
                    }
                });
                // This dialog is hidden only in the success branch, just before navigating to the
                // main screen.
                mView.showProgress("设置中", false);
            }
        }

        private void updateNickName() {
            repoSetNick.get().ifSucceededSendTo(
                    new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.hideProgress();
                            mView.navToMain();
                        }
                    }).
                    ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoSetNick);
        }

        public void setAuthor(Bitmap bitmap) {
            // A null bitmap gets a toast and no upload. Unlike the nickname path, no progress
            // dialog is shown here.
            if (bitmap == null) {
                mView.showToast("无法设置头像,找不到图片的位置");
            } else {
                repoSetAuthor = LoginRegModel.getInstance().setAuthor(bitmap);
                addObservable(repoSetAuthor, new Updatable() {
                    @Override
                    public void update() {
                        updateAuthor();
                    }
                });
            }
        }

        private void updateAuthor() {
            repoSetAuthor.get().ifSucceededSendTo(new Receiver<String>() {
                @Override
                public void accept(@NonNull String value) {
                    // The success value is the string passed on to setAuthorSucceed, whose
                    // parameter is named url.
                    mView.setAuthorSucceed(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));

            removeObservable(repoSetAuthor);
        }
    }

    public interface Step3View extends Contracts.IView {
        void navToMain();

        void setAuthorSucceed(String url);
    }


}
