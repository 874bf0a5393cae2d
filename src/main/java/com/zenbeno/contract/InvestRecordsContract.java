/*
 * Loads investment records page by page into a CommonAdapter that the view supplies in onCreate.
 * getInvestRecords starts one request for the current page of 20 rows. The result is appended, the
 * page counter advances, and the repository is dropped so the next call asks for the following
 * page.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.InvestRecordModel;
import com.zenbeno.model.bean.InvestRecordBean;

import java.util.List;

public class InvestRecordsContract {
    public interface View extends Contracts.IReloginView {

        void showContent();

        void showNodata();


        CommonAdapter<InvestRecordBean> setListAdapter();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private final String mType;
        private CommonAdapter<InvestRecordBean> mAdapter;
        Repository<Result<List<InvestRecordBean>>> repoInvestRecordSummary;
        /**
         * One-based number of the next page to request; it grows only after a non-empty page.
         */
        private int pageNo = 1;
        private int count = 20;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            mAdapter = mView.setListAdapter();
        }

        public Present(String type) {
            mType = type;
        }

        public void getInvestRecords() {
            // A call made while a request is pending is ignored, because the repository is cleared
            // only after its result is handled.
            if (repoInvestRecordSummary == null) {
                repoInvestRecordSummary = InvestRecordModel.getInstance().getInvestRecords(mType, String.valueOf(pageNo), count);
                addObservable(repoInvestRecordSummary, new Updatable() {
                    @Override
                    public void update() {
                        updateInvestRecords();
                    }
                });
            }
        }

        private void updateInvestRecords() {
            repoInvestRecordSummary.get().ifSucceededSendTo(new Receiver<List<InvestRecordBean>>() {
                @Override
                public void accept(@NonNull List<InvestRecordBean> list) {
                    int size = list.size();
                    // For example, a page 1 result of 20 rows sets pageNo to 2; an empty page 1
                    // shows the no-data view, while an empty later page only shows a toast.
                    if (size > 0) {
                        pageNo++;
                        mAdapter.addData(list);
                        mView.showContent();
                    } else if (size == 0 && pageNo == 1) {
                        mView.showNodata();
                    } else if (size == 0 && pageNo != 1) {
                        mView.showToast("没有更多数据了");
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    // Once content exists, a failure leaves the list as it is; only a failed first
                    // page shows the no-data state.
                    if (pageNo == 1) {
                        mView.showNodata();
                    }
                }
            });
            // Clearing the field re-arms getInvestRecords for the next page.
            removeObservable(repoInvestRecordSummary);
            repoInvestRecordSummary = null;
        }
    }
}
