/*
 * Presenter contract that loads the redeem explanation text for a given type and shows it, or
 * shows an empty state on failure. One request can be pending at a time. The repository field is
 * non-null only while a load is in flight, and the update method clears it once the result is
 * handled.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.RedeemExplainModel;

/**
 * <pre>
 * description:赎回说明
 *
 * </pre>
 */
public class RedeemExplainContract {

    public interface View extends Contracts.IReloginView {
        void showLoading();
        void showRedeemExplain(String type);
        void showNodata();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<String>> repoRedeemExplain;

        public void getRedeemExplain(int type) {
            // While a load is pending, calls are ignored, even with a different type. The type
            // passed to the pending call is the one that gets shown.
            if (repoRedeemExplain == null) {
                mView.showLoading();
                repoRedeemExplain = RedeemExplainModel.getInstance().getRedeemExplain(type);
                addObservable(repoRedeemExplain, new Updatable() {
                    @Override
                    public void update() {
                        updateRedeemExplain();
                    }
                });
            }
        }

        private void updateRedeemExplain() {
            repoRedeemExplain.get().ifSucceededSendTo(new Receiver<String>() {
                @Override
                public void accept(@NonNull String redeemExplainBean) {
                    mView.showRedeemExplain(redeemExplainBean);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    // Keeps the base error handling and then also switches the View to its no-data
                    // state.
                    super.doError();
                    mView.showNodata();
                }
            });
            // Unregistering and nulling the field let the next getRedeemExplain call start a fresh
            // load.
            removeObservable(repoRedeemExplain);
            repoRedeemExplain = null;

        }

    }
}
