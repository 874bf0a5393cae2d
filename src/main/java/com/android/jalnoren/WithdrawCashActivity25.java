/*
 * A withdrawal screen that serves as the view side of WithdrawContract. initDatas creates the
 * presenter and binds this activity to it with onCreate, and onDestroy releases it. The withdraw
 * button passes the trimmed amount text to tryWithdraw. The presenter answers through the show*
 * callbacks: some fill the card and account views, others open a fee or coupon confirmation
 * dialog, which leads to withdrawCoupon or to a password dialog whose input goes to withdraw. A
 * TextWatcher keeps the amount field to two decimals, collapses leading zeros and clamps the value
 * between MIN_WITHDRAW and the presenter's maximum.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.AlaUtil;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.contract.WithdrawContract;
import com.zenbeno.util.T;

public class WithdrawCashActivity25 extends BaseActivity implements WithdrawContract.View {

    private Appbar appbar;
    private TextView tvBank, tvAccount, tvInvest, tvChangeBank, tvDesc;
    private EditText edtMoney;
    private View btnWithdraw;

    /**
     * Lower bound used by the amount watcher; a value of -1 here would turn clamping off. It stays
     * 0 in this class, so any parsed value below zero is replaced with "0.0".
     */
    private float MIN_WITHDRAW = 0;
    private OnionProgressDialog pd;
    private WithdrawContract.Present mPresent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_cash25;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        appbar = (Appbar) F(R.id.appbar);
        tvBank = (TextView) F(R.id.tvBank);
        edtMoney = (EditText) F(R.id.edt_money);
        tvAccount = (TextView) F(R.id.tvAccount);
        tvInvest = (TextView) F(R.id.tvInvest);
        tvChangeBank = (TextView) F(R.id.tvChangeBank);
        btnWithdraw = F(R.id.btnWithdraw);
        tvDesc = (TextView) F(R.id.tvDesc);

        // The right appbar button opens the withdrawal explanation screen, and the left one closes
        // this screen.
        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(WithdrawExplainActivity.class);
            }
        });
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initEdtMoney();
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        // The presenter is created and bound here and released in onDestroy, so every view
        // callback below depends on this step.
        mPresent = new WithdrawContract.Present();
        mPresent.onCreate(this);

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw trimmed text is handed on without being parsed or range-checked here.
                String money = edtMoney.getText().toString().trim();
                mPresent.tryWithdraw(money);
            }
        });

        // One handler is shared by the change-card text and the presenter's initAccountInfo. It
        // shows a progress indicator, shows a toast saying the card cannot be changed after
        // binding except in special cases, and hides the progress right away.
        Ageras.OnClickReser click = new Ageras.OnClickReser() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                showProgress("查询中", true);
                T.showShort(WithdrawCashActivity25.this, "绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线");
                hideProgress();
            }
        };
        tvChangeBank.setOnClickListener(click);
        mPresent.initAccountInfo(click);

        Intent intent = getIntent();
        // Only when the "isFrom" extra equals MissionActivity's simple class name is the withdraw
        // button disabled and initFulfillWithDraw requested instead; a missing or different extra
        // keeps the normal flow.
        if (intent.hasExtra("isFrom")) {
            String isFrom = intent.getStringExtra("isFrom");
            if (isFrom.equals(MissionActivity.class.getSimpleName())) {
                btnWithdraw.setEnabled(false);
                mPresent.initFulfillWithDraw();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    private void initEdtMoney() {
        edtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The maximum is read again on every edit, so the latest value from the presenter
                // applies.
                float MAX_WITHDRAW = (float) mPresent.getMaxWithdraw();

                // Cuts input to two decimals. For example, with "12.345" the dot is at index 2,
                // 6-1-2=3 is greater than 2, so the text becomes substring(0,5)="12.34" and the
                // cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edtMoney.setText(s);
                        edtMoney.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edtMoney.setText(s);
                    edtMoney.setSelection(2);
                }

                // A leading zero that is not followed by "." collapses to "0". For example, "05"
                // becomes "0" and the method returns before clamping, while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edtMoney.setText(s.subSequence(0, 1));
                        edtMoney.setSelection(1);
                        return;
                    }
                }

                if (s == null || s.equals("")) return;

                // Clamping is skipped when either bound is -1.
                if (MIN_WITHDRAW != -1 && MAX_WITHDRAW != -1) {
                    float num = 0;
                    try {
                        // Text that cannot be parsed leaves num at 0, which the bounds below leave
                        // unchanged when the minimum is 0.
                        num = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                    }

                    // An amount over the maximum is replaced with the float's string, so a maximum
                    // of 500 becomes "500.0". An amount below the minimum becomes the minimum's
                    // string. Each setText runs this watcher again on the new text.
                    if (num > MAX_WITHDRAW) {
                        s = String.valueOf(MAX_WITHDRAW);
                        edtMoney.setText(s);
                    } else if (num < MIN_WITHDRAW) {
                        s = String.valueOf(MIN_WITHDRAW);
                        edtMoney.setText(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the maximum check after the edit. When the value is over the maximum, it
                // shows a toast stating the largest withdrawable amount and resets the text to
                // that maximum.
                float MAX_WITHDRAW = (float) mPresent.getMaxWithdraw();

                if (s == null || s.equals("")) return;

                if (MIN_WITHDRAW != -1 && MAX_WITHDRAW != -1) {
                    float num = 0;
                    try {
                        num = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                    }

                    if (num > MAX_WITHDRAW) {
                        Toast.makeText(WithdrawCashActivity25.this, "可提现金额最多为: "
                                + MAX_WITHDRAW, Toast.LENGTH_SHORT).show();
                        edtMoney.setText(String.valueOf(MAX_WITHDRAW));
                        return;
                    }
                }
            }
        });
    }


    @Override
    public void onFail(Throwable throwable) {
        // The message is taken from the throwable by AgeraException, and any open progress dialog
        // is closed.
        T.showShort(this, AgeraException.getErrorMsg(throwable));
        if (pd != null) pd.dismiss();
    }

    @Override
    public void showCardInfo(String name, String id) {
        // Builds the card label as the name, a newline, the debit-card label, then the last four
        // characters of id. For example, "6222001234" gives "…1234". The id must have at least
        // four characters or substring throws.
        StringBuilder sb = new StringBuilder(name);
        sb.append("\n");
        sb.append("储蓄卡");
        sb.append(id.substring(id.length() - 4, id.length()));
        tvBank.setText(sb.toString());
    }

    @Override
    public void showWithdrawMax(String MAX_WITHDRAW) {
        try {
            // The maximum appears only as the field's hint, formatted with AlaUtil.DECI_FORMAT. A
            // string that cannot be parsed leaves the hint unchanged because the exception is
            // swallowed.
            String s = AlaUtil.DECI_FORMAT.format(Double.parseDouble(MAX_WITHDRAW));
            edtMoney.setHint(s);
        } catch (Exception e) {
        }
    }

    @Override
    public void showUserAccount(String account, String invest) {
        tvAccount.setText(account);
        tvInvest.setText(invest);
    }

    @Override
    public void showCardChangable() {
        // When the card can be changed, the binding screen opens after any progress dialog is
        // closed.
        if (pd != null) pd.dismiss();
        openActivity(BoundCardActivity.class);
    }

    @Override
    public void showwithdrawSucceed() {
        T.showShort(this, "提现成功");

        // RESULT_OK tells the calling screen that the withdrawal succeeded before this screen
        // finishes.
        setResult(Activity.RESULT_OK);

        if (pd != null) pd.dismiss();
        finish();
    }

    @Override
    public void showWithdrawFeeDialog(final String money, String fee) {
        // Tells the user that more than two withdrawals were made this month and that the given
        // fee will come out of the balance. Confirming calls withdrawCoupon with the same captured
        // amount, and cancelling only closes the dialog.
        String msg = "你本月提现次数已经超过2次，本次提现将从账户余额中收取" + fee + "元手续费";
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(msg).setOkButton("继续提现").setCancelButton("取消");

        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                mPresent.withdrawCoupon(money);
            }
        });
        fm.show(getSupportFragmentManager(), fm.getClass().getName());
    }

    @Override
    public void showWithdrawCouponDialog(String tips) {
        // Shows the presenter's tips text; confirming moves on to the password dialog.
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(tips)
                .setOkButton("继续提现").setCancelButton("取消");

        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                showPassworkDialog();
            }
        });
        fm.show(getSupportFragmentManager(), fm.getClass().getName());
    }

    @Override
    public void showPassworkDialog() {
        FmDlgPassword fm = new FmDlgPassword();
        fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
            @Override
            public void onGetPassword(String password) {
                // Only the entered password is passed here; the amount is not part of this call.
                mPresent.withdraw(password);
            }
        });
        fm.show(getSupportFragmentManager(), fm.getClass().getName());
    }

    @Override
    public void showToast(String msg) {
        T.showShort(this, msg);
    }
}
