/*
 * Confirms a finished withdrawal. initDatas shows the bank info, plus the withdrawal amount and
 * fee formatted with FormatUtil.FORMAT_MONEY_COMMON, all read as strings from the intent extras.
 * The OK button posts a GoToAccountTab event on the default EventBus and then closes the screen.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;

public class WithdrawSuccessActivity extends BaseActivity {

    /**
     * These are the extra keys that callers set. The amount and fee must be numeric strings,
     * because initDatas parses them with Double.valueOf.
     */
    public static final String PARAM_BANK_INFO  = "PARAM_BANK_INFO";
    public static final String PARAM_WITHDRAW_MONEY  = "PARAM_WITHDRAW_MONEY";
    public static final String PARAM_FEE  = "PARAM_FEE";

    private TextView bankTv;
    private TextView withdrawMoneyTv;
    private TextView feeTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_success;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        bankTv = (TextView) F(R.id.tv_bank);
        withdrawMoneyTv = (TextView) F(R.id.tv_withdraw_money);
        feeTv = (TextView) F(R.id.tv_fee);

        Button okBtn = (Button) F(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before finishing, so subscribers to GoToAccountTab get it while this
                // screen closes.
                EventBus.getDefault().post(new Event.GoToAccountTab());
                WithdrawSuccessActivity.this.finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        Bundle bundle = getIntent().getExtras();
        // Without extras, the three text views keep their layout text.
        if(bundle != null){
            String bankInfo = bundle.getString(PARAM_BANK_INFO);
            String withdrawMoney = bundle.getString(PARAM_WITHDRAW_MONEY);
            String fee = bundle.getString(PARAM_FEE);

            bankTv.setText(bankInfo);
            // Example: "1234.5" parses to 1234.5, and the shared money format then formats that
            // number.
            withdrawMoneyTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(Double.valueOf(withdrawMoney)));
            feeTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(Double.valueOf(fee)));
        }
    }
}
