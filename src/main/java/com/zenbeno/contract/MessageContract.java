/*
 * Pages through system or notice messages and routes a tapped row to the screen its type points
 * to. The presenter asks the model for the page after lastId, observes the returned repository
 * under its tag, and on update appends the rows to the adapter the view supplied and advances
 * lastId. It then unregisters and drops the repository so the next getMessage can start a request.
 * A tap marks the row read locally and on the server, then opens the row's url or fetches the
 * related record through query and hands it to a view navigation method. onCreate must run before
 * any other call because it fetches the adapter.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.CouponModel;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.model.RedeemModel;
import com.zenbeno.model.WithdrawModel;
import com.zenbeno.model.bean.CouponBean;
import com.zenbeno.model.bean.CouponPackgeBean;
import com.zenbeno.model.bean.MessageBean;
import com.zenbeno.model.bean.RedeemProcessBean;
import com.zenbeno.model.bean.WithdrawProcessBean;

import java.util.List;

/**
 * Presenter and view contract for the paged system / notice message list and the screens its
 * rows open.
 */
public class MessageContract {

    public interface View extends Contracts.IReloginView {
        /**
         * Called once by onCreate; the returned adapter is the list the presenter appends pages to
         * and reads tapped rows from.
         */
        CommonAdapter<MessageBean.MessageItem> setListAdapter();

        /**
         * Receives only the page just loaded, not every row shown.
         */
        void showListData(List<MessageBean.MessageItem> list);

        void showNoData();

        void showLoading();

        void showReload();

        /**
         * Chosen for any row with a non-empty url, whatever its type.
         */
        void navToWeb(MessageBean.MessageItem item);

        void navToRateActivity();

        void navToCouponActivity(CouponBean couponBean);

        void navToWithdrawProcessActivity(WithdrawProcessBean bean);

        void navToMoneyDetailActivity();

        /**
         * tid is the row's attr, the package id the detail was fetched with.
         */
        void navToCouponPackgeActivity(String tid, CouponPackgeBean couponPackgeBean);

        void navToRedeemProcessActivity(RedeemProcessBean bean);
    }

    /**
     * Observers are registered under a tag per list kind, so a system list and a notice list
     * open side by side clear only their own registrations.
     */
    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * Picks system or notice messages in the model call and, as text, forms the tag.
         */
        private final boolean isSystem;
        private final String TAG;
        private CommonAdapter<MessageBean.MessageItem> mAdapter;
        /**
         * Non-null only while a page request is pending; getMessage uses it as the in-flight
         * guard.
         */
        private Repository<Result<MessageBean>> repoMessage;
        /**
         * Paging cursor: 0 asks for the first page; afterwards it holds the id of the last loaded
         * message.
         */
        private long lastId = 0;

