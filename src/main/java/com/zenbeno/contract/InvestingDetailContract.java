/*
 * Loads the detail rows of one investment, identified by buyId, in pages of 20, using the last
 * row's rid as a cursor. getSingleInvestRecordDetail issues at most one request at a time. Its
 * result is appended to the view's adapter, the cursor moves on, and the repository is cleared so
 * the next call continues from there.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.InvestRecordModel;
import com.zenbeno.model.bean.InvestRecordSubBean;

import java.util.List;

public class InvestingDetailContract {
    public interface View extends Contracts.IReloginView {
        void showContent();

        void showNodata();

        CommonAdapter<InvestRecordSubBean> setListAdapter();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        Repository<Result<List<InvestRecordSubBean>>> repoInvestingDetail;
        private CommonAdapter<InvestRecordSubBean> mAdapter;
        /**
         * Paging cursor sent with each request; "0" means nothing has been loaded yet, which is
         * how the handlers tell a first page from later ones.
         */
        private String lastId = "0";

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            mAdapter = mView.setListAdapter();
        }

        public void getSingleInvestRecordDetail(String buyId) {
            // Calls are ignored while a request is pending; the field is nulled only after the
            // result is handled.
            if (repoInvestingDetail == null) {
                repoInvestingDetail = InvestRecordModel.getInstance().getSingleInvestRecordDetail(buyId, lastId, "20");
                Updatable update = new Updatable() {
                    @Override
                    public void update() {
                        updateInvestBytime();
                    }
                };
                addObservable(repoInvestingDetail, update);
            }
        }

        private synchronized void updateInvestBytime() {
            repoInvestingDetail.get().ifSucceededSendTo(new Receiver<List<InvestRecordSubBean>>() {
                @Override
                public void accept(@NonNull List<InvestRecordSubBean> list) {
                    int size = list.size();
                    if (size > 0) {
                        // The rid of the final row becomes the cursor, so after a page whose last
                        // row has rid 57 the next request starts after 57.
                        lastId = list.get(size - 1).getRid();
                        mAdapter.addData(list);
                        mView.showContent();
                    } else if (size == 0 && !"0".equals(lastId)) {
                        mView.showToast("没有更多数据了");
                    } else if (size == 0 && "0".equals(lastId)) {
                        mView.showNodata();
                    }
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    // With no rows loaded yet, a failure shows the no-data state; after that it
                    // only shows a toast and keeps the loaded rows on screen.
                    if ("0".equals(lastId)) {
                        mView.showNodata();
                    } else {
                        mView.showToast("加载数据失败！");
                    }
                }
            });
            // Nulling the field after removing the observer re-arms getSingleInvestRecordDetail.
            removeObservable(repoInvestingDetail);
            repoInvestingDetail = null;
        }
    }
}
