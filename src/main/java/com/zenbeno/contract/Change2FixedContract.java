/*
 * Drives the screen that moves demand-deposit money into a fixed-term product. getDatas starts
 * three independent loads (owner data, investment records, available fixed products), and a shared
 * counter lets only the last one to succeed call showContent, which picks a list position and
 * fills the adapter. A purchase then goes checkUsingCoupon, then huo2Ding (directly or through the
 * view), then updateHuo2Ding, which maps server error codes to different dialogs. Each update
 * handler removes its repository from the pool after dispatching, and onCreate must run before any
 * of these so mView and mAdapter are set.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.CouponModel;
import com.zenbeno.model.InvestModel;
import com.zenbeno.model.InvestRecordModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.ProductInfoModel;
import com.zenbeno.model.bean.InvestRecordBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.TipsBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 转活存为定存的契约
 */

public class Change2FixedContract {
    public interface View extends Contracts.IReloginView {

        /**
         * 设置列表适配器
         */
        CommonAdapter<ProductConfigBean> setListAdapter();

        /**
         * 设置编辑框提示
         *
         * @param money 金额
         */
        void showEditHint(BigDecimal money);

        /**
         * 显示使用优惠券
         *
         * @param tips      提示
         * @param money     金额
         * @param password  密码
         */
        void showUsingCoupon(String tips, String money,String password);

        /**
         * 刷新列表
         *
         * @param position 当前选中位置
         */
        void refreshListView(int position);

        /**
         * 跳转至定期存入结果
         */
        void naviToChange2FixedResult();

        /**
         * 显示无数据
         */
        void showNodata();

        /**
         * 显示内容
         */
        void showContent();

        /**
         * 显示超过额度对话框
         *
         * @param message 消息
         */
        void showOverLimitDialog(String message);

        /**
         * 显示二次输入对话框
         *
         * @param message 消息
         */
        void showReInputDialog(String message);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private CommonAdapter<ProductConfigBean> mAdapter;

        private Repository<Result<OwnerDataBean>> repoOnwerData;
        Repository<Result<List<ProductConfigBean>>> repoFixedProducts;
        Repository<Result<List<InvestRecordBean>>> repoInvestRecords;
        Repository<Result<TipsBean>> repoCheckUsingCoupon;
        Repository<Result<Object>> repoHuo2Ding;

        private OwnerDataBean ownerDataBean;
        private List<ProductConfigBean> productList;
        private List<InvestRecordBean> investRecords;

        /**
         * Counts how many of the three initial loads have succeeded; getDatas replaces it with a
         * fresh zero counter, each success adds one, and the one that reaches 3 resets it to 0 and
         * calls showContent. If any load fails, the count stays below 3 and showContent is not
         * reached.
         */
        private AtomicInteger mInitSum;

        /**
         * Product type the view asked to preselect; an empty or null value makes showContent skip
         * straight to the fallback choice.
         */
        private String mSelectedProductType;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The adapter comes from the view, so onCreate must have run before showContent calls
            // mAdapter.setData.
            mAdapter = mView.setListAdapter();
        }

        public void getDatas(String selectedProductType) {
            mSelectedProductType = selectedProductType;

            // A new counter is created before the three requests start, so results from an earlier
            // getDatas round do not count toward this one.
            mInitSum = new AtomicInteger(0);
            getOwnerData();
            getInvestRecords();
            getAvailableFixedProducts();
        }

        /**
         * Returns null until updateInvestRecords has succeeded; afterwards it is the fixed-size
         * list from Arrays.asList, so callers cannot add or remove entries.
         */
        public List<InvestRecordBean> getHuoqiInvest() {
            return investRecords;
        }

        public void notifyDataChanged() {
            mAdapter.notifyDataSetChanged();
        }

        private void getOwnerData() {
            repoOnwerData = OwnerModel.getInstance().getOwnerData();
            addObservable(repoOnwerData, new Updatable() {
                @Override
                public void update() {
                    updateOwnerData();
                }
            });
        }

