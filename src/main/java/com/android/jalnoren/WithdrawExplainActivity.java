/*
 * Shows the withdrawal explanation layout, and closes the screen when the app bar's left control
 * is clicked.
 */
package com.android.jalnoren;

import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;

public class WithdrawExplainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_explain;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the activity; no result is set for the caller.
                finish();
            }
        });
    }
}
