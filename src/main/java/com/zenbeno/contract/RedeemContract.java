/*
 * Presenter contract for the redeem screen, run in three steps. The first loads owner data to show
 * the maximum redeemable amount. The second checks a requested amount against the redeem limits.
 * The third submits the redemption with the user's password. Each step keeps its repository in a
 * field, registers an Updatable through addObservable, and reads that field's Result in an update
 * method that forwards successes to the View. The limit check and the redemption both show a
 * non-cancelable progress dialog that their update methods hide.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.RedeemModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.RedeemLimitBean;

/**
 * <pre>
 * description:赎回逻辑处理
 *
 * </pre>
 */
public class RedeemContract {
    public interface View extends Contracts.IReloginView {
        void showMaxRedeemMoney(OwnerDataBean dataBean);

        void checkRedeemLimitResult(RedeemLimitBean limit);

        void showRedeemSuccessDialog();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOnwerData;
        private Repository<Result<RedeemLimitBean>> repoRedeemCheck;
        Repository<Result<Object>> repoRedeem;

        public void getOwnerData() {
            // No null guard here, so every call replaces the field and adds one more observer.
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        private void updateOwnerData() {
            repoOnwerData.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean ownerData) {
                    mView.showMaxRedeemMoney(ownerData);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

        public void checkRedeemLimit(String redeemMoney) {
            repoRedeemCheck = RedeemModel.getInstance().checkRedeemLimit(redeemMoney);
            addObservable(repoRedeemCheck, new Updatable() {
                @Override
                public void update() {
                    updateCheckRedeemLimit();
                }
            });
            // The dialog is shown after the observer is registered. updateCheckRedeemLimit hides
            // it before looking at the result, so it closes whether the check succeeds or fails.
            mView.showProgress("检查中", false);
        }

        private void updateCheckRedeemLimit() {
            mView.hideProgress();
            repoRedeemCheck.get().ifSucceededSendTo(new Receiver<RedeemLimitBean>() {
                @Override
                public void accept(@NonNull RedeemLimitBean limitBean) {
                    mView.checkRedeemLimitResult(limitBean);
                }
            }).ifFailedSendTo(eReceiver);
            // The observer is removed after its first result, so each check reports only once. A
            // new check registers a fresh one.
            removeObservable(repoRedeemCheck);
        }

        public void redeemMoney(String redeemMoney, String password) {
            mView.showProgress("赎回中", false);
            repoRedeem = RedeemModel.getInstance().redeemMoney(redeemMoney, password);
            addObservable(repoRedeem, new Updatable() {
                @Override
                public void update() {
                    updateRedeemStatus();
                }
            });
        }

        /**
         * Progress is hidden first, so the dialog closes on failure as well as success.
         */
        private void updateRedeemStatus() {
            mView.hideProgress();
            repoRedeem.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    // The redemption changes the owner's balance, so the cached owner data is
                    // cleared before the success dialog. A later getOwnerData call then does not
                    // get the old figures.
                    OwnerModel.getInstance().clearOwnerDataCache();
                    mView.showRedeemSuccessDialog();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }
    }
}
