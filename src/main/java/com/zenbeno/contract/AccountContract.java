/*
 * Presenter and view contract for an account screen that shows an ROI chart or image, today's
 * income, experience-money hints and a predicted-income bar. onCreate picks the data sources by
 * user status. An unregistered user gets the experience-money and prediction repositories. Anyone
 * else gets the owner repository, which is built over the invest-status and experience-money
 * repositories, plus prediction. Every repository that takes cObs receives the same instance, and
 * onStart calls notifyChange on it each time. Each repository is registered with an updatable
 * through addObservable; experience money and ROI history unregister themselves after their first
 * update.
 */
package com.zenbeno.contract;

import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Predicate;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.model.ExpMoneyModel;
import com.zenbeno.model.InvestModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.RoiModel;
import com.zenbeno.model.bean.ExpMoneyBean;
import com.zenbeno.model.bean.InveststatusBean;
import com.zenbeno.model.bean.OwnerBean;
import com.zenbeno.model.bean.PredictBean;
import com.zenbeno.model.bean.RoiHostoryBean;

import java.text.DecimalFormat;
import java.util.List;

public class AccountContract {
    public interface View extends Contracts.IReloginView {
        void showRoiChart(RoiHostoryBean bean);
        void showRoiImage();
        void showDefIncomeText();
        void showComputeIncomeText(String amount);
        void showExpMoneyUsable(String amount);
        void showExpMoneyUsableHint(String amount);
        void showExpMoneyUsingHint(String amount);
        void hideExpMoneyHint();
        void showPredictBar(int type, PredictBean data);
        @Override void showRelogin();
        void showTodayIncome(String totalMoney, String todayMoney);
        void showTodayRoiHint();
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<List<ExpMoneyBean>>> repoExpmoney;
        private Repository<Result<InveststatusBean>> repoInvestStatus;
        private Repository<Result<OwnerBean>> repoOwner;
        private Repository<Result<PredictBean>> repoPredict;
        private Repository<Result<RoiHostoryBean>> repoRoiHostory;
        /**
         * Must exist before the init methods run, because each model call receives it; onCreate
         * therefore builds it first.
         */
        private Ageras.CtrlObservable cObs;

        /**
         * Copied from the owner bean on every owner update; updateOwner treats 1 as computed and 0
         * as still computing.
         */
        private int isDayProfitDone;
        private PredictBean predictBean;

        @Override public void onCreate(View view) {
            super.onCreate(view);
            cObs = new Ageras.CtrlObservable();
            // getUserStatus must be non-null here, since equals is called on it.
            if (AlaApplication.getInstance().getUserStatus().equals(OwnerModel.STATE_NOT_REGISTER)) {
                initExpMoney();
                initPredict();
            } else {
                initOwner();
                initPredict();
            }
        }

        @Override public void onStart() {
            super.onStart();
            cObs.notifyChange();
        }

        public int isDayProfitDone() {
            return isDayProfitDone;
        }

