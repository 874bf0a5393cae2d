/*
 * Presenter logic for an investment screen. Each public method starts one request through a model
 * repository, shows or hides a progress dialog, and routes the result to a matching view callback.
 * Most repositories have a null check and are cleared after their first result, so a second call
 * while a request is pending is ignored and a later call starts a fresh one. Loading the owner's
 * data leads into the product-list lookup, whose result refreshes the screen with that owner data.
 * A failed invest clears the product caches and reloads the product info through getProduct.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.InvestModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.SinaCheckStandModel;
import com.zenbeno.model.bean.InvestCheckBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.OwnerStatusBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.SinaInvestStatusBean;

import java.util.List;

public class InvestContract {


    public interface View extends Contracts.IReloginView {
        void showProductInfo(ProductConfigBean productInfoBean);

        void showInvestStatus(SinaInvestStatusBean bean);

        void needNameAuth();

        void needPassword();

        void needSignDeal();

        void signDealFinish();

        void showReInputDialog(String msg);

        void showKnowDialog(String msg);

        void gotoInvestOrRecharge();

        void showHuoqi2DingToast(boolean nothingToMove);

        void showRechargeStatus(SinaInvestStatusBean bean);

        void investWithoutPassword();

        void refreshUi(OwnerDataBean ownerDataBean, boolean isZhuanRang);

    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<ProductConfigBean>> repoProduct;
        private Repository<Result<OwnerStatusBean>> repoOwnerStatus;
        private Repository<Result<InvestCheckBean>> repoInvestCheck;
        private Repository<Result<SinaInvestStatusBean>> repoInvest;
        private Repository<Result<SinaInvestStatusBean>> repoInvestStatus;
        private Repository<Result<List<ProductConfigBean>>> repoProductList;
        private Repository<Result<OwnerDataBean>> repoOnwerData;

        /**
         * Saved by updateOwnerData so the product-list result can pass it to refreshUi; it is null
         * until that request succeeds.
         */
        private OwnerDataBean ownerDataBean;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
        }

        /**
         * ProductInfo Model
         */

        public void getProduct(final String type, final long id) {
            // The null check skips the call while a product request is in flight; updateProduct
            // clears the field so the next call starts anew.
            if (repoProduct == null) {
                repoProduct = ProductInfoModel.getInstance().getProductInfo(type, id);
                addObservable(repoProduct, new Updatable() {
                    @Override
                    public void update() {
                        updateProduct();
                    }
                });
            }
        }

        private void updateProduct() {
            // Only a successful result reaches the view; in both cases the repository is released
            // below.
            repoProduct.get().ifSucceededSendTo(new Receiver<ProductConfigBean>() {
                @Override
                public void accept(@NonNull ProductConfigBean value) {
                    mView.showProductInfo(value);
                }
            });
            removeObservable(repoProduct);
            // Nulling the field lets getProduct start the next request, including the reload after
            // a failed invest.
            repoProduct = null;
        }


        public void getProductList(final boolean isClick) {
            if (repoProductList == null) {
                // Only a user click shows progress; the first-load path from updateOwnerData runs
                // without it.
                if (isClick) {
                    mView.showProgress("检查中", false);
                }
                repoProductList = ProductInfoModel.getInstance().getHuo2DingAmount();
                addObservable(repoProductList, new Updatable() {
                    @Override
                    public void update() {
                        updateProductList(isClick);
                    }
                });
            }
        }

        private void updateProductList(final boolean isClick) {
            mView.hideProgress();
            repoProductList.get().ifSucceededSendTo(new Receiver<List<ProductConfigBean>>() {
                @Override
                public void accept(@NonNull List<ProductConfigBean> value) {
                    // On a click, at least one product means there is money to move, so the toast
                    // gets nothingToMove false, and an empty list gives true. For example, a list
                    // of 2 products calls showHuoqi2DingToast(false). On first load the same size
                    // test decides the isZhuanRang flag given to refreshUi.
                    if (isClick) {
                        if (value.size() >= 1) {
                            //有钱存活钱
                            mView.showHuoqi2DingToast(false);
                        } else {
                            //无钱存定存
                            mView.showHuoqi2DingToast(true);
                        }
                    } else {
                        //第一次进来
                        mView.refreshUi(ownerDataBean, value.size() <= 0 ? false : true);
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoProductList);
            repoProductList = null;
        }


        /**
         * Sina Model
         */
        public void getOwnerData() {
            // Unlike the other loaders, this repository is not unregistered in updateOwnerData, so
            // every update it delivers runs the owner data and product-list steps again.
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        private void updateOwnerData() {
            repoOnwerData.get().ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                @Override
                public void accept(@NonNull OwnerDataBean value) {
                    // The owner data is saved first because the product-list result that follows
                    // passes it to refreshUi.
                    ownerDataBean = value;
                    // With isClick false, no progress dialog is shown and the result goes to
                    // refreshUi instead of a toast.
                    getProductList(false);
                }
            }).ifFailedSendTo(eReceiver);
        }

        public void initSinaStatus() {
            mView.showProgress("查询中", true);
            repoOwnerStatus = OwnerModel.getInstance().getOwnerStatus();
            addObservable(repoOwnerStatus, new Updatable() {
                @Override
                public void update() {
                    updateSinaStatus();
                }
            });
        }

        private void updateSinaStatus() {
            mView.hideProgress();
            repoOwnerStatus.get().ifSucceededSendTo(new Receiver<OwnerStatusBean>() {
                @Override
                public void accept(@NonNull OwnerStatusBean value) {
                    // Checks the account setup steps in order: real-name auth, then payment
                    // password, then the entrust agreement. The first step that is missing picks
                    // the view callback. For example, realname 1, password 1 and entrust 0 calls
                    // needSignDeal. A state that matches no branch calls no view method.
                    if (value.getRealname() == 0) {
                        mView.needNameAuth();
                    } else if (value.getRealname() == 1 && value.getSinaPayPwd() == 0) {
                        mView.needPassword();
                    } else if (value.getSinaPayPwd() == 1 && value.getSinaEntrust() == 0) {
                        mView.needSignDeal();
                    } else if (value.getSinaEntrust() == 1) {
                        mView.signDealFinish();
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));

            // Released after one result; the field is not nulled because no null check reads it.
            removeObservable(repoOwnerStatus);
        }

        public void investCheck(final String productType, final String productId, String investMoney) {
            // The null check skips the call while a check is pending, and the progress dialog
            // shows only when a request actually starts.
            if (repoInvestCheck == null) {
                mView.showProgress("检查中", false);
                repoInvestCheck = InvestModel.getInstance().investCheck(productType, productId, investMoney);
                addObservable(repoInvestCheck, new Updatable() {
                    @Override
                    public void update() {
                        updateCheckInvest();
                    }
                });
            }
        }

        private void updateCheckInvest() {
            mView.hideProgress();
            repoInvestCheck.get().ifSucceededSendTo(new Receiver<InvestCheckBean>() {
                @Override
                public void accept(@NonNull InvestCheckBean investCheckBean) {
                    // The server's type code decides how its message is shown. Code 0 goes
                    // straight on to invest or recharge. Codes 2 and 7 show an acknowledge dialog,
                    // and 3, 6 and 8 ask the user to enter again. Every other code, including
                    // unknown ones, shows a toast. For example, type 6 opens showReInputDialog
                    // with the returned words.
                    int type = investCheckBean.getType();
                    String msg = investCheckBean.getWords();
                    switch (type) {
                        case 0:
                            mView.gotoInvestOrRecharge();
                            break;
                        case 2:
                        case 7:
                            mView.showKnowDialog(msg);
                            break;
                        case 3:
                        case 6:
                        case 8:
                            mView.showReInputDialog(msg);
                            break;
                        case 1:
                        case 4:
                        case 5:
                        case 9:
                        default:
                            mView.showToast(msg);
                            break;
                    }
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoInvestCheck);
            repoInvestCheck = null;
        }

        public void invest(String money, String password, final String productType, final String productId, String voucherTicketId, boolean payPassword) {
            // Progress is shown before the null check, so a repeated call during a pending invest
            // still shows the dialog but starts no second request.
            mView.showProgress("努力赚钱中...", false);
            if (repoInvest == null) {
                // The product type and id are captured for the failure path, which needs them to
                // reload the product.
                repoInvest = SinaCheckStandModel.getInstance().invest(money, password, productType, productId, voucherTicketId, payPassword);
                addObservable(repoInvest, new Updatable() {
                    @Override
                    public void update() {
                        updateInvest(productType, productId);
                    }
                });
            }
        }

        private void updateInvest(final String type, final String id) {
            mView.hideProgress();
            repoInvest.get().ifSucceededSendTo(new Receiver<SinaInvestStatusBean>() {
                @Override
                public void accept(@NonNull SinaInvestStatusBean value) {
                    // Clears the cached owner data before reporting success, so later owner reads
                    // are not served from that cache.
                    OwnerModel.getInstance().clearOwnerDataCache();
                    mView.showInvestStatus(value);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    // After the standard error handling, the product caches are dropped and the
                    // product is reloaded. The id must parse as a long, or Long.parseLong throws
                    // NumberFormatException. If a product request is already pending, getProduct's
                    // null check skips the reload.
                    super.doError();
                    ProductInfoModel.getInstance().clearProductListCache();
                    ProductInfoModel.getInstance().clearProductInfo(type, id);
                    getProduct(type, Long.parseLong(id));
                }
            });
            removeObservable(repoInvest);
            repoInvest = null;
        }

        public void checkRechargeStatus(String investCode) {
            // The null check allows only one status query at a time; updateInvestStatus clears the
            // field after the result.
            if (repoInvestStatus == null) {
                repoInvestStatus = SinaCheckStandModel.getInstance().queryRechargeStatus(investCode);
                addObservable(repoInvestStatus, new Updatable() {
                    @Override
                    public void update() {
                        updateInvestStatus();
                    }
                });
            }
        }

        private void updateInvestStatus() {
            mView.hideProgress();
            repoInvestStatus.get().ifSucceededSendTo(new Receiver<SinaInvestStatusBean>() {
                // equals is called on the returned status, so a null status throws here. Only "1"
                // leads to investWithoutPassword.
                @Override
                public void accept(@NonNull SinaInvestStatusBean value) {
                    //1充值成功，进行投资；2充值失败
                    if (value.getStatus().equals("1")) {
                        mView.investWithoutPassword();
                    } else {
                        mView.showRechargeStatus(value);
                    }
                }
            }).ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable value) {
                    // Every query failure gives the same generic toast instead of going through
                    // the shared eReceiver.
                    dealNoSucceed();
                }
            });
            removeObservable(repoInvestStatus);
            repoInvestStatus = null;
        }

        private void dealNoSucceed() {
            mView.hideProgress();
            mView.showToast("查询失败");
        }
    }

}
