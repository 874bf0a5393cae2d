/*
 * Presenters and view interfaces for the product screens: a product's configuration, its question
 * list, the product list and a paged list of investment records. Each presenter asks a model
 * singleton for an Agera repository, keeps it in a field and registers an Updatable through
 * addObservable. When the repository updates, an update method reads the Result, sends a success
 * value to mView or a failure to an error receiver, then removes the observable and nulls the
 * field. A non-null field works as an in-flight guard, so a second request of the same kind is
 * ignored until the first result is handled. Some handlers start a follow-up request from inside
 * their success receiver.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.db.OwnerDao;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.event.Event;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.VoucherTicketModel;
import com.zenbeno.model.bean.HuoqiOnionBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.OwnerStatusBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.ProductQuestionBean;
import com.zenbeno.model.bean.ProductRecordBean;
import com.zenbeno.model.bean.VoucherTicketBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 产品相关的contract
 */
public class ProductContract {

    /**
     * Loads a product configuration. Depending on its type, it then either requests the huoqi
     * onion data or shows voucher tickets from the owner data stored in OwnerDao.
     */
    public static class ConfigPresent extends Contracts.AgeraPresent<ConfigView> {
        private Repository<Result<ProductConfigBean>> repoProductInfo;
        private Repository<Result<HuoqiOnionBean>> repoHuoqiOnion;
        private Repository<Result<VoucherTicketBean>> repoVoucherTicket;

        private void getVoucherTicket() {
            if (repoVoucherTicket == null) {
                repoVoucherTicket = VoucherTicketModel.getInstance().getVoucherTicket("1");
                addObservable(repoVoucherTicket,new Updatable() {
                    @Override
                    public void update(){
                        updateVoucherTicket();
                    }
                });
            }
        }

