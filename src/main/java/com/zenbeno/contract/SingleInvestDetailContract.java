package com.zenbeno.contract;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.SingleInvestDetailModel;
import com.zenbeno.model.bean.SingleInvestDetailBean;

public class SingleInvestDetailContract {
    public interface View extends Contracts.IReloginView {
        void showNodata();

        void refreshUi(SingleInvestDetailBean detail);
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        Repository<Result<SingleInvestDetailBean>> repoSingleInvestDetail;

        /**
         * 根据购买记录获得单笔投资详情
         */
        public void getSingeInvestDetail(String buyId) {
            repoSingleInvestDetail = SingleInvestDetailModel.getInstance().getSingleInvestDetail(
                    buyId);
            addObservable(repoSingleInvestDetail, new Updatable() {
                @Override
                public void update() {
                    updateInvestSummary();
                }
            });
        }

        private void updateInvestSummary() {
            repoSingleInvestDetail.get()
                    .ifSucceededSendTo(new Receiver<SingleInvestDetailBean>() {
                        @Override
                        public void accept(SingleInvestDetailBean bean) {
                            mView.refreshUi(bean);
                        }
                    }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showNodata();
                }
            });

            removeObservable(repoSingleInvestDetail);
        }

    }

}
