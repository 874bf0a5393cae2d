package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.UserAccountModel;
import com.zenbeno.model.VoucherTicketModel;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.ProfitTicketBean;
import com.zenbeno.model.bean.UserAccountBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserAccountsContract {

    public interface View extends Contracts.IReloginView {
        void showInvestAmount(UserAccountBean userAccount);

        void showProfitTicket(ProfitTicketBean bean);

        void showContent();

        CommonAdapter<UserAccountBean.AccountItem> setListAdapter();

        void showNodata();
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<UserAccountBean>> repoUserAccounts;
        private Repository<Result<ProfitTicketBean>> repoProfitTicket;

        private List<ProductConfigBean> products = new ArrayList<>();
        Repository<Result<List<ProductConfigBean>>> repoFixedProducts;

        private CommonAdapter<UserAccountBean.AccountItem> mAdapter;
        private List<UserAccountBean.AccountItem> accounts;
        private AtomicInteger mInitSum;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);

            mAdapter = mView.setListAdapter();
        }

        public void getDatas() {
            mInitSum = new AtomicInteger(0);
            getProfitTicket();
            getUserAccounts();
            getAvailableFixedProducts();

        }

        /**
         * 获取用户资产摘要
         */
        private void getUserAccounts() {
            repoUserAccounts = UserAccountModel.getInstance()
                    .getUserAccounts();
            addObservable(repoUserAccounts, new Updatable() {
                @Override
                public void update() {
                    updateInvestSummary();
                }
            });
        }

        private void updateInvestSummary() {
            repoUserAccounts.get()
                    .ifSucceededSendTo(new Receiver<UserAccountBean>() {
                        @Override
                        public void accept(UserAccountBean bean) {
                            accounts = bean.getAccountList();
                            mView.showInvestAmount(bean);

                            if (mInitSum.addAndGet(1) >= 2) {
                                mInitSum.set(0);
                                //用户资产和产品列表都已获取，开始匹配
                                checkUserAccounts();
                            }
                        }
                    }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showNodata();
                }
            });

            removeObservable(repoUserAccounts);
        }

        /**
         * 获取定期产品列表
         */
        private void getAvailableFixedProducts() {
            repoFixedProducts = ProductInfoModel.getInstance().getProductList();
            addObservable(repoFixedProducts, new Updatable() {
                @Override
                public void update() {
                    updateAvailableFixedProducts();
                }
            });
        }

        private void updateAvailableFixedProducts() {
            repoFixedProducts.get()
                    .ifSucceededSendTo(new Receiver<List<ProductConfigBean>>() {
                        @Override
                        public void accept(List<ProductConfigBean> list) {
                            products.clear();
                            products.addAll(list);
                            ProductInfoModel.getInstance().clearProductListCache();

                            if (mInitSum.addAndGet(1) >= 2) {
                                mInitSum.set(0);
                                //用户资产和产品列表都已获取，开始匹配
                                checkUserAccounts();
                            }
                        }
                    }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showNodata();
                }
            });

            removeObservable(repoFixedProducts);
        }

        /**
         * 获取收益券信息
         */
        private void getProfitTicket() {
            repoProfitTicket = VoucherTicketModel.getInstance()
                    .getProfitTicket();
            addObservable(repoProfitTicket, new Updatable() {
                @Override
                public void update() {
                    updateProfitTicket();
                }
            });
        }

        private void updateProfitTicket() {
            repoProfitTicket.get()
                    .ifSucceededSendTo(new Receiver<ProfitTicketBean>() {
                        @Override
                        public void accept(@NonNull ProfitTicketBean value) {
                            mView.showProfitTicket(value);
                        }
                    }).ifFailedSendTo(eReceiver);
            removeObservable(repoProfitTicket);
        }

        /**
         * 为用户持有的产品匹配产品配置，并刷新列表
         */
        private void checkUserAccounts() {
            for (UserAccountBean.AccountItem item : accounts) {
                for (int i = 0; i < products.size(); i++) {
                    ProductConfigBean buyedBean = products.get(i);
                    //buyedBean是否在可用列表中可找到
                    if (item.getProductType().equals(
                            buyedBean.getProductType())
                            && item.getProductId() == buyedBean
                            .getProductId()) {
                        item.setProductBean(buyedBean);
                        //移除找到在可用列表中的产品，减少循环次数
                        products.remove(i);
                        break;
                    }
                }
            }
            mAdapter.setData(accounts);

            mView.showContent();
        }

    }

}
