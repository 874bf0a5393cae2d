/*
 * Cash withdrawal form. Owner data (balance, fee, bound card) is fetched on every onResume through
 * the OwnerDataContract presenter, and refreshUi caches it and shows the balance plus the
 * withdrawable amount (balance minus fee, floored at zero) as the input hint. A text watcher
 * limits input to two decimals and enables the button only for positive amounts. Tapping the
 * button asks the status presenter, whose callbacks route to name setup, password setup or
 * withDraw; withDraw compares amount plus fee with the balance and opens either a re-input dialog
 * or a confirm dialog that launches SinaWebWithdrawActivity. EventBus events resume withDraw after
 * password or sign-deal steps, open the success page after WITHDRAW, and close the screen on
 * GoToAccountTab.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.contract.SinaAuthContract;
import com.zenbeno.contract.WithdrawContract27;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.T;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawCashActivity extends BasePresentActivity<WithdrawContract27.Present, WithdrawContract27.View>
        implements SinaAuthContract.SinaStatusView, OwnerDataContract.View, WithdrawContract27.View {

    /**
     * Same literal as the extra key the onion exchange screen reads for cached owner data.
     */
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";
    private TextView accountBalanceTv;
    private TextView queueMoneyTv;
    private EditText edtMoney;
    private View btnWithdraw;
    private TextView tvChangeBank;

    private SinaAuthContract.SinaStatusPresent mSinaStatusPresent;
    private OwnerDataContract.Present mOwnerDataPresent;
    private OwnerDataBean mOwnerData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_cash27;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        accountBalanceTv = (TextView) F(R.id.tv_account_balance);
        queueMoneyTv = (TextView) F(R.id.tv_queue_money);
        edtMoney = (EditText) F(R.id.edt_money);
        tvChangeBank = (TextView) F(R.id.tvChangeBank);
        btnWithdraw = F(R.id.btnWithdraw);
        TextView withdrawExplainTv = (TextView) F(R.id.tv_withdraw_explain);

        edtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入限制只能输入两位小数
                String rawString = s.toString().trim();
                // A third decimal is dropped: "12.345" has length 6 and its last "." at index 2 =
                // 6 - 4, so the text becomes "12.34". setText fires the watcher again, and the
                // shorter text no longer matches.
                if (rawString.contains(".") && rawString.length() - 4 == rawString.lastIndexOf(".")) {
                    rawString.substring(0, rawString.length() - 1);
                    edtMoney.setText(rawString.substring(0, rawString.length() - 1));
                    edtMoney.setSelection(edtMoney.getText().toString().length());//光标置于最后
                } else if (rawString.length() == 1 && ".".equals(rawString)) {
                    rawString = "0.";
                    edtMoney.setText(rawString);
                    edtMoney.setSelection(rawString.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after any rewrite in onTextChanged; empty, non-positive or unparseable text
                // disables the button.
                int moneyLength = edtMoney.getText().toString().trim().length();
                if (moneyLength <= 0) {
                    btnWithdraw.setEnabled(false);
                } else {
                    try {
                        double num = Double.parseDouble(edtMoney.getText().toString().trim());
                        if (num > 0) {
                            btnWithdraw.setEnabled(true);
                        } else {
                            btnWithdraw.setEnabled(false);
                        }
                    } catch (NumberFormatException e) {
                        btnWithdraw.setEnabled(false);
                    }
                }
            }
        });

        withdrawExplainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemExplainActivity.navToThis(WithdrawCashActivity.this, RedeemExplainActivity.TYPE_WITHDRAW);
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No withdrawal starts directly; it proceeds only from the status callbacks below.
                mSinaStatusPresent.initSinaStatus();
            }
        });

        tvChangeBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(WithdrawCashActivity.this, "绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线");
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        // Registration here is matched by unregister in onDestroy, as are both presenters created
        // below.
        EventBus.getDefault().register(this);

        mOwnerDataPresent = new OwnerDataContract.Present();
        mOwnerDataPresent.onCreate(this);

        mSinaStatusPresent = new SinaAuthContract.SinaStatusPresent();
        mSinaStatusPresent.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the balance and fee shown are refreshed after returning
        // from another screen.
        mOwnerDataPresent.getOwnerData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mOwnerDataPresent.onDestroy();
        mSinaStatusPresent.onDestroy();
    }

    @Override
    protected WithdrawContract27.Present createPresent() {
        return new WithdrawContract27.Present();
    }

    @Override
    protected WithdrawContract27.View getPresentView() {
        return this;
    }

    @Override
    public void refreshUi(OwnerDataBean ownerData) {
        // A null result leaves the previous cache and texts in place.
        if (ownerData != null) {
            //缓存当前信息
            mOwnerData = ownerData;

            //可用余额
            BigDecimal balance = new BigDecimal(ownerData.getAmountBalance());
            String balanceStr = String.format("当前可用余额(元)：%s", FormatUtil.FORMAT_MONEY_COMMON.format(balance));
            accountBalanceTv.setText(balanceStr);

            BigDecimal withdrawFee = new BigDecimal(mOwnerData.getWithdrawFee());
            BigDecimal amountBalance = new BigDecimal(mOwnerData.getAmountBalance());
            BigDecimal withdrawMoney = new BigDecimal(0);
            // Example: balance 100.00 and fee 2 give a hint of 98.00; balance 1.50 and fee 2 give
            // 0, not a negative amount.
            if (amountBalance.compareTo(withdrawFee) > 0) {
                withdrawMoney = amountBalance.subtract(withdrawFee);
            }
            edtMoney.setHint("可提现金额¥" + FormatUtil.FORMAT_MONEY_COMMON.format(withdrawMoney) + "元");
        }
    }

    @Override
    public void needNameAuth() {
        SinaOptActivity.navToFmNameAuth(this, "extra_from_withdraw");
    }

    @Override
    public void needPassword() {
        SinaOptActivity.navToPayPassword(this, "extra_from_withdraw");
    }

    @Override
    public void needSignDeal() {
        withDraw();
    }

    @Override
    public void signDealFinish() {
        withDraw();
    }

    @Subscribe
    public void onEventMainThread(Event.SinaOpt opt) {
        // After password or sign-deal setup the flow continues into the balance check; WITHDRAW
        // means the submission finished.
        if (opt.opt == Event.SinaOpt.PASSWORD || opt.opt == Event.SinaOpt.SIGN_DEAL) {
            withDraw();
        } else if (opt.opt == Event.SinaOpt.WITHDRAW) {
            //提交提现成功后跳转成功页面
            String bankInfo = getCardInfo(mOwnerData);
            Bundle bundle = new Bundle();
            bundle.putString("PARAM_WITHDRAW_MONEY", edtMoney.getText().toString().trim());
            bundle.putString("PARAM_FEE", mOwnerData.getWithdrawFee());
            bundle.putString("PARAM_BANK_INFO", bankInfo);
            openActivity(WithdrawSuccessActivity.class, bundle);
        }
    }

    /**
     * Returns an empty string when there is no card info; otherwise the bank name plus the last
     * four characters of the card number, which must be at least four long.
     */
    private String getCardInfo(OwnerDataBean ownerDataBean) {
        String cardInfo = "";
        if (ownerDataBean.getCardInfo() != null) {
            String bankName = ownerDataBean.getCardInfo().getBankName();
            String cardNum = ownerDataBean.getCardInfo().getCardBankId();
            //截取卡尾号
            StringBuilder sb = new StringBuilder(bankName);
            sb.append(" ").append("尾号").append(cardNum.substring(cardNum.length() - 4, cardNum.length()));
            cardInfo = sb.toString();
        }
        return cardInfo;
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToAccountHome(Event.GoToAccountTab opt) {
        finish();
    }


    private void withDraw() {
        final String withdrawMoney = edtMoney.getText().toString().trim();
        // Without cached owner data the balance cannot be checked, so a toast is shown and a
        // refetch started; the user must tap again.
        if (mOwnerData == null) {
            T.showShort(WithdrawCashActivity.this, "网络异常");
            mOwnerDataPresent.getOwnerData();
            return;
        }

        // Example with balance 100: entering 98 gives 98 + 2 = 100, which is not greater, so the
        // confirm dialog opens; entering 99 gives 101 and the re-input dialog opens.
        BigDecimal a = new BigDecimal(withdrawMoney).add(new BigDecimal(mOwnerData.getWithdrawFee()));
        BigDecimal b = new BigDecimal(mOwnerData.getAmountBalance());
        if (a.compareTo(b) > 0) { //大于可用余额
            showReInputDialog();
        } else {
            navi2SinaWithdraw(withdrawMoney);
        }
    }

    /**
     * 显示重新输入金额对话框
     */
    private void showReInputDialog() {
        // The button stays unclickable while this dialog is up and is restored only by its OK
        // handler.
        btnWithdraw.setClickable(false);
        final FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("提现金额大于可用余额，请重新输入（提现时将会从可用余额扣除2元手续费）")
                .setOkButton("重新输入");
        final FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                btnWithdraw.setClickable(true);
            }
        });

        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    /**
     * 确认后跳转进入新浪提现
     */
    public void navi2SinaWithdraw(final String withdrawMoney) {
        // withdrawMoney is captured as already validated against the balance and passed unchanged
        // to the web withdrawal screen when the user continues.
        final FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent("为保障资金交易安全，提现申请提交后，系统将会冻结该笔资金及相应手续费10分钟，是否继续提现？")
                .setOkButton("继续")
                .setCancelButton("取消");
        final FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                SinaWebWithdrawActivity.navTothis(WithdrawCashActivity.this, withdrawMoney);
            }
        });
        fm.setClickCancel(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }
}
