/*
 * Presenters and view interfaces for three coupon screens: a list, a check-then-use flow, and a
 * detail page. Each presenter gets an Agera repository from the CouponModel singleton and
 * registers an Updatable with addObservable. In that callback it reads the Result, sends success
 * to a view method and failure to eReceiver, then passes the repository to removeObservable.
 * CouponListPresent takes its adapter from the view in onCreate, so clickConponList depends on
 * onCreate having run. CouponPresent goes from checkCoupon on to useCoupon when the check result
 * carries an id of zero.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.CouponModel;
import com.zenbeno.model.bean.CheckCouponBean;
import com.zenbeno.model.bean.CouponBean;

import java.util.List;

public class CouponContract {



    /**
     * Loads the coupon list once on create and fills the view's adapter; item clicks are mapped
     * back to beans through the same adapter.
     */
    public static class CouponListPresent extends Contracts.AgeraPresent<ConponListView> {

        private Repository<Result<List<CouponBean>>> repoCouponList;
        private CommonAdapter<CouponBean> mAdapter;

        @Override
        public void onCreate(ConponListView view) {
            super.onCreate(view);
            // The adapter must exist before initCouponList starts, because updateCouponList writes
            // the loaded list into it.
            mAdapter = mView.setListAdapter();
            initCouponList();
        }

        public void clickConponList(int position) {
            // Resolves the clicked position through the adapter, so the bean matches the list last
            // handed to setData.
            CouponBean bean = mAdapter.getItem(position);
            mView.navToCouponActivity(bean);
        }


        private void initCouponList() {
            repoCouponList = CouponModel.getInstance().getCouponList();
            addObservable(repoCouponList, new Updatable() {
                @Override
                public void update() {
                    updateCouponList();
                }
            });
        }

        /**
         * An empty list only switches on the no-data state and leaves the adapter untouched. A
         * non-empty list switches that state off, replaces the adapter data and notifies it so the
         * rows redraw.
         */
        private void updateCouponList() {
            repoCouponList.get()
                    .ifSucceededSendTo(new Receiver<List<CouponBean>>() {
                        @Override
                        public void accept(@NonNull List<CouponBean> value) {
                            if (value.size() == 0) {
                                mView.setNoData(true);
                            } else {
                                mView.setNoData(false);
                                mAdapter.setData(value);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    })
                    .ifFailedSendTo(eReceiver);
            // Paired with the addObservable in initCouponList, which runs only from onCreate, so
            // no further list load is started by this presenter.
            removeObservable(repoCouponList);
        }

    }


    public interface ConponListView extends Contracts.IReloginView {
        void setNoData(boolean isNoData);

        void navToCouponActivity(CouponBean bean);

        CommonAdapter<CouponBean> setListAdapter();
    }

    public static class CouponPresent extends Contracts.AgeraPresent<CouponView> {

        private Repository<Result<CheckCouponBean>> repoCheckCoupon;
        private Repository<Result<Object>> repoUseCoupon;

        /**
         * The id is captured as final so the update callback can hand the same coupon id to
         * useCoupon once the check finishes.
         */
        public void checkCoupon(final String id) {
            mView.showProgress("检查中",true);
            repoCheckCoupon = CouponModel.getInstance().checkCoupon();
            addObservable(repoCheckCoupon, new Updatable() {
                @Override
                public void update() {
                    updateCheckCoupon(id);
                }
            });
        }
        private void updateCheckCoupon(final String id) {
            // Progress is hidden before the result is read, so it closes on both success and
            // failure.
            mView.hideProgress();
            repoCheckCoupon.get()
                    .ifSucceededSendTo(new Receiver<CheckCouponBean>() {
                        @Override
                        public void accept(@NonNull CheckCouponBean value) {
                            // Example: a check result whose getId() is 5 makes the view ask for
                            // confirmation; a result with id 0 skips the dialog and calls
                            // useCoupon with the original coupon id straight away.
                            if (value.getId()!=0){
                                mView.popCouponConfirmDialog();
                            }else {
                                useCoupon(id);
                            }
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoCheckCoupon);
        }
        /**
         * Public and also reached from updateCheckCoupon; each call fetches a new repository and
         * overwrites repoUseCoupon.
         */
        public void useCoupon(String id) {
            mView.showProgress("使用中",false);
            repoUseCoupon = CouponModel.getInstance().userCoupon(id);
            addObservable(repoUseCoupon, new Updatable() {
                @Override
                public void update() {
                    updateUseCoupon();
                }
            });
        }

        /**
         * Hides progress first so the indicator closes whichever way the request ends; success
         * only triggers the view's success dialog.
         */
        private void updateUseCoupon() {
            mView.hideProgress();
            repoUseCoupon.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.useSuccessDialog();
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoUseCoupon);
        }


    }

    public interface CouponView extends Contracts.IReloginView {
        void popCouponConfirmDialog();

        void useSuccessDialog();
    }


    public static class CouponDetailPresent extends Contracts.AgeraPresent<CouponDetailView> {

        private Repository<Result<CouponBean>> repoCoupon;

        /**
         * The model takes the id as a string, so the long is converted first; for example 42L
         * becomes "42".
         */
        public void initCoupon(long id) {
            mView.showProgress("查询中",true);
            repoCoupon = CouponModel.getInstance().getCouponDetail(String.valueOf(id));
            addObservable(repoCoupon, new Updatable() {
                @Override
                public void update() {
                    updateCoupon();
                }
            });
        }

        private void updateCoupon() {
            mView.hideProgress();
            repoCoupon.get()
                    .ifSucceededSendTo(new Receiver<CouponBean>() {
                        @Override
                        public void accept(@NonNull CouponBean value) {
                            mView.showCoupon(value);
                        }
                    })
                    .ifFailedSendTo(eReceiver);
            removeObservable(repoCoupon);
        }
    }

    public interface CouponDetailView extends Contracts.IReloginView {
        void showCoupon(CouponBean couponBean);
    }
}
