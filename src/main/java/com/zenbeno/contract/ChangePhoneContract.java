/*
 * Runs the two-step phone-number change. BasePresent checks a phone number, requests a
 * verification code and runs a 60-second countdown through the view. Step1Present sends the code
 * without a format check and verifies the user's ID number and captcha, passing the server result
 * to navi2Next. Step2Present checks the new phone and captcha, submits them with a token, and on
 * success forces a logout before showing the success dialog, so the order is changePhone, then
 * logout, then showSuccessDialog.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.base.TimeCounter;
import com.android.jalnoren.R;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.model.ChangePhoneModel;
import com.zenbeno.model.LoginRegModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改手机号的契约
 */

public class ChangePhoneContract {

    public interface BaseView extends Contracts.IReloginView {
        /**
         * 焦点请求
         */
        void requestFocus(int tag);

        /**
         * 发送验证码按钮的状态控制
         *
         * @param clickable 是否可点击
         */
        void viewClickable(boolean clickable);

        /**
         * 计时器
         *
         * @param time 执行时间
         */
        void onTimeRun(long time);

        /**
         * 计时器暂停
         */
        void onTimeStop();
    }
    //////////////↓基础契约
    public static class BasePresent<V extends BaseView> extends Contracts.AgeraPresent<V> {
        private Repository<Result<Object>> repoSendAuth;
        private Repository<Result<Object>> repoCheckCaptcha;
        /**
         * Countdown of 60 in the down direction started after a code is sent; each tick and the
         * stop are forwarded to the view.
         */
        private TimeCounter mCounter = new TimeCounter(60, TimeCounter.Type.DOWN, new TimeCounter.Listener() {

            @Override
            public void onCount(long time) {
                // The counter keeps running on its own, so it can fire after onDestroy has set
                // mView to null; this check stops that from throwing.
                if (mView != null) {
                    mView.onTimeRun(time);
                }
            }

            @Override
            public void onStop() {
                if (mView != null) {
                    mView.onTimeStop();
                }
            }
        });

        //发送验证码
        public void sendVerifyCode(String phoneNum) {
            // String.matches needs the whole input to be exactly 11 digits, so a 10-digit string
            // or one with a leading plus sign gets the format toast and no request.
            if (TextUtils.isEmpty(phoneNum)) {
                mView.showToast(R.string.new_phone_empty);
            } else if (!phoneNum.matches("[0-9]{11}")) {
                mView.showToast(R.string.forget_pwd_phone_error);
            } else {
                // The send button is disabled before the request; only the failure branch of
                // updateVerifyCode enables it again.
                mView.viewClickable(false);
                repoSendAuth = ChangePhoneModel.getInstance().getAuthCode(phoneNum);
                addObservable(repoSendAuth, new Updatable() {
                    @Override
                    public void update() {
                        updateVerifyCode();
                    }
                });
            }
        }

