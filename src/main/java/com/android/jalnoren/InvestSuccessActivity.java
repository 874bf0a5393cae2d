/*
 * Shows the outcome of one investment from intent extras alone: the total amount followed by 元,
 * 投资成功 when the int status is 1 and 排队中 for any other value, and the submit, invest and profit
 * times. Both the app bar's back arrow and the OK button just finish the screen.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;

/**
 * Result of an investment made on InvestConfirmActivity: the amount, whether it is invested
 * ("status" 1) or still queueing, and when it was submitted, is invested and starts to earn.
 */
public class InvestSuccessActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest_success;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // Every value shown below is read from this intent; nothing is fetched from the server.
        Intent intent = getIntent();
        Appbar appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) F(R.id.tvMoney)).setText(intent.getStringExtra("money_total") + "元");
        ((TextView) F(R.id.tvStatus)).setText(intent.getIntExtra("status", 0) == 1 ? "投资成功" : "排队中");
        ((TextView) F(R.id.tvSubmitTime)).setText(textOf(intent.getStringExtra("submitTime")));
        ((TextView) F(R.id.tvInvestTime)).setText(textOf(intent.getStringExtra("investTime")));
        ((TextView) F(R.id.tvProfitTime)).setText(textOf(intent.getStringExtra("profitTime")));
        // Same effect as the back arrow: the screen closes with no result set.
        F(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps a null time to an empty string; a time that is present is shown as it was sent.
     */
    private static String textOf(String time) {
        return time == null ? "" : time;
    }
}