        private void updateOwnerData() {
            repoOnwerData.get()
                    .ifSucceededSendTo(new Receiver<OwnerDataBean>() {
                        @Override
                        public void accept(@NonNull OwnerDataBean data) {
                            ownerDataBean = data;
                            // ownerDataBean is stored before the count is bumped, so when this is
                            // the third success showContent can read it.
                            if (mInitSum.addAndGet(1) >= 3) {
                                mInitSum.set(0);
                                showContent();
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoOnwerData);
        }

        private void getAvailableFixedProducts() {
            repoFixedProducts = ProductInfoModel.getInstance().getHuo2DingAmount();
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
                            List<ProductConfigBean> newList = new ArrayList<ProductConfigBean>();
                            // A null or empty server list leaves newList empty, which later makes
                            // showContent show the no-data state. Products with status 1 are
                            // dropped, so for statuses [0, 1, 2] only the first and third remain.
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    ProductConfigBean productBean = list.get(i);
                                    if (productBean.getStatus() != 1) {
                                        newList.add(productBean);
                                    }
                                }
                            }
                            // productList is always a new non-null list here, so showContent can
                            // call size() on it safely.
                            productList = newList;

                            if (mInitSum.addAndGet(1) >= 3) {
                                mInitSum.set(0);
                                showContent();
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showNodata();
                        }
                    });
            removeObservable(repoFixedProducts);
        }

        private void getInvestRecords() {
            repoInvestRecords = InvestRecordModel.getInstance().getInvestRecordSumary("queue,invest");
            addObservable(repoInvestRecords, new Updatable() {
                @Override
                public void update() {
                    updateInvestRecords();
                }
            });
        }

        private void updateInvestRecords() {
            repoInvestRecords.get()
                    .ifSucceededSendTo(new Receiver<List<InvestRecordBean>>() {
                        @Override
                        public void accept(List<InvestRecordBean> list) {
                            // Copies into an array and sorts with Arrays.sort, which uses the
                            // natural ordering, so InvestRecordBean has to be Comparable or the
                            // sort throws ClassCastException.
                            InvestRecordBean[] records = list.toArray(new InvestRecordBean[0]);
                            Arrays.sort(records);
                            // Arrays.asList wraps the sorted array, so the stored list keeps the
                            // sorted order.
                            investRecords = Arrays.asList(records);

                            if (mInitSum.addAndGet(1) >= 3) {
                                mInitSum.set(0);
                                showContent();
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                        }
                    });
            removeObservable(repoInvestRecords);
        }

        public void checkUsingCoupon(final String productType,final long productId,final String money, final String password) {
            // Only the amount is sent to check coupons; productType, productId and password are
            // captured for the follow-up huo2Ding call.
            repoCheckUsingCoupon = CouponModel.getInstance().huo2DingCheckCoupon(money);
            addObservable(repoCheckUsingCoupon, new Updatable() {
                @Override
                public void update() {
                    updateCheckUsingCoupon(productType, productId, money, password);
                }
            });
        }

        private void updateCheckUsingCoupon(final String productType,final long productId,final String money, final String password) {
            repoCheckUsingCoupon.get()
                    .ifSucceededSendTo(new Receiver<TipsBean>() {
                        @Override
                        public void accept(TipsBean couponBean) {
                            // A null bean, null tips or empty tips means nothing to warn about, so
                            // the transfer goes ahead at once with the captured arguments.
                            if (couponBean == null || couponBean.getTips() == null || couponBean.getTips().length() <= 0) {
                                huo2Ding(productType, productId, money, password);
                            } else {
                                // With tips present, no transfer is made here; the view receives
                                // the tips together with the money and password so it can decide
                                // on the next step.
                                mView.showUsingCoupon(couponBean.getTips(), money,password);
                            }

                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                        }
                    });
            removeObservable(repoCheckUsingCoupon);
        }

        public void huo2Ding(final String productType,final long productId,String money, String password) {
            // The progress indicator opened here is closed at the start of updateHuo2Ding, so it
            // closes on success and on every failure branch.
            mView.showOnionProgress("努力赚钱中...", false);
            repoHuo2Ding = InvestModel.getInstance().huo2Ding(productType,productId,money, password);
            addObservable(repoHuo2Ding, new Updatable() {
                @Override
                public void update() {
                    updateHuo2Ding();
                }
            });
        }

        private void updateHuo2Ding() {
            mView.hideOnionProgress();
            repoHuo2Ding.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(Object object) {
                            mView.showToast("转入定期成功");
                            mView.naviToChange2FixedResult();
                        }
                    })
                    .ifFailedSendTo(new Receiver<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable value) {
                            AgeraException e = AgeraException.throwable(value);
                            // Codes 1200, 1210 and 1220 get a fixed toast, an over-limit dialog
                            // and a re-input dialog, with the server message passed to the
                            // dialogs; any other failure falls back to AgeraException.getErrorMsg.
                            if ("1200".equals(e.getCode())) {
                                mView.showToast("不是新用户不能够买新手标");
                            } else if ("1210".equals(e.getCode())) {
                                mView.showOverLimitDialog(e.getMsg());
                            } else if ("1220".equals(e.getCode())) {
                                mView.showReInputDialog(e.getMsg());
                            } else {
                                mView.showToast(AgeraException.getErrorMsg(value));
                            }
                        }
                    });
            removeObservable(repoHuo2Ding);
        }

        /**
         * Runs only after all three loads succeeded, since it reads ownerDataBean and productList
         * without null checks.
         */
        private void showContent() {
            // 设置编辑框提示
            mView.showEditHint(new BigDecimal(ownerDataBean.getHuo2dingMoney()));

            // An empty product list shows the no-data state and leaves the adapter untouched, but
            // showContent is still called at the end.
            if (productList.size() == 0) {
                mView.showNodata();
            } else {
                int currentPos = 0;
                boolean needSelect = true;
                if (!TextUtils.isEmpty(mSelectedProductType)) {
                    // Scans from the end for the last product with the requested type, status
                    // other than 1 and a positive amount. For types [A, B, B] with amounts [10, 0,
                    // 5] and type B requested, it stops at position 2.
                    for (currentPos = productList.size() - 1; currentPos >= 0; currentPos--) {
                        ProductConfigBean productBean = productList.get(currentPos);
                        if ((productBean.getStatus() != 1)
                                && mSelectedProductType.equals(productBean.getProductType())
                                && productBean.getAmount() > 0) {
                            needSelect = false;
                            break;
                        }
                    }
                }

                // 找一款最高可投的
                if (needSelect) {
                    // Same backward scan without the type test. For amounts [100, 0, 0] it passes
                    // positions 2 and 1 and stops at 0. If no amount is positive, the loop ends
                    // with currentPos at -1.
                    for (currentPos = productList.size() - 1; currentPos >= 0; currentPos--) {
                        ProductConfigBean productBean = productList.get(currentPos);
                        if (productBean.getStatus() != 1
                                && productBean.getAmount() > 0) {
                            break;
                        }
                    }
                }

                // currentPos can be -1 here when no product has a positive amount, and that value
                // goes to the view unchanged.
                mView.refreshListView(currentPos);
                // The adapter gets the filtered list itself, not a copy, so later changes to
                // productList also reach the adapter.
                mAdapter.setData(productList);

            }

            mView.showContent();
        }
    }
}