        private void updateVerifyCode() {
            repoSendAuth.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object result) {
                            // The countdown starts only after the server accepted the request, not
                            // when the button was pressed.
                            mCounter.startCounter();
                            mView.showToast("验证码已经发出,请注意查收");
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            mView.showToast(AgeraException.getErrorMsg(throwable));
                            mView.viewClickable(true);
                        }
                    });
            // Removal happens after both branches, so each send request is handled once by this
            // presenter.
            removeObservable(repoSendAuth);
        }
    }
    //////////////↑基础契约

    //步骤一 验证老手机号
    public interface Step1View extends BaseView {
        void navi2Next(String value);

        void nextBtnClickable(boolean clickable);
    }

    public static class Step1Present extends BasePresent<Step1View> {

        /**
         * These fields are separate from the private fields of the same names in BasePresent; this
         * subclass's sendVerifyCode and updateVerifyCode use only these ones.
         */
        private Repository<Result<Object>> repoSendAuth;
        private Repository<Result<Object>> repoCheckCaptcha;
        private TimeCounter mCounter = new TimeCounter(60, TimeCounter.Type.DOWN, new TimeCounter.Listener() {

            @Override
            public void onCount(long time) {
                if (mView != null) {
                    mView.onTimeRun(time);
                }
            }

            @Override
            public void onStop() {
                if (mView != null) {
                    mView.onTimeStop();
                }
            }
        });

        //发送验证码
        @Override
        public void sendVerifyCode(String phoneNum) {
            // Unlike BasePresent.sendVerifyCode, phoneNum is not checked for emptiness or format
            // here; the request goes out as given.
            mView.viewClickable(false);
            repoSendAuth = ChangePhoneModel.getInstance().getAuthCode(phoneNum);
            addObservable(repoSendAuth, new Updatable() {
                @Override
                public void update() {
                    updateVerifyCode();
                }
            });
        }

        private void updateVerifyCode() {
            repoSendAuth.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object result) {
                            mCounter.startCounter();
                            mView.showToast("验证码已经发出,请注意查收");
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            mView.showToast(AgeraException.getErrorMsg(throwable));
                            mView.viewClickable(true);
                        }
                    });
            removeObservable(repoSendAuth);
        }

        //下一步
        public void next(String socialID, String captcha) {
            if (TextUtils.isEmpty(captcha)) {
                mView.showToast(R.string.verify_cannot_be_empty);
            } else if (TextUtils.isEmpty(socialID)) {
                mView.showToast(R.string.authen_id_empty);
            } else {
                // matches() must cover all of socialID; if it fails, the user gets a toast and no
                // identity request is made.
                String ID_CARD_AUTH = "(^([0-9]{15})|([0-9]{18}) |([0-9]{17}([0-9]|X|x)$))";
                Pattern p = Pattern.compile(ID_CARD_AUTH);
                Matcher m = p.matcher(socialID);
                if (m.matches() == false) {
                    mView.showToast(R.string.id_error);
                } else {
                    // The next button stays disabled and the progress shown while the check runs;
                    // updateCheckOldPhone undoes both.
                    mView.nextBtnClickable(false);
                    mView.showProgress("正在验证身份",true);
                    repoCheckCaptcha = ChangePhoneModel.getInstance().checkOldPhone(socialID, captcha);
                    addObservable(repoCheckCaptcha, new Updatable() {
                        @Override
                        public void update() {
                            updateCheckOldPhone();
                        }
                    });
                }
            }
        }

        private void updateCheckOldPhone() {
            // Button and progress are restored before the result is read, so both the success and
            // failure outcomes leave the screen usable again.
            mView.nextBtnClickable(true);
            mView. hideProgress();
            repoCheckCaptcha.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object captcha) {
                            // Whatever object the server returned is turned into text with
                            // String.valueOf and handed to the view for the next step.
                            mView.navi2Next(String.valueOf(captcha));
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));

        }
    }

    //步骤二：修改新手机
    public interface Step2View extends BaseView {
        void showSuccessDialog();

        void showFailDialog();
    }

    public static class Step2Present extends BasePresent<Step2View> {

        private Repository<Result<Object>> repoChangePhone;
        private Repository<Result<Object>> repoLogout;

        /**
         * Checks run in order (empty phone, phone format, empty captcha), and only the first
         * failing one is reported.
         */
        public void changePhone(String newPhone, String captcha, String token) {
            if (TextUtils.isEmpty(newPhone)) {
                mView.showToast(R.string.new_phone_empty);
                // The string resource ids double as focus tags, so an empty phone and a badly
                // formatted phone both send focus to the same field.
                mView.requestFocus(R.string.new_phone_empty);
            } else if (!newPhone.matches("[0-9]{11}")) {
                mView.showToast(R.string.forget_pwd_phone_error);
                mView.requestFocus(R.string.new_phone_empty);
            } else if (TextUtils.isEmpty(captcha)) {
                mView.showToast(R.string.captcha_empty);
                mView.requestFocus(R.string.captcha_empty);
            } else {
                // This progress stays on through a successful change and the logout that follows;
                // it is hidden either on failure or in updateLogout.
                mView.showProgress(R.string.change_phone_loading,false);
                repoChangePhone = ChangePhoneModel.getInstance().changePhone(newPhone, captcha, token);
                addObservable(repoChangePhone, new Updatable() {
                    @Override
                    public void update() {
                        updateChangePhone();
                    }

                });
            }
        }

        private void updateChangePhone() {
            repoChangePhone.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object result) {
                            // A successful change does not show success yet; it first starts the
                            // forced logout, whose update shows the dialog.
                            logout();
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            // Code 1041 gets a captcha toast so the user can retry; any other
                            // failure shows the fail dialog. In both cases the progress is hidden.
                            if("1041".equals(((AgeraException)throwable).getCode())){
                                mView. hideProgress();
                                mView.showToast("验证码有误，请重新输入");
                            }else{
                                mView. hideProgress();
                                mView.showFailDialog();
                            }

                        }
                    });
            removeObservable(repoChangePhone);
        }

        private void logout() {
            repoLogout = LoginRegModel.getInstance().forceLogOut();
            addObservable(repoLogout, new Updatable() {
                @Override
                public void update() {
                    updateLogout();
                }
            });
        }

        private void updateLogout() {
            // The logout result is not inspected: the progress is hidden and the success dialog
            // shown whenever the logout repository updates.
            mView. hideProgress();
            mView.showSuccessDialog();
            removeObservable(repoLogout);
        }

    }
}
