package com.zenbeno.contract;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.SinaCheckStandModel;
import com.zenbeno.model.bean.SinaNotifyBean;
import com.zenbeno.model.bean.SinaOptBean;

/**
 * 新浪页面调用页面
 */
public class SinaCheckStandContract {

    /**
     * 和页面交互的 view（fragment/activity）
     */
    public interface SinaWebView extends Contracts.IReloginView {
        void notifySucceed(SinaOptBean sinaOpt, SinaNotifyBean notifyBean);

        void finish();

        void loadUrl(String url);

        void loadHtml(String html);
    }

    /**
     * 新浪网页操作的 presenter 基类
     */
    public static abstract class SinaWebAbsPresent extends Contracts.AgeraPresent<SinaWebView> {
        protected SinaOptBean sinaOpt;
        protected String changeCardUrl;
        protected AgeraAla.AlaExpctionReceiver expReceiver;

        protected Repository<Result<SinaOptBean>> repoOpt;
        protected Repository<Result<String>> changeCardOpt;

        @Override
        public void onCreate(SinaWebView view) {
            super.onCreate(view);
            expReceiver = new AgeraAla.AlaExpctionReceiver(view) {
                @Override
                protected void doError() {
                    super.doError();
                    loadWebData(sinaOpt);
                }
            };
        }

        /**
         * 业务类型决定了 请求的接口
         *
         * @param money 金额大小
         */
        protected abstract Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money);


        public void initSinaOpt(String txnCode, String money) {
            mView.showProgress("加载中", false);
            if (!txnCode.equals("onion_changeCard")) {
                repoOpt = getSinaOpt(txnCode, money);
                addObservable(repoOpt, new Updatable() {
                    @Override
                    public void update() {
                        updateSinaOpt();
                    }
                });
            } else {
                changeCardOpt = getChangeCardOpt(txnCode);
                addObservable(changeCardOpt, new Updatable() {
                    @Override
                    public void update() {
                        updateChangeCardSinaOpt();
                    }
                });
            }
        }

        public Repository<Result<String>> getChangeCardOpt(String txnCode) {
            return null;
        }

        private void updateSinaOpt() {
            mView.hideProgress();
            repoOpt.get()
                    .ifSucceededSendTo(new Receiver<SinaOptBean>() {
                        @Override
                        public void accept(@NonNull SinaOptBean value) {
                            sinaOpt = value;
                            loadWebData(value);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showToast("服务器响应超时");

                            mView.finish();
                        }
                    });

            removeObservable(repoOpt);
        }

        private void updateChangeCardSinaOpt() {
            mView.hideProgress();
            changeCardOpt.get()
                    .ifSucceededSendTo(new Receiver<String>() {
                        @Override
                        public void accept(@NonNull String value) {
                            changeCardUrl = value;
                            mView.loadUrl(changeCardUrl);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showToast("服务器响应超时");

                            mView.finish();
                        }
                    });
        }

        protected void loadWebData(SinaOptBean value) {
            //初始化 webview
            if (!TextUtils.isEmpty(value.getUrl())) {
                mView.loadUrl(value.getUrl());
            } else {
                mView.loadHtml(value.getHtml());
            }
        }

