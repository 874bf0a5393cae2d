/*
 * Presenters for two record lists. Huo2DingPresent loads a single list and shows either its rows
 * or a reload prompt. Present pages through over records twenty at a time into the adapter the
 * view supplies, using the buyId of the last row received as the cursor for the next page. In
 * both, the repository field doubles as an in-flight guard: it is set when a request starts and
 * cleared after its result is handled, so overlapping calls are dropped.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.OverRecordModel;
import com.zenbeno.model.bean.Huo2DingRecordBean;
import com.zenbeno.model.bean.OverRecordBean;

import java.util.List;

public class OverRecordsContract {

    public interface Huo2DingView extends Contracts.IReloginView {
        void showListData(List<Huo2DingRecordBean> data);

        void showLoading();

        void showReload();

    }

    public static class Huo2DingPresent extends Contracts.AgeraPresent<Huo2DingView> {
        private Repository<Result<List<Huo2DingRecordBean>>> repoHuo2DingRecord;

        public void getHuo2DingRecord() {
            // While a request is pending the call does nothing, so repeated calls do not stack
            // requests or loading indicators.
            if (repoHuo2DingRecord == null) {
                mView.showLoading();
                repoHuo2DingRecord = OverRecordModel.getInstance().getHuo2DingRecord();
                addObservable(repoHuo2DingRecord, new Updatable() {
                    @Override
                    public void update() {
                        updateHuo2DingRecord();
                    }
                });
            }
        }

        private void updateHuo2DingRecord() {
            repoHuo2DingRecord
                    .get()
                    .ifSucceededSendTo(new Receiver<List<Huo2DingRecordBean>>() {
                        @Override
                        public void accept(@NonNull List<Huo2DingRecordBean> huo2DingRecordBeen) {
                            mView.showListData(huo2DingRecordBeen);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        // After the base error handling the view is told to offer a reload;
                        // calling getHuo2DingRecord again then starts a new request because the
                        // field has been cleared.
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showReload();
                        }
                    });
            removeObservable(repoHuo2DingRecord);
            // Clearing the field lets the next getHuo2DingRecord call start a fresh request.
            repoHuo2DingRecord = null;
        }
    }

    public interface View extends Contracts.IReloginView {
        CommonAdapter<OverRecordBean> setListAdapter();

        void showContent();

        void showNodata();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private CommonAdapter<OverRecordBean> mAdapter;
        /**
         * Paging cursor. "0" marks that no page has loaded yet, and it is also what distinguishes
         * an empty first page from the end of the list.
         */
        private String lastId = "0";

        Repository<Result<List<OverRecordBean>>> repoOverRecords;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The adapter is obtained once from the view, and rows are appended to it page by
            // page. getUserOverRecords needs onCreate to have run first, or mAdapter is null.
            mAdapter = mView.setListAdapter();

        }

        public Present() {
        }

        public void getUserOverRecords() {
            // Requests 20 records after lastId. Repeat calls are ignored while a request is in
            // flight; the field is cleared when the result arrives.
            if (repoOverRecords != null) {
                return;
            }
            repoOverRecords = OverRecordModel.getInstance().queryUserOverRecords(lastId,"20");
            addObservable(repoOverRecords, new Updatable() {
                @Override
                public void update() {
                    updateUserOverRecords();
                }
            });
        }

        private void updateUserOverRecords() {
            repoOverRecords
                    .get()
                    .ifSucceededSendTo(new Receiver<List<OverRecordBean>>() {
                        @Override
                        public void accept(List<OverRecordBean> value) {
                            // Empty result: on the first page (lastId still "0") the view shows
                            // its no-data state; on later pages a toast says there is no more
                            // data.
                            if (value == null || value.size() <= 0) {
                                if ("0".equals(lastId)) {
                                    mView.showNodata();
                                } else {
                                    mView.showToast("没有更多数据了");
                                }
                            } else {
                                // Advances the cursor to the last row's buyId. For example, a page
                                // ending with buyId 57 makes the next request ask for records
                                // after 57.
                                lastId = value.get(value.size() - 1).getBuyId();
                                mAdapter.addData(value);
                                mView.showContent();
                            }

                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            // Failure uses the same branching as an empty result, keyed on whether
                            // any page has loaded yet.
                            if ("0".equals(lastId)) {
                                mView.showNodata();
                            } else {
                                mView.showToast("没有更多数据了");
                            }
                        }
                    });
            removeObservable(repoOverRecords);
            repoOverRecords = null;

        }

    }
}