        private void updateOwner() {
            // Inside the receiver, the invest-status and experience-money results are unwrapped
            // with get() without a failure check, so those repositories need successful values
            // whenever the owner succeeds.
            Result<OwnerBean> res = repoOwner.get();
            res.ifSucceededSendTo(new Receiver<OwnerBean>() {
                @Override public void accept(OwnerBean owner) {
                    InveststatusBean investBean = repoInvestStatus.get().get();
                    // get(0) needs at least one experience-money entry; only the first one is
                    // examined.
                    ExpMoneyBean expMoney = repoExpmoney.get().get().get(0);
                    String status = AlaApplication.getInstance().getUserStatus();
                    // STATE_ACTIV on experience money, or an investing user with last-7-day earnings
                    // flagged 1, gets the ROI history chart instead of the usable amount or plain
                    // image.
                    if (expMoney.getStatus() == ExpMoneyBean.STATE_ACTIV
                        || (investBean.getUserStatus().equals(OwnerModel.STATE_INVEST)
                        && investBean.getLast7DayEarn() == 1)) {
                        initRoiHostory();
                    } else if (status.equals(OwnerModel.STATE_NOT_REGISTER)
                        || expMoney.getStatus() == ExpMoneyBean.SATTE_INACTIV) {
                        mView.showExpMoneyUsable(expMoney.getAmount());
                    } else {
                        mView.showRoiImage();
                    }
                    isDayProfitDone = owner.getIs_day_profit_done();
                    // Today's income is shown only when profit for the day has been computed (flag
                    // 1) or experience money is in STATE_ACTIV; an investor still at 0 sees the
                    // running total with the computing text.
                    if (expMoney.getStatus() == ExpMoneyBean.STATE_ACTIV
                        || (investBean.getUserStatus().equals(OwnerModel.STATE_INVEST)
                        && isDayProfitDone == 1)) {

                        // The flag is cleared before the hint is shown, so the next owner update
                        // skips the today-ROI hint.
                        if (AlaApplication.getInstance().isFirstExpMoney()) {
                            AlaApplication.getInstance().setFirstExpmoney(false);
                            mView.showTodayRoiHint();
                        }

                        mView.showTodayIncome(calcTotalMoney(owner), calcTodayMoney(owner));
                    } else if (!investBean.getUserStatus().equals(OwnerModel.STATE_INVEST)) {
                        mView.showDefIncomeText();
                    } else if (isDayProfitDone == 0) {
                        mView.showComputeIncomeText(calcTotalMoney(owner));
                    }

                    // 体验金提醒
                    int expmoneyState = expMoney.getStatus();
                    // Raw statuses: 1 shows the usable hint only for an investing user, 2 shows
                    // the in-use hint, and anything else hides the hint.
                    if (expmoneyState == 1 && status.equals(OwnerModel.STATE_INVEST)) {
                        mView.showExpMoneyUsableHint(expMoney.getAmount());
                    } else if (expmoneyState == 2) {
                        mView.showExpMoneyUsingHint(expMoney.getAmount());
                    } else {
                        mView.hideExpMoneyHint();
                    }
                }
            });
            // Only the receiver that matches the result runs, so exactly one of the success and
            // failure paths acts per update.
            res.ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView,false));
        }

        private void initExpMoney() {
            repoExpmoney = ExpMoneyModel.getInstance().getExpMoney(cObs);
            addObservable(repoExpmoney, new Updatable() {
                @Override public void update() {
                    updateExpMoney();
                }
            });
        }

        private void updateExpMoney() {
            repoExpmoney.get().ifSucceededSendTo(new Receiver<List<ExpMoneyBean>>() {
                @Override public void accept(List<ExpMoneyBean> list) {
                    ExpMoneyBean bean = list.get(0);
                    if (bean.getStatus() == ExpMoneyBean.SATTE_INACTIV || bean.getStatus() == ExpMoneyBean.STATE_ACTIV) {
                        mView.showExpMoneyUsable(bean.getAmount());
                    }
                }
            });
            // Removed after the first update, so the usable amount is shown once, and later cObs
            // changes reach no updatable for this repository.
            removeObservable(repoExpmoney);
        }

        /**
         * Groups digits in threes and always prints two decimals, e.g. 1234.5 becomes "1,234.50".
         */
        static final DecimalFormat decimalFormatFinal = new DecimalFormat(",###,##0.00");

        /**
         * Example: capital "100.50" and onion count "250.9" give 250 → 2.50, for a total of 103.00
         * → "103.00". Empty strings would make parseDouble throw; initOwner's predicate checks
         * these same fields.
         */
        private String calcTotalMoney(OwnerBean owner) {
            // 洋葱数取整后按100折算成金额
            double moneyTotal = Double.parseDouble(owner.getCapitalAmount());
            int onionInt = (int)Double.parseDouble(owner.getOnionCount());
            double onionTotal = (double)onionInt / 100;
            double total = moneyTotal + onionTotal;
            return decimalFormatFinal.format(total);
        }

        /**
         * Example: onion profit "99.9" truncates to 99 → 0.99; adding invest profit "1.2" gives
         * "2.19".
         */
        private String calcTodayMoney(OwnerBean owner) {
            // 洋葱收益取整后按100折算成金额
            int onionInt = (int)Double.parseDouble(owner.getLastOnionProfit());
            double onionToday = (double)onionInt / 100;
            double moneyToday = Double.parseDouble(owner.getLastInvestProfit());
            double today = onionToday + moneyToday;
            return decimalFormatFinal.format(today);
        }

        private void initPredict() {
            // Each update redraws the bar as chart type 2; the bean is also cached for
            // getPredictBean.
            repoPredict = RoiModel.getInstance().getPredicts(cObs);
            addObservable(repoPredict, new Updatable() {
                @Override public void update() {
                    setIncomeBar(2);
                }
            });
        }

        private void initOwner() {
            repoExpmoney = ExpMoneyModel.getInstance().getExpMoney(cObs);
            repoInvestStatus = InvestModel.getInstance().getInvestStatus(cObs);
            repoOwner = OwnerModel.getInstance()
                          .getOwnerUtil(new Predicate<Result<OwnerBean>>() {
                              @Override public boolean apply(Result<OwnerBean> owner) {
                                  OwnerBean bean = owner.get();
                                  return TextUtils.isEmpty(bean.getCapitalAmount())
                                         || TextUtils.isEmpty(bean.getLastInvestProfit())
                                         || TextUtils.isEmpty(bean.getLastOnionProfit())
                                         || TextUtils.isEmpty(bean.getOnionCount())
                                         || bean.isExpire();
                              }
                          }, repoInvestStatus, repoExpmoney);
            addObservable(repoOwner, new Updatable() {
                @Override public void update() {
                    updateOwner();
                }
            });
        }

        /**
         * Called from updateOwner on each qualifying owner update; each call builds and registers
         * a fresh repository, and updateRoiHostory removes it after its first update.
         */
        private void initRoiHostory() {
            repoRoiHostory = RoiModel.getInstance().getRoiHostory();
            addObservable(repoRoiHostory, new Updatable() {
                @Override public void update() {
                    updateRoiHostory();
                }
            });
        }

        private void updateRoiHostory() {
            repoRoiHostory.get().ifSucceededSendTo(new Receiver<RoiHostoryBean>() {
                @Override public void accept(RoiHostoryBean roi) {
                    // Mode 1 draws the chart; any other mode falls back to the static image.
                    if (roi.getMode() == 1) {
                        mView.showRoiChart(roi);
                    } else {
                        mView.showRoiImage();
                    }
                }
            });
            repoRoiHostory.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView,false));
            removeObservable(repoRoiHostory);
        }

        /**
         * 画预期收益图
         *
         * @param index 传给视图的图表类型
         */
        public void setIncomeBar(final int index) {
            // repoPredict stays null until initPredict runs; both onCreate branches call it, so
            // the method does nothing only before onCreate.
            if (repoPredict != null) {
                repoPredict.get().ifSucceededSendTo(new Receiver<PredictBean>() {
                    @Override public void accept(PredictBean data) {
                        // Cached for getPredictBean, which returns null until the first successful
                        // prediction.
                        predictBean = data;
                        mView.showPredictBar(index, data);
                    }
                });
                repoPredict.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView,false));
            }
        }

        public PredictBean getPredictBean() {
            return predictBean;
        }
    } // end of Present
}
