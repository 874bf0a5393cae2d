/*
 * Two presenters over the owner model. UserPresent asks for data about several users at once,
 * passing parallel arrays of users and balances, and hands the resulting list to the view. Its
 * observables are grouped under a tag given at construction so they can be removed as a group.
 * Present loads the single owner's data and refreshes the view with it.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerDataBean;

import java.util.List;

public class OwnerDataContract {

    public interface UserView extends Contracts.IReloginView {
        void refreshUi(List<OwnerDataBean> ownerDataBeanList);
    }

    public static class UserPresent extends Contracts.AgeraPresent<UserView> {
        private Repository<Result<List<OwnerDataBean>>> repoOnwerData;
        /**
         * Group key passed to every addObservable, removeObservable and clearObservables call in
         * this presenter.
         */
        private final String TAG;

        public UserPresent(String tag) {
            TAG = tag;
        }

        public void getUserData(String[] users, Long[] balances) {
            // A second call while a request is pending is ignored; the arrays from that call are
            // not queued.
            if (repoOnwerData == null) {
                repoOnwerData = OwnerModel.getInstance().getUserData(users, balances);
                addObservable(TAG, repoOnwerData, new Updatable() {
                    @Override
                    public void update() {
                        Log.d("UserPresent", "update");
                        updateUserData();
                    }
                });
            }
        }

        private void updateUserData() {
            repoOnwerData
                    .get()
                    .ifSucceededSendTo(new Receiver<List<OwnerDataBean>>() {
                        @Override
                        public void accept(@NonNull List<OwnerDataBean> ownerDataBeenList) {
                            mView.refreshUi(ownerDataBeenList);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(TAG, repoOnwerData);
            // Cleared after the result so the next getUserData starts a new request.
            repoOnwerData = null;
            Log.d("UserPresent", "removeUpdate");
        }

        /**
         * Replaces the base teardown without calling super: only the observables under TAG are
         * cleared, then the view reference is dropped.
         */
        @Override
        public void onDestroy() {
            Log.d("UserPresent", "onDestory");
            clearObservables(TAG);
            mView = null;
        }

    }

    public interface View extends Contracts.IReloginView {
        void refreshUi(OwnerDataBean ownerDataBean);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOnwerData;


        public void getOwnerData() {
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        private void updateOwnerData() {
            // Success refreshes the view; failures go through the shared exception receiver built
            // around the view.
            repoOnwerData
                    .get()
                    .ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                        @Override
                        public void accept(@NonNull OwnerDataBean ownerDataBean) {
                            mView.refreshUi(ownerDataBean);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

    }

}
