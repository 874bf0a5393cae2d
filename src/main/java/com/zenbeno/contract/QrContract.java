/*
 * Presenter that loads the current owner's data and hands it to the view to show as a QR code. It
 * does so only when a user id is stored.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerDataBean;

public class QrContract {

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoUserInfo;

        public void getUserInfoFromServer() {
            String idStr = AlaApplication.getInstance().getUserId_2();
            // An id that is null, empty or "0" starts no request and shows no progress.
            if (idStr != null && !"".equals(idStr) && !"0".equals(idStr)) {
                mView.showProgress("加载中...", false);
                repoUserInfo = OwnerModel.getInstance().getOwnerData();
                addObservable(repoUserInfo, new Updatable() {
                    @Override
                    public void update() {
                        updateUserInfo();
                    }
                });
            }
        }

        private void updateUserInfo() {
            repoUserInfo.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean data) {
                    mView.showQrCode(data);
                    // Progress is hidden here only on success; a failure is handed to
                    // AlaExpctionReceiver.
                    mView.hideProgress();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Removed after the first result, so each call to getUserInfoFromServer leads to at
            // most one view update.
            removeObservable(repoUserInfo);
        }
    }

    /**
     * View that renders the QR code from the owner data.
     */
    public interface View extends Contracts.IView {
        void showQrCode(OwnerDataBean data);
    }
}
