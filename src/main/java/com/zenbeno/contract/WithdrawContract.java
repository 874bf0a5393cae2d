/*
 * Presenter and view contract for a withdrawal screen. onCreate loads the user's bank cards.
 * initAccountInfo loads the owner's balance, invested amount and fee, and its updatable then
 * either checks whether the card can be changed or computes the maximum withdrawal, depending on
 * the click flag. A withdrawal runs in order: tryWithdraw checks status and amount and may show a
 * fee dialog, withdrawCoupon shows tips or the password dialog, and withdraw submits the stored
 * amount with the password. tryWithdraw reads repoOnwer, so initAccountInfo has to run before it.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.google.android.agera.Observable;
import com.google.android.agera.Predicate;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.model.BankModel;
import com.zenbeno.model.CouponModel;
import com.zenbeno.model.NewsGuideModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.WithdrawModel;
import com.zenbeno.model.bean.OwnerBean;
import com.zenbeno.model.bean.UserCardBean;
import com.zenbeno.model.bean.WithdrawCouponBean;

import java.util.List;

public class WithdrawContract {

    public interface View extends Contracts.IReloginView {
        void showUserAccount(String balance, String investAmount);

        void showWithdrawMax(String money);

        void showCardInfo(String bank, String cardNo);

        void showwithdrawSucceed();

        void showCardChangable();

        void showWithdrawFeeDialog(String money, String providerFee);

        void showPassworkDialog();

        void showWithdrawCouponDialog(String tips);

        @Override void showToast(String msg);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<OwnerBean>> repoOnwer;
        private Repository<Result<List<UserCardBean>>> repoCard;
        private Repository<Result<WithdrawCouponBean>> repoWithdrawCoupon;
        private Repository<Result<Object>> repoWithdraw, repoFulfillWithdraw;

        /**
         * Set only in updateCardInfo and clamped there, so it is 0 until then and never negative.
         */
        private double maxWithdraw;
        /**
         * Stored by tryWithdraw after validation; withdraw sends whatever value was stored last.
         */
        private String money;

        @Override public void onCreate(View view) {
            super.onCreate(view);
            initBankInfo();
        }

        public void initFulfillWithDraw() {
            // The updatable is never removed here, so every later update of this repository shows
            // the task toast again.
            repoFulfillWithdraw = NewsGuideModel.getInstance().fulfillWithdraw();
            addObservable(repoFulfillWithdraw, new Updatable() {
                @Override public void update() {
                    updateFulfillWithDraw();
                }
            });

        }

        private void updateFulfillWithDraw() {
            // ifSucceededSendTo returns the same result, which lets the failure handler be chained
            // on it.
            repoFulfillWithdraw.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override public void accept(@NonNull Object value) {
                            mView.showToast("恭喜完成任务");
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

        public double getMaxWithdraw() {
            return maxWithdraw;
        }

        public void initBankInfo(Observable... heads) {
            repoCard = BankModel.getInstance().getUserCard();
            addObservable(repoCard, new Updatable() {
                @Override public void update() {
                    updateBankInfo();
                }
            });
        }

        private void updateBankInfo() {
            repoCard.get()
                    .ifSucceededSendTo(new Receiver<List<UserCardBean>>() {
                        @Override public void accept(List<UserCardBean> cards) {
                            // A null or empty card list leaves the view unchanged; only the first
                            // card is displayed.
                            if (cards != null && cards.size() > 0) {
                                mView.showCardInfo(
                                        cards.get(0).getBankName(),
                                        cards.get(0).getCardNum());
                            }
                        }
                    });
            repoCard.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

        public void initAccountInfo(final Ageras.OnClickReser click) {
            // True when the owner is expired or any of charge, capital, invested amount or balance
            // is empty; updateCardInfo parses three of these and tryWithdraw parses charge.
            repoOnwer = OwnerModel.getInstance()
                    .getOwner(new Predicate<Result<OwnerBean>>() {
                        @Override public boolean apply(Result<OwnerBean> res) {
                            OwnerBean owner = res.get();
                            return owner.isExpire()
                                    || TextUtils.isEmpty(owner.getCharge())
                                    || TextUtils.isEmpty(owner.getCapitalAmount())
                                    || TextUtils.isEmpty(owner.getInvestAmount())
                                    || TextUtils.isEmpty(owner.getBalance());
                        }
                    }, click);
            addObservable(repoOnwer, new Updatable() {
                @Override public void update() {
                    mView.hideProgress();
                    // The same owner result feeds both paths: when click.get() is true,
                    // card-change permission is checked, otherwise the balance and maximum
                    // withdrawal are shown.
                    if (click.get()) {
                        updateCardChange();
                    } else {
                        updateCardInfo();
                    }
                }
            });
        }

        /**
         * 提现, 先检查渠道费用, 有的话通知确认dialog
         */
        public void tryWithdraw(String money, Observable... heads) {
            String userStatus = AlaApplication.getInstance().getUserStatus();
            // Registered or authenticated users are stopped with the bind-card message before the
            // amount is looked at.
            if (OwnerModel.STATE_REGISTER.equals(userStatus) ||
                OwnerModel.STATE_AUTHEN.equals(userStatus)) {
                mView.onFail(AgeraException.msg("请先绑定银行卡"));
                return;
            }
            // "abc" or a null amount throws inside parseDouble and lands in the catch with the
            // input-error message; "0" or "-5" gets the zero-amount message.
            try {
                double dm = Double.parseDouble(money);
                if (dm <= 0) {
                    mView.onFail(AgeraException.msg("提现金额不能为0"));
                    return;
                }
            } catch (Exception e) {
                mView.onFail(AgeraException.msg("提现金额输入错误"));
                return;
            }

            this.money = money;
            // If the owner result failed, the fee check is skipped and the coupon step starts
            // directly.
            if (!repoOnwer.get().failed()) {
                // A charge of "2" gives fee 2.0, passed to the dialog as "2.0"; in that case the
                // coupon step is not started from here.
                double fee = Double.parseDouble(repoOnwer.get().get().getCharge());
                if (fee > 0.) {
                    mView.showWithdrawFeeDialog(money, String.valueOf(fee));
                    return;
                }
            }
            withdrawCoupon(money);
        }

        /**
         * 获取优惠券
         *
         * @param amount 提现金额
         */
        public void withdrawCoupon(String amount) {
            // Each call builds a new repository; updateWithdrawCoupon removes it after its first
            // update.
            repoWithdrawCoupon = CouponModel.getInstance()
                    .getWithdrawCoupon(amount);
            addObservable(repoWithdrawCoupon, new Updatable() {
                @Override public void update() {
                    updateWithdrawCoupon();
                }
            });

        }

        /**
         * 提现动作
         *
         * @param password 支付密码
         */
        public void withdraw(String password, Observable... heads) {
            mView.showProgress("提现中", false);
            // The amount comes from the field set by the last tryWithdraw, not from an argument.
            repoWithdraw = WithdrawModel.getInstance()
                    .withdraw(money, password);
            addObservable(repoWithdraw, new Updatable() {
                @Override public void update() {
                    updateWithdraw();
                }
            });
        }

        private void updateWithdrawCoupon() {
            repoWithdrawCoupon.get().ifSucceededSendTo(
                    new Receiver<WithdrawCouponBean>() {
                        @Override public void accept(
                                WithdrawCouponBean coupon) {
                            // Empty tips go straight to the password dialog; otherwise the coupon
                            // dialog shows the tips first.
                            if (TextUtils.isEmpty(coupon.getTips())) {
                                mView.showPassworkDialog();
                            } else {
                                mView.showWithdrawCouponDialog(coupon.getTips());
                            }
                        }
                    });
            repoWithdrawCoupon.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoWithdrawCoupon);
        }

        private void updateWithdraw() {
            // Exactly one of the two receivers acts; the repository is then removed, so each
            // submission reports once.
            repoWithdraw.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            repoWithdraw.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override public void accept(Object obj) {
                    mView.showwithdrawSucceed();
                }
            });
            removeObservable(repoWithdraw);
        }

        private void updateCardInfo() {
            repoOnwer.get().ifSucceededSendTo(new Receiver<OwnerBean>() {
                @Override public void accept(OwnerBean owner) {
                    mView.showUserAccount(owner.getBalance(),
                            owner.getInvestAmount());
                    // Example: invested "1000", balance "50.5" and charge "2" give 1048.5, shown
                    // as "1048.5" by String.valueOf. A charge larger than both amounts clamps the
                    // result to 0.
                    double max =
                            Double.parseDouble(owner.getInvestAmount())
                                    + Double.parseDouble(owner.getBalance())
                                    - Double.parseDouble(owner.getCharge());
                    max = Math.max(0., max);
                    maxWithdraw = max;         // 提现最大值
                    mView.showWithdrawMax(String.valueOf(max));
                }
            });
            repoOnwer.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
        }

        private void updateCardChange() {
            mView.hideProgress();
            repoOnwer.get().ifSucceededSendTo(new Receiver<OwnerBean>() {
                @Override public void accept(OwnerBean owner) {
                    // Only getCcc() == 1 allows a card change; any other value, like a failed
                    // result, shows the same no-change message.
                    if (owner.getCcc() == 1) {
                        mView.showCardChangable();
                    } else {
                        mView.onFail(
                                AgeraException.msg("绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线"));
                    }
                }
            });
            repoOnwer.get().ifFailedSendTo(
                    new AgeraAla.AlaExpctionReceiver(
                            mView,
                            AgeraException.msg("绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线")));
        }
    } // end of Present
}
