/*
 * Exchange screen for onion units: the user types a count, and a text watcher clamps it to
 * MIN_ONION..MAX_ONION, enables the button for positive counts and shows count/100 as a coloured
 * money value. The balance, which becomes MAX_ONION, comes from an OwnerDataBean in the Intent or
 * from the presenter's initOnionData. Confirming asks SinaStatusPresent for account status; its
 * callbacks either route to name or password setup or call withdrawOnion, which opens a password
 * dialog and hands count and password to exchangeOnion. A password-success EventBus event resumes
 * the same flow.
 */
package com.android.jalnoren;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.SinaAuthContract;
import com.zenbeno.contract.WithdrawOnionContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.T;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 提现页面
 */
public class WithDrawOnionActivity extends BasePresentActivity<WithdrawOnionContract.Present, WithdrawOnionContract.View> implements WithdrawOnionContract.View, SinaAuthContract.SinaStatusView {

    private Appbar appbar;
    private Button btnOk;

    private EditText edtOnion;
    private TextView tvOnionTotal;
    private TextView tvOnionValue;

    private SinaAuthContract.SinaStatusPresent mSinaPresent;

    /**
     * Upper bound on the input; starts at 500 and is replaced by the user's balance in showOnion,
     * truncated to whole units.
     */
    private long MAX_ONION = 500;
    private int MIN_ONION = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onion_withdraw;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        btnOk = (Button) F(R.id.btnOk);
        edtOnion = (EditText) findViewById(R.id.edtOnion);
        tvOnionTotal = (TextView) findViewById(R.id.tvOnionTotal);
        tvOnionValue = (TextView) findViewById(R.id.tvOnionValue);
        appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both callbacks reparse the text: onTextChanged only refreshes the button and value
        // display, and afterTextChanged rewrites the field when the count is too large.
        edtOnion.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field skips this block, so the button state and value text keep
                // their last values.
                if (!TextUtils.isEmpty(s)) {
                    double num = 0;
                    try {
                        // Unparseable text such as "." leaves num at 0, which disables the button
                        // and shows a value of 0.
                        num = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                    }

                    // Example with MAX_ONION 120: typing "150" is clamped to 120 here, so 1.2 is
                    // shown, and afterTextChanged then rewrites the field to "120".
                    if (num > MAX_ONION) {
                        num = MAX_ONION;
                    } else if (num < MIN_ONION) {
                        num = MIN_ONION;
                    }

                    if (num > 0) {
                        setBtnEnable(true);
                    } else {
                        setBtnEnable(false);
                    }

                    // 100 units make one currency unit, so 250 is passed as 2.5 to the formatter.
                    setOnionValueText(num / 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    double num = 0;
                    try {
                        num = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                    }

                    // Rewriting the text fires the watcher again; the new value equals MAX_ONION,
                    // so this branch is not taken a second time. The selection puts the cursor
                    // after the last digit.
                    if (num > MAX_ONION) {
                        showToast("输入金额已达所选投资金额最大值");
                        String strNum = String.valueOf(MAX_ONION);
                        edtOnion.setText(String.valueOf(MAX_ONION));
                        edtOnion.setSelection(strNum.length());
                    }
                }
            }
        });

        setOnionValueText(0);
    }

    private void setBtnEnable(boolean enable) {
        btnOk.setEnabled(enable);
        if (enable) {
            btnOk.setBackgroundResource(R.drawable.btn_primary_bg);
        } else {
            btnOk.setBackgroundResource(R.drawable.btn_gray_bg);
        }
    }

    /**
     * The span covers only the formatted digits, so the trailing unit character keeps the default
     * colour; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
     */
    private void setOnionValueText(double num) {
        String strNum = FormatUtil.FORMAT_MONEY_COMMON.format(num);
        String str = strNum + "元";
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.primary));//设置字体颜色
        //setSpan  四个参数:  设置文本样式，样式的作用区域，
        ss.setSpan(ccs, 0, strNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOnionValue.setText(ss);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        //加载缓存数据
        if (getIntent().hasExtra("PARAM_OWNER_DATA")) {
            OwnerDataBean owner = (OwnerDataBean) getIntent().getSerializableExtra("PARAM_OWNER_DATA");
            showOnion(Long.parseLong(owner.getAmountOnion()));
        } else {
            mPresent.initOnionData();
        }

        // The status presenter must exist before confirm is used, and EventBus registration is
        // what delivers onSinaPasswordSucceed; both are released in onDestroy.
        mSinaPresent = new SinaAuthContract.SinaStatusPresent();
        mSinaPresent.onCreate(this);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSinaPresent.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void confirm(View view) {
        String onionNum = edtOnion.getText().toString().trim();
        // Only an empty field or exactly "0" is rejected here; any other text goes on to the
        // account status check.
        if (TextUtils.isEmpty(onionNum) || "0".equals(onionNum)) {
            Toast.makeText(getApplicationContext(), "请输入有效的洋葱个数", Toast.LENGTH_SHORT).show();
            edtOnion.requestFocus();
        } else {
            mSinaPresent.initSinaStatus();
        }
    }

    private void withdrawOnion() {
        // The count is read once when the dialog is built, so the amount sent is the one shown
        // when the dialog opened.
        final String onionNum = edtOnion.getText().toString().trim();
        final FmDlgPassword fm = new FmDlgPassword();
        fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
            @Override
            public void onGetPassword(String password) {
                mPresent.exchangeOnion(onionNum, password);
            }
        });

        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    protected WithdrawOnionContract.Present createPresent() {
        return new WithdrawOnionContract.Present();
    }

    @Override
    protected WithdrawOnionContract.View getPresentView() {
        return this;
    }

    @Override
    public void showOnion(double onion) {
        // The cast truncates, so a balance of 12.9 allows at most 12 units.
        MAX_ONION = (long) onion;
        tvOnionTotal.setText("当前共有" + FormatUtil.FORMAT_NUM_COMMON.format(MAX_ONION) + "个");
    }

    @Override
    public void exchangeOninoSucceed(double onion) {
        T.showShort(this, "兑换成功");
        // The balance is reduced locally, for example 120 - 20 = 100, before the screen closes.
        MAX_ONION = (long) (MAX_ONION - onion);
        tvOnionTotal.setText("当前共有" + FormatUtil.FORMAT_NUM_COMMON.format(MAX_ONION) + "个");

        finish();
    }

    @Override
    public void needNameAuth() {
        SinaOptActivity.navToFmNameAuth(this, "extra_from_onion_exchange");
    }

    @Override
    public void needPassword() {
        SinaOptActivity.navToPayPassword(this, "extra_from_onion_exchange");
    }

    /**
     * needSignDeal and signDealFinish both go straight to the password dialog.
     */
    @Override
    public void needSignDeal() {
        withdrawOnion();
    }

    @Override
    public void signDealFinish() {
        withdrawOnion();
    }

    @Subscribe
    public void onSinaPasswordSucceed(Event.SinaOpt opt) {
        // Events with any other opt value are ignored on this screen.
        if (opt.opt == Event.SinaOpt.PASSWORD) {
            withdrawOnion();
        }
    }
}
