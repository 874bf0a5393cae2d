/*
 * Two-step reset of a forgotten password. Step1Present validates the phone number, requests a text
 * or voice verification code, and checks the code the user enters; only a passing check calls
 * navi2Next. Step2Present then submits phone, code and new password together and finishes the view
 * on success. Each request gets a repository from a model singleton, registers an Updatable and
 * reads the Result in its callback. The text and voice code requests use a null field as a
 * pending-request guard.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.R;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.model.AuthCodeModel;
import com.zenbeno.model.CaptchaModel;
import com.zenbeno.model.ChangePwdReqModel;

public class ForgetPwdContract {

    public static class Step1Present extends Contracts.AgeraPresent<Step1View> {

        private Repository<Result<Object>> repoSendAuth;
        private Repository<Result<Object>> repoCheckCaptcha;
        private Repository<Result<String>> repoSendVoiceAuth;

        public void sendTxtAuth(final String phoneNum) {
            // Checks run in order: empty, then format, then the pending guard. Each rejection
            // shows an error, focuses the phone field and calls sendAuthFail(false) so the view
            // knows no text code went out.
            if (TextUtils.isEmpty(phoneNum)) {
                mView.showErrorPrompt(R.string.reset_pwd_phone_empty);
                mView.requestFocus(mView.getPhoneEditId());
                mView.sendAuthFail(false);
            } else if (!phoneNum.matches("[0-9]{11}")) {
                mView.showErrorPrompt(R.string.forget_pwd_phone_error);
                mView.requestFocus(mView.getPhoneEditId());
                mView.sendAuthFail(false);
            } else if (repoSendAuth == null) {
                mView.showProgress("获取中", false);
                repoSendAuth = ChangePwdReqModel.getInstance().getAuthCode(phoneNum);
                addObservable(repoSendAuth, new Updatable() {
                    @Override
                    public void update() {
                        updateTxtAuth();
                    }
                });
            }

        }

        private void updateTxtAuth() {
            mView.hideProgress();
            repoSendAuth.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.showToast("验证码已经发出,请注意查收");
                            // startCounter(false) marks a text code; the voice path passes true.
                            mView.startCounter(false);
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable value) {
                            mView.showToast(AgeraException.getErrorMsg(value));
                            mView.sendAuthFail(false);
                        }
                    });
            removeObservable(repoSendAuth);
            repoSendAuth = null;
        }

        public void sendVoiceAuth(final String phoneNum) {
            // Unlike sendTxtAuth, the number is not validated before the voice request.
            if (repoSendVoiceAuth == null) {
                mView.showProgress("获取中", false);
                repoSendVoiceAuth = AuthCodeModel.getInstance().getVoiceAuthCode(phoneNum);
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
                            mView.startCounter(true);
                            // The success value is a string that is passed on to showSoundPhone
                            // after the counter starts.
                            mView.showSoundPhone(value);
                        }
                    })
                    .ifFailedSendTo(new AgeraUtil.ReceiverWithExp<Throwable>() {
                        @Override
                        public void acceptWithExp(Throwable value) throws Exception {
                            mView.sendAuthFail(true);
                        }
                    });
            removeObservable(repoSendVoiceAuth);
            repoSendVoiceAuth = null;
        }

        public void next(final String phoneNum, final String verifyNum) {
            // Uses the same phone checks as sendTxtAuth, then requires a non-empty code. There is
            // no null guard here; the next button is disabled before the request and re-enabled in
            // updateCheckCaptcha.
            if (TextUtils.isEmpty(phoneNum)) {
                mView.showErrorPrompt(R.string.reset_pwd_phone_empty);
                mView.requestFocus(mView.getPhoneEditId());
            } else if (!phoneNum.matches("[0-9]{11}")) {
                mView.showErrorPrompt(R.string.forget_pwd_phone_error);
                mView.requestFocus(mView.getPhoneEditId());
            } else if (TextUtils.isEmpty(verifyNum)) {
                mView.showErrorPrompt(R.string.reset_pwd_verify_empty);
                mView.requestFocus(mView.getVerifyEditId());
            } else {
                mView.nextBtnClickable(false);
                mView.showProgress("正在检查验证码", true);
                repoCheckCaptcha = CaptchaModel.getInstance().isForgetPwdCaptchaRight(phoneNum, verifyNum);
                addObservable(repoCheckCaptcha, new Updatable() {
                    @Override
                    public void update() {
                        updateCheckCaptcha();
                    }
                });
            }

        }

        private void updateCheckCaptcha() {
            // Button and progress are restored before the result is read, so both outcomes leave
            // the screen usable.
            mView.nextBtnClickable(true);
            mView.hideProgress();
            repoCheckCaptcha.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.navi2Next();
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable value) {
                            // A failed check shows the error text and moves focus to the code
                            // field so it can be typed again.
                            mView.showErrorPrompt(AgeraException.getErrorMsg(value));
                            mView.requestFocus(mView.getVerifyEditId());
                        }
                    });

        }
    }

    public interface Step1View extends Contracts.IReloginView {
        int getVerifyEditId();

        int getPhoneEditId();

        void showErrorPrompt(int rsId);

        void showErrorPrompt(String msg);

        void requestFocus(int editId);

        void nextBtnClickable(boolean clickable);

        void navi2Next();

        void startCounter(boolean isVoiceCode);

        void showSoundPhone(String phone);

        void sendAuthFail(boolean isVoice);
    }

    public static class Step2Present extends Contracts.AgeraPresent<Step2View> {

        private Repository<Result<Object>> repoChangePwd;

        /**
         * The phone number and verify code from step 1 travel with the new password in one
         * request; the password is not validated in this method.
         */
        public void changePwd(String phoneNum,String verifyCode, final String pwd) {
            mView.showProgress("修改中", false);
            repoChangePwd = ChangePwdReqModel.getInstance().forgetPwd(phoneNum,verifyCode, pwd);
            addObservable(repoChangePwd, new Updatable() {
                @Override
                public void update() {
                    updateChangePwd();
                }
            });
        }

        private void updateChangePwd() {
            mView.hideProgress();
            repoChangePwd.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.showToast("修改密码成功");
                            // finish runs only on success; on failure the view stays open and
                            // AlaExpctionReceiver handles the error.
                            mView.finish();
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoChangePwd);
        }


    }

    public interface Step2View extends Contracts.IReloginView {
        void finish();

        int getNewPwdEditId();

        int getConfirmPwdEditId();

        void requestFocus(int editId);

        void showErrorPrompt(int strId);
    }

}