        /**
         * 通知服务器
         */
        public abstract void notifyServer(String txnCode);

    }


    /**
     * 绑定银行卡
     */
    public static class SinaWebChangeCardPresent extends SinaWebAbsPresent {

        @Override
        public void notifyServer(String txnCode) {
            mView.notifySucceed(null,null);
        }

        @Override
        protected Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money) {
            return null;
        }

        @Override
        public Repository<Result<String>> getChangeCardOpt(String txnCode) {
            return SinaCheckStandModel.getInstance().changeCard(txnCode);
        }
    }

    /**
     * 个人签约
     */
    public static class SinaWebSignDealPresent extends SinaWebAbsPresent {
        private Repository<Result<String>> repoSignDeal;

        @Override
        protected Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money) {
            return SinaCheckStandModel.getInstance().signDeal(txnCode);
        }

        @Override
        public void notifyServer(String txnCode) {
            mView.showProgress("加载中", true);
            repoSignDeal = SinaCheckStandModel.getInstance().notifySignDeal(sinaOpt.getActionId());
            addObservable(repoSignDeal, new Updatable() {
                @Override
                public void update() {
                    updateSignDeal();
                }
            });
        }

        private void updateSignDeal() {
            mView.hideProgress();
            repoSignDeal.get()
                    .ifSucceededSendTo(new Receiver<String>() {
                        @Override
                        public void accept(@NonNull String value) {
                            if (value.equalsIgnoreCase("Y")) {
                                mView.notifySucceed(sinaOpt, null);
                            } else {
                                mView.showToast("签署新浪代扣款协议失败,请重试");

                                loadWebData(sinaOpt);
                            }
                        }
                    }).ifFailedSendTo(expReceiver);

            removeObservable(repoSignDeal);
        }

    }

    /**
     * 设置支付密码
     */
    public static class SinaWebPasswordPresent extends SinaWebAbsPresent {
        private Repository<Result<SinaNotifyBean>> repoPassword;

        @Override
        protected Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money) {
            return SinaCheckStandModel.getInstance().setpayPassword(txnCode);
        }

        @Override
        public void notifyServer(String txnCode) {
            mView.showProgress("加载中", true);
            repoPassword = SinaCheckStandModel.getInstance().notifyPayPassword(sinaOpt.getActionId());
            addObservable(repoPassword, new Updatable() {
                @Override
                public void update() {
                    updatePassword();
                }
            });
        }

        private void updatePassword() {
            mView.hideProgress();
            repoPassword.get().ifSucceededSendTo(new Receiver<SinaNotifyBean>() {
                @Override
                public void accept(@NonNull SinaNotifyBean value) {
                    String password = value.getPayPassStatus();
                    String signDeal = value.getAuthorizeStatus();

                    if (password.equalsIgnoreCase("Y") || signDeal.equalsIgnoreCase("Y")) {
                        mView.notifySucceed(sinaOpt, value);
                    } else {
                        mView.showToast("设置新浪支付密码失败,请重新设置");

                        loadWebData(sinaOpt);
                    }
                }
            }).ifFailedSendTo(expReceiver);

            removeObservable(repoPassword);
        }
    }

    /**
     * 充值
     */
    public static class SinaWebRechargePresent extends SinaWebAbsPresent {
        private Repository<Result<Object>> repoRecharge;

        @Override
        protected Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money) {
            return SinaCheckStandModel.getInstance().recharge(money, txnCode);
        }

        @Override
        public void notifyServer(String txnCode) {
            mView.showProgress("加载中", true);
            repoRecharge = SinaCheckStandModel.getInstance().notifyRecharge(sinaOpt.getActionId());
            addObservable(repoRecharge, new Updatable() {
                @Override
                public void update() {
                    updateServer();
                }
            });
        }

        private void updateServer() {
            mView.hideProgress();
            repoRecharge.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.notifySucceed(sinaOpt, null);
                        }
                    }).ifFailedSendTo(expReceiver);

            removeObservable(repoRecharge);
        }
    }

    /**
     * 提现
     */
    public static class SinaWebWithdrawPresent extends SinaWebAbsPresent {
        private Repository<Result<Object>> repoWithdraw, repoGoback;
        private Handler h = new Handler();

        private boolean isGoback = false;

        @Override
        protected Repository<Result<SinaOptBean>> getSinaOpt(String txnCode, String money) {
            return SinaCheckStandModel.getInstance().withdraw(money, txnCode);
        }

        @Override
        public void notifyServer(String txnCode) {
            if (isGoback == false) {
                mView.showProgress("加载中", true);
                repoWithdraw = SinaCheckStandModel.getInstance().nofityWithdraw(sinaOpt.getActionId());
                addObservable(repoWithdraw, new Updatable() {
                    @Override
                    public void update() {
                        updateServer();
                    }
                });
            }
        }

        private void updateServer() {
            mView.hideProgress();
            repoWithdraw.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(@NonNull Object value) {
                            mView.notifySucceed(sinaOpt, null);
                        }
                    }).ifFailedSendTo(expReceiver);

            removeObservable(repoWithdraw);
        }
    }

}
