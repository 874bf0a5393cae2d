/*
 * Handles a payment-account setup flow: SinaStatusPresent reads the owner's status and tells the
 * view which step comes next, and nameAuthPresent validates a real name and ID number before
 * sending them for real-name verification. The status check keeps its repository non-null while
 * pending, so repeat calls are ignored until updateSinaStatus clears it. The status flags are
 * tested in a fixed order and the first matching step wins.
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
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.SinaCheckStandModel;
import com.zenbeno.model.bean.OwnerStatusBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinaAuthContract {
    public static class SinaStatusPresent extends Contracts.AgeraPresent<SinaStatusView> {
        private Repository<Result<OwnerStatusBean>> repoOwnerStatus;
        /**
         * Repeat calls while a lookup is pending are ignored and do not show the progress dialog
         * again.
         */
        public void initSinaStatus(){
            if(repoOwnerStatus == null){
                mView.showProgress("查询中",true);
                repoOwnerStatus = OwnerModel.getInstance().getOwnerStatus();
                addObservable(repoOwnerStatus, new Updatable() {
                    @Override
                    public void update() {
                        updateSinaStatus();
                    }
                });
            }
        }
        private void updateSinaStatus() {
            mView.hideProgress();
            repoOwnerStatus.get().ifSucceededSendTo(new Receiver<OwnerStatusBean>() {
                @Override
                public void accept(@NonNull OwnerStatusBean value) {
                    // Tested in order: realname 1, sinaPayPwd 1, sinaEntrust 0 reaches
                    // needSignDeal; all three 1 reaches signDealFinish; a combination no branch
                    // matches, such as realname 2, sinaPayPwd 0, sinaEntrust 0, calls nothing on
                    // the view.
                    if(value.getRealname() == 0){   //未通过实名认证
                        mView.needNameAuth();
                    } else if(value.getRealname() == 1 && value.getSinaPayPwd() == 0){  //通过实名认证未设置置密码
                        mView.needPassword();
                    } else if(value.getSinaPayPwd() == 1 && value.getSinaEntrust() == 0){   //设置密码后未签约
                        mView.needSignDeal();
                    } else if(value.getSinaEntrust() == 1){ //已签约
                        mView.signDealFinish();
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoOwnerStatus);
            repoOwnerStatus = null;
        }
    }
    public static class nameAuthPresent extends Contracts.AgeraPresent<nameAuthView>{
        /**
         * Used with Matcher.matches, so the whole ID string must match, not just a part of it.
         */
        private static final String ID_CARD_AUTH = "(^([0-9]{15})|([0-9]{18}) |([0-9]{17}([0-9]|X|x)$))";
        //repo nameAuth
        private Repository<Result<Object>> repoNameAuth;

        public void nameAuth(String realName,String idCard){
            // Checks run in order name empty, ID empty, ID format; only the first failure is
            // toasted, and no request is sent unless all pass.
            if(TextUtils.isEmpty(realName)){
                mView.showToast(R.string.authen_name_empty);
            } else if(TextUtils.isEmpty(idCard)){
                mView.showToast(R.string.authen_id_empty);
            } else {
                final Pattern p = Pattern.compile(ID_CARD_AUTH);
                final Matcher m = p.matcher(idCard);
                if(!m.matches()){
                    mView.showToast(R.string.id_error);
                } else {
                    repoNameAuth = SinaCheckStandModel.getInstance().nameAuth(realName,idCard);
                    addObservable(repoNameAuth, new Updatable() {
                        @Override
                        public void update() {
                            updateNameAuth();
                        }
                    });
                    // The progress dialog is shown after the observer is registered;
                    // updateNameAuth hides it whatever the result.
                    mView.showProgress("实名认证中",false);
                }
            }
        }

        private void updateNameAuth() {
            mView.hideProgress();
            repoNameAuth.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    mView.authSucceed();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // The field is not nulled here, but nameAuth never checks it, so each valid submission
            // starts a new request.
            removeObservable(repoNameAuth);
        }
    }


    public interface SinaStatusView extends Contracts.IReloginView {
        void needNameAuth();
        void needPassword();
        void needSignDeal();
        void signDealFinish();
    }

    public interface nameAuthView extends Contracts.IReloginView {
        void authSucceed();
    }
}
