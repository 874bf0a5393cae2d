/*
 * Presenter contract for the recharge screen: Present loads the owner's account data and queries
 * the status of a recharge order, then hands each result to the View. For each request, the
 * repository goes into a field and an Updatable is registered through addObservable. The
 * Updatable's update() reads that field's current Result, so the field must point at the
 * repository that is being observed. Successes go to a View method, and failures go to an error
 * receiver or a toast.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.SinaCheckStandModel;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.SinaInvestStatusBean;

/**
 * <pre>
 * description: 充值页面
 * </pre>
 */

public class RechargeContract {
    public interface View extends Contracts.IReloginView {

        void refreshUi(OwnerDataBean dataBean);
        void showRechargeResult(SinaInvestStatusBean dataBean);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerDataBean>> repoOnwerData;
        private Repository<Result<SinaInvestStatusBean>> repoInvestStatus;
        /**
         * Handed to every queryRechargeStatus call, so all status queries from this presenter
         * share this one instance.
         */
        private Ageras.CtrlObservable cobs = new Ageras.CtrlObservable();

        public void getOwnerData() {
            // Only the first call registers an observer. Later calls just replace the field, and
            // the first observer then reads whatever repository the field holds at that moment.
            if (repoOnwerData == null) {
                repoOnwerData = OwnerModel.getInstance().getOwnerData();
                addObservable(repoOnwerData, new Updatable() {
                    @Override
                    public void update() {
                        updateOwnerData();
                    }
                });
            } else {
                repoOnwerData = OwnerModel.getInstance().getOwnerData();
            }
        }

        private void updateOwnerData() {
            // ifSucceededSendTo returns the same Result, so the failure branch can be chained onto
            // it. Only one of the two receivers runs.
            repoOnwerData.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    mView.refreshUi(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }




        /**
         * Each call builds a new status repository and adds another observer. The field keeps only
         * the latest repository, and updateRechargeResult reads from it.
         */
        public void checkRechargeResult(String order_no){

            repoInvestStatus = SinaCheckStandModel.getInstance().queryRechargeStatus(order_no, cobs);
            addObservable(repoInvestStatus, new Updatable() {
                @Override
                public void update() {
                    updateRechargeResult();
                }
            });
        }
        private void updateRechargeResult(){
            // Both branches hide the progress indicator. Success passes the status bean to the
            // View, while any failure ends in the same fixed toast through dealNoSucceed.
            repoInvestStatus.get().ifSucceededSendTo(new Receiver<SinaInvestStatusBean>() {
                @Override
                public void accept(@NonNull SinaInvestStatusBean value) {
                    mView.hideProgress();
                    mView.showRechargeResult(value);
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {
                    dealNoSucceed();
                }
            });
        }

        private void dealNoSucceed(){
            mView.hideProgress();
            mView.showToast("查询失败");
        }
    }
}
