/*
 * Sends one request to use a coupon package against an investment target and reports success to
 * the view. repoUseCouponPackage also serves as a pending flag. It is non-null only between
 * userCouponPackage and the matching update, so repeated calls while a request is pending do
 * nothing.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.CouponModel;

public class CouponPackageContract {

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<Object>> repoUseCouponPackage;

        public void userCouponPackage(final String id, final String
                investTarget) {
            // A second call before the update arrives is dropped, even when it carries a different
            // id or investTarget.
            if (repoUseCouponPackage == null) {
                mView.showProgress("使用中", false);
                repoUseCouponPackage = CouponModel.getInstance().userCouponPackage(id, investTarget);
                addObservable(repoUseCouponPackage, new Updatable() {
                    @Override
                    public void update() {
                        updateCouponPackage();
                    }
                });
            }
        }

        private void updateCouponPackage() {
            // Progress is hidden before the result is read so it closes on success and on failure.
            mView.hideProgress();
            repoUseCouponPackage.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.useSucceed();
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoUseCouponPackage);
            // Clearing the field lets the next userCouponPackage call start a fresh request.
            repoUseCouponPackage = null;
        }


    }

    public interface View extends Contracts.IReloginView {
        void popCouponConfirmDialog(String id);

        void useSucceed();
    }

}
