/*
 * Shows the user's onion balance and exchanges an amount of it. initOnionData fetches owner data,
 * and updateOnionData hands its balance, parsed as a double, to the view. exchangeOnion allows one
 * exchange in flight at a time. On success, updateExchangeOnion clears the owner-data cache and
 * reports the requested amount back to the view.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.WithdrawModel;
import com.zenbeno.model.bean.OwnerDataBean;

public class WithdrawOnionContract {

    public interface View extends Contracts.IReloginView {
        void showOnion(double onion);

        void exchangeOninoSucceed(double amount);
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<OwnerDataBean>> repoOwner;
        private Repository<Result<Object>> repoWithdrawOnion;

        public void initOnionData() {
            repoOwner = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOwner, new Updatable() {
                @Override
                public void update() {
                    updateOnionData();
                }
            });
        }

        private void updateOnionData() {
            repoOwner.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    showOnion(value);
                }
            }).ifFailedSendTo(eReceiver);
        }

        public void exchangeOnion(final String onion, String password) {
            // A non-null repoWithdrawOnion marks an exchange in flight, so repeat calls are
            // dropped until updateExchangeOnion clears it.
            if (repoWithdrawOnion == null) {
                mView.showProgress("兑换中", false);
                repoWithdrawOnion = WithdrawModel.getInstance().withdrawOnion(onion, password);
                addObservable(repoWithdrawOnion, new Updatable() {
                    @Override
                    public void update() {
                        updateExchangeOnion(onion);
                    }
                });
            }
        }

        private void updateExchangeOnion(final String onion) {
            mView.hideProgress();
            repoWithdrawOnion.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    // Cached owner data is dropped after a successful exchange, because it was
                    // read before the balance changed.
                    OwnerModel.getInstance().clearOwnerDataCache();
                    // The amount reported is the string the caller passed in, not a value from the
                    // response. Text that is not a number makes parseDouble throw
                    // NumberFormatException here.
                    mView.exchangeOninoSucceed(Double.parseDouble(onion));
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoWithdrawOnion);
            repoWithdrawOnion = null;
        }

        public void showOnion(OwnerDataBean value) {
            // The balance arrives as a string. parseDouble throws NumberFormatException for
            // non-numeric text and NullPointerException for null.
            double onion = Double.parseDouble(value.getAmountOnion());
            mView.showOnion(onion);
        }
    }
}