        private void updateVoucherTicket() {
            repoVoucherTicket.get().ifSucceededSendTo(new Receiver<VoucherTicketBean>() {
                @Override
                public void accept(@NonNull VoucherTicketBean voucherTicketBean) {
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoVoucherTicket);
            repoVoucherTicket = null;
        }

        /**
         * Public, and also called from updateProductInfo for huoqi products; a call while an onion
         * request is pending does nothing.
         */
        public void getHuoqiOnion() {
            if (repoHuoqiOnion == null) {
                repoHuoqiOnion = ProductInfoModel.getInstance().getHuoqiOnion();
                addObservable(repoHuoqiOnion, new Updatable() {
                    @Override
                    public void update() {
                        updateHuoqiOnion();
                    }
                });
            }
        }

        private void updateHuoqiOnion() {
            repoHuoqiOnion.get().ifSucceededSendTo(new Receiver<HuoqiOnionBean>() {
                @Override
                public void accept(@NonNull HuoqiOnionBean value) {
                    // Only a success reaches the view; a failure goes to the shared eReceiver and
                    // the view gets no call from this presenter.
                    mView.showHuoqiOnion(value);
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoHuoqiOnion);
            repoHuoqiOnion = null;
        }

        /**
         * The loading view is shown only when a new request actually starts. A call while one is
         * pending returns without showing it or starting another request.
         */
        public void getProductInfo(String type, long productId) {
            if (repoProductInfo == null) {
                mView.showLoadingConfig();
                repoProductInfo = ProductInfoModel.getInstance().getProductInfo(type, productId);
                addObservable(repoProductInfo, new Updatable() {
                    @Override
                    public void update() {
                        updateProductInfo();
                    }
                });
            }
        }

        private void updateProductInfo() {
            repoProductInfo.get().ifSucceededSendTo(new Receiver<ProductConfigBean>() {
                @Override
                public void accept(@NonNull ProductConfigBean value) {
                    // The config is posted on the default EventBus as well as handed to the view,
                    // so subscribers elsewhere get the same bean before the view refreshes.
                    EventBus.getDefault().post(new Event.ProductConfig(value));
                    mView.refreshUi(value);

                    // A product type equal to "huoqi" starts the onion request. Any other type
                    // shows the voucher tickets held in the locally stored owner data, with no
                    // network request. The type is the receiver of equals, so it must not be null.
                    if (value.getProductType().equals("huoqi"))
                        getHuoqiOnion();
                    else {
                        OwnerDataBean ownerData = OwnerDao.getInstance().getOwnerDataBean();
                        List<OwnerDataBean.VoucherTicket> vocherTicketList = ownerData.getVoucherTicket();
                        mView.showVoucherTicket(vocherTicketList);
                    }
                }
            }).ifFailedSendTo(eReceiver);
            // Removal and clearing run after both receivers, on success and on failure alike, so a
            // later getProductInfo call always starts a fresh request.
            removeObservable(repoProductInfo);
            repoProductInfo = null;
        }
    }

    /**
     * Loads a product's questions. Its observable is registered under a tag so that onDestroy can
     * clear only this presenter's observables.
     */
    public static class QuestionPresent extends Contracts.AgeraPresent<QuestionView> {
        private Repository<Result<ProductQuestionBean>> repoQuestion;
        private String tag;

        /**
         * Call this before getProductQuestion. The tag used to add the observable must be the same
         * one used to remove it and to clear it in onDestroy.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        public void getProductQuestion(String type, long productId) {
            if (repoQuestion == null) {
                // The loading view appears only when a new request starts, matching the guard on
                // repoQuestion.
                mView.showLoading();
                repoQuestion = ProductInfoModel.getInstance().getProductQuestion(type, productId);
                addObservable(tag, repoQuestion, new Updatable() {
                    @Override
                    public void update() {
                        updateProductQuestion();
                    }
                });
            }
        }

        private void updateProductQuestion() {
            repoQuestion.get().ifSucceededSendTo(new Receiver<ProductQuestionBean>() {
                @Override
                public void accept(@NonNull ProductQuestionBean value) {
                    mView.refreshUi(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showReload();
                }
            });
            removeObservable(tag, repoQuestion);
            repoQuestion = null;
        }

        /**
         * Overrides the base teardown. It clears only the observables registered under tag, then
         * drops the view reference.
         */
        @Override
        public void onDestroy() {
            clearObservables(tag);
            mView = null;
        }
    }

    /**
     * Loads the product list and, for registered users, the owner status, then hands both to the
     * view in one refreshUi call.
     */
    public static class ProductListPresent extends Contracts.AgeraPresent<ProductListView> {
        private Repository<Result<List<ProductConfigBean>>> repoProductList;
        private Repository<Result<OwnerStatusBean>> repoOwnerStatus;

        /**
         * The list is captured by the Updatable and passed on, so the view is refreshed with the
         * exact list that started this status request.
         */
        private void getOwnerStatus(List<ProductConfigBean> list) {
            if (repoOwnerStatus == null) {
                repoOwnerStatus = OwnerModel.getInstance().getOwnerStatus();
                addObservable(repoOwnerStatus, new Updatable() {
                    @Override
                    public void update() {
                        updateOwnerStatus(list);
                    }
                });
            }
        }

        private void updateOwnerStatus(final List<ProductConfigBean> list) {
            repoOwnerStatus.get().ifSucceededSendTo(new Receiver<OwnerStatusBean>() {
                @Override
                public void accept(@NonNull OwnerStatusBean value) {
                    // The list and the status reach the view together. A status failure shows
                    // reload instead, and the list alone is not shown.
                    mView.refreshUi(list, value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showReload();
                }
            });
            // repoProductList is cleared here, on a list failure, or after an unregistered user's
            // list loads. After a successful list load for a registered user, further
            // getProductList calls do nothing until the status result arrives.
            removeObservable(repoOwnerStatus);
            repoOwnerStatus = null;
            repoProductList = null;
        }

        public void getProductList() {
            if (repoProductList == null) {
                // Because repoProductList stays set until any status result arrives, the loading
                // view is not shown again while the status request is pending.
                mView.showLoading();
                repoProductList = ProductInfoModel.getInstance().getProductList();
                addObservable(repoProductList, new Updatable() {
                    @Override
                    public void update() {
                        updateProductList();
                    }
                });
            }
        }

        /**
         * This flag carries the outcome out of the receiver so updateProductList can decide
         * whether to clear repoProductList.
         */
        private boolean productFail = false;

        /**
         * The Result receivers run immediately inside ifSucceededSendTo and ifFailedSendTo, so
         * productFail is already set by the time the check below reads it.
         */
        private void updateProductList() {
            repoProductList.get().ifSucceededSendTo(new Receiver<List<ProductConfigBean>>() {
                @Override
                public void accept(@NonNull List<ProductConfigBean> value) {
                    // An unregistered user has no owner status, so the list is shown with a null
                    // status and repoProductList is cleared right away.
                    if (AlaApplication.getInstance().getUserStatus()
                            .equals(OwnerModel.STATE_NOT_REGISTER)) {
                        mView.refreshUi(value, null);
                        productFail = true;
                    } else {
                        // repoProductList is left set here; updateOwnerStatus clears it when the
                        // status result arrives.
                        getOwnerStatus(value);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showReload();
                    // A failed list load also clears repoProductList, so the reload button can
                    // call getProductList again.
                    productFail = true;
                }
            });
            removeObservable(repoProductList);
            // The flag is reset before the field is cleared, so the next list result starts from
            // false. For example, an unregistered user sets it true and the field becomes null,
            // while a registered user leaves it false and the field is kept.
            if (productFail) {
                productFail = false;
                repoProductList = null;
            }
        }
    }

    /**
     * Pages through investment records, using the id of the last record received as the cursor. A
     * lastId of -1 means no page has loaded yet.
     */
    public static class RecordPresent extends Contracts.AgeraPresent<RecordView> {
        private Repository<Result<List<ProductRecordBean>>> repoRecord;
        private long lastId = -1;

        public void getRecord(String type, long productId) {
            if (repoRecord == null) {
                // Only the first page shows the full loading view; later pages load without it.
                if (lastId == -1)
                    mView.showLoading();
                // For example, the first call passes -1. If that page ends with a record whose id
                // is 120, the next call passes 120.
                repoRecord = ProductInfoModel.getInstance().getInvestRecord(type, productId, lastId);
                addObservable(repoRecord, new Updatable() {
                    @Override
                    public void update() {
                        updateRecord();
                    }
                });
            }
        }

        private void updateRecord() {
            repoRecord.get().ifSucceededSendTo(new Receiver<List<ProductRecordBean>>() {
                public void accept(@NonNull List<ProductRecordBean> value) {
                    if (value != null && value.size() > 0) {
                        // The cursor moves to the id of the last item in the page, so the order
                        // the server uses decides what the next page holds.
                        lastId = value.get(value.size() - 1).getId();
                        mView.addListData(value);
                    } else {
                        // An empty first page shows the no-data view. An empty later page keeps
                        // the loaded rows and only shows a toast that there is no more data.
                        if (lastId == -1)
                            mView.showNodata();
                        else
                            mView.showToast("没有更多数据了");
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    // A failed later page keeps the rows already shown, and only the receiver's
                    // default handling runs; reload is offered only when nothing has loaded yet.
                    if (lastId == -1) {
                        mView.showReload();
                    }
                }
            });
            removeObservable(repoRecord);
            // Cleared on success and on failure alike, so the next getRecord call fetches the page
            // after lastId.
            repoRecord = null;
        }
    }

    /**
     * View for the config screen. Unlike the other views here, it extends IReloginView.
     */
    public interface ConfigView extends Contracts.IReloginView {
        void refreshUi(ProductConfigBean bean);

        void showVoucherTicket(List<OwnerDataBean.VoucherTicket> list);

        void showHuoqiOnion(HuoqiOnionBean value);

        void showLoadingConfig();
    }

    /**
     * View for the question list, with loading and reload states driven by QuestionPresent.
     */
    public interface QuestionView extends Contracts.IView {
        void refreshUi(ProductQuestionBean value);

        void showLoading();

        void showReload();
    }

    /**
     * refreshUi receives a null status for unregistered users.
     */
    public interface ProductListView extends Contracts.IView {
        void refreshUi(List<ProductConfigBean> list, OwnerStatusBean bean);

        void showLoading();

        void showReload();
    }

    /**
     * addListData is called once per non-empty page, so implementations append rather than
     * replace.
     */
    public interface RecordView extends Contracts.IView {
        void addListData(List<ProductRecordBean> list);

        void showLoading();

        void showReload();

        void showNodata();
    }
}
