/*
 * Loads data for an owner security screen: getOwnerData starts two independent requests, one whose
 * result refreshes the view and one whose result is only cached in the presenter for
 * getOwnerStatus to return. The results can arrive in either order; each update method reads its
 * own repository field and then removes that observable. getOwnerStatus returns null until a
 * status request has succeeded, and a failed status request leaves the earlier value in place.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.OwnerStatusBean;

public class SecurityAuthenContract {
    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOnwerData;
        private Repository<Result<OwnerStatusBean>> repoOwnerStatus;
        /**
         * Written only by a successful status result; callers of getOwnerStatus must handle null
         * before that.
         */
        private OwnerStatusBean mOwnerStatusBean;

        public OwnerStatusBean getOwnerStatus(){
            return mOwnerStatusBean;
        }

        /**
         * Each call builds fresh repositories and overwrites both fields, and the update methods
         * read the fields, so they see whichever repositories were started last.
         */
        public void getOwnerData(){
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });

            repoOwnerStatus = OwnerModel.getInstance().getOwnerStatus();
            addObservable(repoOwnerStatus, new Updatable() {
                @Override
                public void update() {
                    updateOwnerStatus();
                }
            });
        }

        private void updateOwnerData() {
            repoOnwerData.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    mView.refreshUi(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoOnwerData);
        }

        private void updateOwnerStatus() {
            repoOwnerStatus.get().ifSucceededSendTo(new Receiver<OwnerStatusBean>() {
                @Override
                public void accept(@NonNull OwnerStatusBean value) {
                    mOwnerStatusBean = value;
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {

                }
            });
            removeObservable(repoOwnerStatus);
        }
    }

    public interface View extends Contracts.IReloginView {
        void refreshUi(OwnerDataBean ownerDataBean);
    }
}
