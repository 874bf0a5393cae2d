/*
 * Backs a screen that pages through fixed-term investment records and lets the user change one
 * setting on a record. Present takes its list adapter from the view in onCreate, so onCreate must
 * run before any load. Each loaded page shows its summary, appends its records to the adapter and
 * moves a buy-id cursor forward. Only one setting change runs at a time; the record's action value
 * is flipped locally once the server accepts it.
 */
package com.zenbeno.contract;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.UserFixedAccountModel;
import com.zenbeno.model.bean.UserFixedAccountBean;

public class UserFixedAccountContract {

    public interface View extends Contracts.IReloginView {
        CommonAdapter<UserFixedAccountBean.InvestRecord> setListAdapter();

        void showContent();

        void showFixedAccount(UserFixedAccountBean bean);

        void showNodata();
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<UserFixedAccountBean>> repoFixedAccount;

        private CommonAdapter<UserFixedAccountBean.InvestRecord> mAdapter;

        /**
         * Paging cursor: the buy id of the last record appended, where "0" means no page has
         * loaded yet. Only updateInvestSummary changes it and nothing resets it.
         */
        private String lastId = "0";

        public void onCreate(View view) {
            super.onCreate(view);
            mAdapter = mView.setListAdapter();
        }

        public void getUserFixedAccount(String productType, String productId) {
            // Each call builds a new repository from the current lastId, so the first call sends
            // "0" and later calls send the buy id of the last record already shown.
            repoFixedAccount = UserFixedAccountModel.getInstance().queryUserFixedAccount(
                    productType, productId, lastId, "20");

            addObservable(repoFixedAccount, new Updatable() {
                @Override
                public void update() {
                    updateInvestSummary();
                }
            });
        }

        private void updateInvestSummary() {
            repoFixedAccount.get().ifSucceededSendTo(new Receiver<UserFixedAccountBean>() {
                @Override
                public void accept(@android.support.annotation.NonNull UserFixedAccountBean accountBean) {
                    mView.showFixedAccount(accountBean);
                    // A missing list counts as an empty page.
                    int size = accountBean.getInvestList() == null ? 0 : accountBean.getInvestList().size();
                    // Example: a page whose last record has buy id 88 makes the next request send
                    // "88". An empty page while lastId is "0" still shows content, with the
                    // summary only. An empty later page shows only the no-more-data toast.
                    if (size > 0) {
                        lastId = accountBean.getInvestList().get(size - 1).getBuyId();
                        mAdapter.addData(accountBean.getInvestList());
                        mView.showContent();
                    } else if (size == 0 && "0".equals(lastId)) {
                        mView.showContent();
                    } else if (size == 0 && !"0".equals(lastId)) {
                        mView.showToast("没有更多数据了");
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    // The no-data view appears only if nothing has loaded, so a failed later page
                    // leaves earlier records on screen.
                    if("0".equals(lastId)){
                        mView.showNodata();
                    }
                }
            });

            removeObservable(repoFixedAccount);
        }

        private Repository<Result<Object>> repoSetProcess;

        public void setFixedOverTimeProcess(UserFixedAccountBean.InvestRecord data, String type) {
            // A null repoSetProcess means no change is pending, so taps are ignored until
            // updateSetProcess clears the field. The progress dialog opened here is closed there.
            if (repoSetProcess == null) {
                mView.showProgress("处理中", false);
                repoSetProcess = UserFixedAccountModel.getInstance().setFixedOverTimeProcess(data.getBuyId(), type);
                addObservable(repoSetProcess, new Updatable() {
                    @Override
                    public void update() {
                        updateSetProcess(data);
                    }
                });
            }
        }

        private void updateSetProcess(UserFixedAccountBean.InvestRecord data) {
            mView.hideProgress();
            // The record's action button is hidden before the result is read, whatever the
            // outcome.
            data.setShowAction(false);
            repoSetProcess.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@android.support.annotation.NonNull Object accountBean) {
                    // toggle the action between 1 and 2
                    if (data.getAction() == 1) {
                        data.setAction(2);
                    } else {
                        // Any value other than 1 lands here and becomes 1, not only 2.
                        data.setAction(1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showToast("设置失败");
                    // The adapter is refreshed on failure too, because setShowAction(false) has
                    // already changed the record.
                    mAdapter.notifyDataSetChanged();
                }
            });
            removeObservable(repoSetProcess);
            repoSetProcess = null;
        }

    }
}