        public Present(boolean isSystem) {
            this.isSystem = isSystem;
            // Gives "true" for the system list and "false" for the notice list.
            this.TAG = String.valueOf(isSystem);
        }

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // Must come before getMessage, because updateMessage appends to this adapter.
            mAdapter = mView.setListAdapter();
            getMessage();
        }

        /**
         * Loads the page after lastId; repeat calls are ignored while a request is in flight.
         */
        public void getMessage() {
            if (repoMessage == null) {
                // Only the first page shows the full loading state; later pages load under the
                // rows already shown.
                if (lastId == 0) {
                    mView.showLoading();
                }
                // Passes 0 for the first page; after a page whose last row has id "57", the next
                // call passes 57.
                repoMessage = MsgCenterModel.getInstance().getMessage(lastId, isSystem);
                addObservable(TAG, repoMessage, new Updatable() {
                    @Override
                    public void update() {
                        updateMessage();
                    }
                });
            }
        }

        private void updateMessage() {
            repoMessage
                    .get()
                    .ifSucceededSendTo(new Receiver<MessageBean>() {
                        @Override
                        public void accept(@NonNull MessageBean value) {
                            List<MessageBean.MessageItem> list = value.getMessageList();
                            // An empty first page shows no-data; an empty later page only says
                            // there is no more, and the loaded rows stay.
                            if (list == null || list.size() == 0) {
                                if (lastId == 0) {
                                    mView.showNoData();
                                } else {
                                    mView.showToast("没有更多数据了");
                                }
                            } else {
                                // The last row's id must parse as a long, or a
                                // NumberFormatException is thrown here.
                                lastId = Long.parseLong(list.get(list.size() - 1).getId());
                                // The adapter gets the rows appended, while showListData is handed
                                // just this page.
                                mAdapter.addData(list);
                                mView.showListData(list);
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            // A failed later page keeps the loaded rows and only reports the error
                            // through the base receiver.
                            if (lastId == 0) {
                                mView.showReload();
                            }
                        }
                    });
            // Unregistering and clearing the field after every update, success or failure, lets
            // getMessage fetch again; without it every later call would be ignored.
            removeObservable(TAG, repoMessage);
            repoMessage = null;
        }

        /**
         * Marks the row read, then opens what its type points to: the attr field carries the
         * related record id. A row with a url opens it in the web page.
         */
        public void clickListItem(int position) {
            MessageBean.MessageItem item = mAdapter.getItem(position);
            // The server is told only once, so tapping an already read row sends no request.
            if (item.getRead() != 1) {
                readMessage(item.getId());
                // Marked before the server answers, so the row shows as read even if the report
                // fails.
                item.setRead(1);
                mAdapter.notifyDataSetChanged();
            }

            String type = item.getType();
            final String attr = item.getAttr();
            // A url wins over the type, so such rows never reach the type branches.
            if (!TextUtils.isEmpty(item.getUrl())) {
                mView.navToWeb(item);
            } else if (MessageBean.TYPE_WITHDRAW.equals(type)) {
                // A withdraw row without attr falls back to the money detail screen.
                if (TextUtils.isEmpty(attr)) {
                    mView.navToMoneyDetailActivity();
                } else {
                    // Here and for coupon packages attr must parse as a long; coupon and redeem
                    // rows pass it as text.
                    query(WithdrawModel.getInstance().getWithdrawInfo(Long.parseLong(attr)),
                            new Receiver<WithdrawProcessBean>() {
                                @Override
                                public void accept(@NonNull WithdrawProcessBean value) {
                                    mView.navToWithdrawProcessActivity(value);
                                }
                            });
                }
            } else if (MessageBean.TYPE_CREDITOR.equals(type)) {
                mView.navToMoneyDetailActivity();
            } else if (MessageBean.TYPE_LIFT.equals(type)) {
                mView.navToRateActivity();
            } else if (MessageBean.TYPE_COUPON.equals(type) && !TextUtils.isEmpty(attr)) {
                query(CouponModel.getInstance().getCouponDetail(attr), new Receiver<CouponBean>() {
                    @Override
                    public void accept(@NonNull CouponBean value) {
                        mView.navToCouponActivity(value);
                    }
                });
            } else if (MessageBean.TYPE_COUPON_PACKAGE.equals(type) && !TextUtils.isEmpty(attr)) {
                query(CouponModel.getInstance().getCouponPackge(Long.parseLong(attr)),
                        new Receiver<CouponPackgeBean>() {
                            @Override
                            public void accept(@NonNull CouponPackgeBean value) {
                                // attr is final so this callback can pass it on as the package id.
                                mView.navToCouponPackgeActivity(attr, value);
                            }
                        });
            } else if ((MessageBean.TYPE_REDEEM_APPLY_SUCCEED.equals(type)
                    || MessageBean.TYPE_REDEEM_SUCCEED.equals(type)) && !TextUtils.isEmpty(attr)) {
                query(RedeemModel.getInstance().getRedeemProcess(attr), new Receiver<RedeemProcessBean>() {
                    @Override
                    public void accept(@NonNull RedeemProcessBean value) {
                        mView.navToRedeemProcessActivity(value);
                    }
                });
            }
        }

        /**
         * Reports the read state; the row is already marked read locally, so only errors show.
         */
        private void readMessage(String msgId) {
            // Success is ignored; only a failure reaches eReceiver, and the observer is removed
            // after its first update.
            final Repository<Result<Object>> repoRead = MsgCenterModel.getInstance().readMessage(msgId);
            addObservable(TAG, repoRead, new Updatable() {
                @Override
                public void update() {
                    repoRead.get().ifFailedSendTo(eReceiver);
                    removeObservable(TAG, repoRead);
                }
            });
        }

        /**
         * Fetches one detail record under a progress dialog and hands it to the receiver once.
         */
        private <T> void query(final Repository<Result<T>> repo, final Receiver<T> receiver) {
            // The dialog is hidden on the first update whatever the outcome.
            mView.showProgress("查询中", true);
            addObservable(TAG, repo, new Updatable() {
                @Override
                public void update() {
                    mView.hideProgress();
                    repo.get().ifSucceededSendTo(receiver).ifFailedSendTo(eReceiver);
                    // Unlike getMessage there is no in-flight guard: each call registers its own
                    // observer.
                    removeObservable(TAG, repo);
                }
            });
        }

        @Override
        public void onDestroy() {
            // Registrations are cleared before the view is dropped, since every update callback
            // here calls into mView.
            clearObservables(TAG);
            mView = null;
        }
    }
}
