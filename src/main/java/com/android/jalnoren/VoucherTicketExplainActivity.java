/*
 * Screen that shows the voucher ticket explanation layout returned by getLayoutId; in initViews
 * the app bar's left button finishes the activity, so the user goes back to the screen beneath it.
 */
package com.android.jalnoren;

import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;

public class VoucherTicketExplainActivity extends BaseActivity {
    private Appbar appbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voucher_ticket_explain;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoucherTicketExplainActivity.this.finish();
            }
        });
    }
}
