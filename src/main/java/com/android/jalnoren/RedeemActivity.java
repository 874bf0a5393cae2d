/*
 * Lets the user enter an amount to redeem, checks it against the redeemable total, and then goes
 * through a limit check and a payment password before submitting. The redeemable total comes from
 * an OwnerDataBean in the intent extras when one is present; otherwise getOwnerData is requested
 * from the presenter. Either way showMaxRedeemMoney stores the total in MMAX_REDEEM. Text-change
 * callbacks keep the amount to at most two decimals and enable the button only for amounts above
 * zero and not above that total. Tapping the button calls checkRedeemLimit, and the result type
 * picks a notice, a confirmation or the password dialog, which finally calls redeemMoney.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.contract.RedeemContract;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.RedeemLimitBean;
import com.zenbeno.util.T;

import java.math.BigDecimal;

public class RedeemActivity extends BaseActivity implements RedeemContract.View, TextWatcher {

    private EditText edtMoney;
    private View redeemBtn;
    /**
     * Redeemable total. It stays 0 until showMaxRedeemMoney runs, so until then afterTextChanged
     * keeps the button disabled for any positive entry.
     */
    private double MMAX_REDEEM = 0;//可用金额
    private TextView redeemAmountTv;
    private TextView onceRedeemLimitTv;
    private TextView dayRedeemLimitTv;

    private RedeemContract.Present mPresent;
    /**
     * Intent extra key for a Serializable OwnerDataBean. When it is present, initDatas uses it
     * instead of asking the presenter.
     */
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redeem;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appBar = F(R.id.appbar);
        edtMoney = F(R.id.edt_money);
        redeemBtn = F(R.id.btn_redeem);
        redeemAmountTv = F(R.id.tv_redeem_amount);
        onceRedeemLimitTv = F(R.id.tv_once_redeem_limit);
        dayRedeemLimitTv = F(R.id.tv_day_redeem_limit);
        edtMoney.addTextChangedListener(this);
        appBar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemExplainActivity.navToThis(RedeemActivity.this,RedeemExplainActivity.TYPE_REDEEM);
            }
        });

    }

    @Override
    protected void initDatas() {
        super.initDatas();

        mPresent = new RedeemContract.Present();
        // Binds this activity as the presenter's view; onDestroy releases it again.
        mPresent.onCreate(this);
        redeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            OwnerDataBean ownerDataBean = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);
            if (ownerDataBean != null) {
                showMaxRedeemMoney(ownerDataBean);
                // Returning here skips the getOwnerData request below when the caller already
                // supplied the data.
                return;
            }
        }
        mPresent.getOwnerData();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String strContent = s.toString().trim();
        // Trims a third decimal digit. The last dot sits 4 from the end only when three digits
        // follow it: "12.345" has length 6 and its dot at index 2, so the text becomes "12.34" and
        // the cursor moves to the end. Because the new text has only two decimals, the nested
        // callback from setText does not trim again.
        if (strContent.contains(".") && ((strContent.length() - 4) == strContent.lastIndexOf("."))) {
            strContent.substring(0, strContent.length() - 1);
            edtMoney.setText(strContent.substring(0, strContent.length() - 1));
            edtMoney.setSelection(edtMoney.getText().toString().length());
        } else if (strContent.length() == 1 && ".".equals(strContent)) {
            // A lone dot becomes "0.", so the field never holds a bare dot, which BigDecimal
            // cannot parse.
            strContent = "0.";
            edtMoney.setText(strContent);
            edtMoney.setSelection(strContent.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        int strLength = edtMoney.getText().toString().trim().length();
        if (strLength > 0) {
            BigDecimal money = new BigDecimal(edtMoney.getText().toString().trim());
            // MMAX_REDEEM is compared through its string form, so a total of 100.5 becomes
            // BigDecimal("100.5") rather than the double's binary expansion. An entry of 100.5
            // enables the button; 100.51 does not.
            if (money.doubleValue() > 0 && money.compareTo(new BigDecimal(MMAX_REDEEM + "")) <= 0) {
                redeemBtn.setEnabled(true);
                return;
            }
        }
        redeemBtn.setEnabled(false);
    }

    private void redeem() {
        String redeemStr = edtMoney.getText().toString().trim();
        BigDecimal redeemFloat = new BigDecimal(redeemStr);
        // Repeats the button's range check at click time and shows a toast for each out-of-range
        // case. Only amounts in (0, MMAX_REDEEM] reach the presenter's limit check.
        if (redeemFloat.compareTo(new BigDecimal("0")) <= 0) {
            showToast("请输入大于0的数");
        } else if (redeemFloat.compareTo(new BigDecimal(MMAX_REDEEM + "")) > 0) {
            showToast("你的最大赎回金额为" + FormatUtil.FORMAT_MONEY_COMMON.format(MMAX_REDEEM) + "元");
        } else {
            mPresent.checkRedeemLimit(redeemStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void showMaxRedeemMoney(OwnerDataBean ownerDataBean) {
        // Stores the total that both range checks use. The hint and the three labels are formatted
        // with FormatUtil.FORMAT_MONEY_COMMON.
        MMAX_REDEEM = ownerDataBean.getUsefulRedeem();
        edtMoney.setHint("可赎回"+"¥" + FormatUtil.FORMAT_MONEY_COMMON.format(ownerDataBean.getUsefulRedeem()));
        redeemAmountTv.setText(String.format("可赎回总额：%s元",FormatUtil.FORMAT_MONEY_COMMON.format(ownerDataBean.getUsefulRedeem())));
        onceRedeemLimitTv.setText(String.format("单次赎回上限：%s元",FormatUtil.FORMAT_MONEY_COMMON.format(ownerDataBean.getOnceRedeem())));
        dayRedeemLimitTv.setText(String.format("单日赎回上限：%s元",FormatUtil.FORMAT_MONEY_COMMON.format(ownerDataBean.getDayRedeem())));

    }

    public void showOnionPwdDialog() {
        //显示支付密码弹窗
        FmDlgPassword dlgPassword = new FmDlgPassword();
        dlgPassword.setPasswordListener(new FmDlgPassword.PasswordListener() {
            @Override
            public void onGetPassword(String passWord) {
                // The amount is reread from the field when the password arrives, not carried over
                // from the checked value.
                String redeemMoney = edtMoney.getText().toString().trim();
                mPresent.redeemMoney(redeemMoney, passWord);
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), dlgPassword);
    }

    @Override
    public void checkRedeemLimitResult(RedeemLimitBean result) {
        // Result type 1 shows a notice and resets the field to "0", which disables the button.
        // Type 2 shows a notice only. Types 3 and 4 ask for confirmation before the password, and
        // type 5 goes straight to the password dialog. Any other type shows its message as a
        // toast.
        if (result.getType() == 1) {
            showCommonDialog(result.getMessage(), "重新输入");
            edtMoney.setText("0");
        } else if (result.getType() == 2) {
            showCommonDialog(result.getMessage(), "知道了");
        } else if (result.getType() == 3) {
            showRedeemDialog(result.getMessage());
        } else if (result.getType() == 4) {
            showRedeemDialog(result.getMessage());
        } else if (result.getType() == 5) {
            showOnionPwdDialog();
        } else {
            showToast(result.getMessage());
        }
    }

    @Override
    public void showRedeemSuccessDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder().setContent("    赎回申请成功，\n资金将在2-7天内转入可用余额，记得查收哦！").setOkButton("确定");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fragment) {
                fragment.dismiss();
                // Once the user acknowledges success, this screen closes as well as the dialog.
                finish();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    public void showRedeemDialog(String message) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder().setContent(message).
                setCancelButton("再想想").setOkButton("确定赎回");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fragment) {

                // The password dialog is shown before this confirmation is dismissed.
                showOnionPwdDialog();
                fragment.dismiss();

            }
        });
        fm.setClickCancel(new OnClickDlgListener() {
            @Override
            public void onClick(View view, DialogFragment fragment) {
                fragment.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);

    }

    /**
     * Shows a dialog with only a dismiss button labelled cancelBtn; no click listeners are
     * attached here.
     */
    private void showCommonDialog(String message, String cancelBtn) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder().setContent(message).setCancelButton(cancelBtn);
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void onFail(Throwable throwable) {
        // Failures show a short toast with the text from AgeraException.getErrorMsg.
        T.showShort(this, AgeraException.getErrorMsg(throwable));
    }
}
