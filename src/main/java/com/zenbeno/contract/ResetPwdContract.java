/*
 * Drives the two screens of a password reset: Step1Present requests a text or voice verification
 * code for a phone number and checks the entered captcha before moving on, and Step2Present
 * submits the new password. Each action gets a repository from a model singleton, registers it
 * with addObservable, and handles its result in an update method that routes success and failure
 * to the view. The text and voice code repositories double as in-flight flags: while one is
 * non-null a repeat request is ignored, and its update method nulls it so the next request can
 * run.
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

public class ResetPwdContract {

    public static class Step1Present extends Contracts.AgeraPresent<Step1View> {
        private Repository<Result<Object>> repoCheckCaptcha;
        /**
         * Non-null only between sendTxtAuth and updateTxtAuth; that null state is what lets a new
         * text-code request start.
         */
        private Repository<Result<Object>> repoSendAuth;
        private Repository<Result<String>> repoSendVoiceAuth;

        public void sendTxtAuth(String phoneNum) {
            // Taps while a text-code request is pending are ignored, so this presenter has at most
            // one text request in flight.
            if(repoSendAuth == null){
                mView.showProgress("获取中",false);
                repoSendAuth = AuthCodeModel.getInstance().getTxtAuthCode(phoneNum);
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
            repoSendAuth.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    // The false argument marks the counter as belonging to the text channel; the
                    // voice path passes true to the same method.
                    mView.startCounter(false);
                    mView.showToast("验证码已经发出,请注意查收");
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {
                    mView.showToast(AgeraException.getErrorMsg(value));
                    // Failure reports the text channel (false) to the view, after a toast built
                    // from the exception by AgeraException.getErrorMsg.
                    mView.sendAuthFail(false);
                }
            });
            // Removing the observable and nulling the field means a later notification is not
            // handled again and re-enables sendTxtAuth.
            removeObservable(repoSendAuth);
            repoSendAuth = null;
        }

        public void sendVoiceAuth(String phoneNum) {
            if(repoSendVoiceAuth == null){
                mView.showProgress("获取中",false);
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
            repoSendVoiceAuth.get().ifSucceededSendTo(new Receiver<String>() {
                @Override
                public void accept(@NonNull String value) {
                    // The success value is a string handed to showSoundPhone before the counter
                    // starts with the voice flag set.
                    mView.showSoundPhone(value);
                    mView.startCounter(true);
                }
            }).ifFailedSendTo(new AgeraUtil.ReceiverWithExp<Throwable>() {
                @Override
                public void acceptWithExp(Throwable value) throws Exception {
                    mView.sendAuthFail(true);
                }
            });
            removeObservable(repoSendVoiceAuth);
            repoSendVoiceAuth = null;
        }

        public void next(String captcha) {
            // TextUtils.isEmpty is true for null as well as "", so either ends here with a toast
            // and no request.
            if(TextUtils.isEmpty(captcha)){
                mView.showToast(R.string.verify_cannot_be_empty);
            } else {
                // The next button stays disabled until updateCheckCaptcha re-enables it, which
                // blocks a second check while one is pending.
                mView.nextBtnClickable(false);
                mView.showProgress("正在检查验证码",true);
                repoCheckCaptcha = CaptchaModel.getInstance().isCaptchaRight(captcha);
                addObservable(repoCheckCaptcha, new Updatable() {
                    @Override
                    public void update() {
                        updateCheckCaptcha();
                    }
                });
            }
        }

        private void updateCheckCaptcha() {
            // Button and progress are restored before the result is read, so this happens on
            // success and failure alike.
            mView.nextBtnClickable(true);
            mView.hideProgress();
            repoCheckCaptcha.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    mView.navi2Next();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }
    }

    public static class Step2Present extends Contracts.AgeraPresent<Step2View> {
        private Repository<Result<Object>> repoChangePwd;

        /**
         * Only varifyCode, oldPwd and newPwd reach the model; confirmPwd is accepted here but not
         * passed on.
         */
        public void resetPwd(String varifyCode, String oldPwd, String newPwd, String confirmPwd) {
            mView.showProgress(R.string.reset_pwd_loading,false);
            repoChangePwd = ChangePwdReqModel.getInstance().resetPwd(varifyCode,oldPwd,newPwd);
            addObservable(repoChangePwd, new Updatable() {
                @Override
                public void update() {
                    updateChangePwd();
                }
            });
        }

        private void updateChangePwd() {
            repoChangePwd.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    // The success toast is shown before finish() closes the view.
                    mView.showToast(R.string.reset_pwd_success);
                    mView.finish();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoChangePwd);
        }
    }

    /**
     * Every boolean sound parameter here tells voice (true) from text (false), matching the values
     * Step1Present passes.
     */
    public interface Step1View extends Contracts.IReloginView {
        void navi2Next();
        void nextBtnClickable(boolean clickable);
        void startCounter(boolean sound);
        void showSoundPhone(String phoneNum);
        void sendAuthFail(boolean sound);
    }

    public interface Step2View extends Contracts.IReloginView {
         void finish();
    }
}
