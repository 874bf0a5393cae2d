/*
 * Screen that shows the explanation layout; Change2FixedActivity opens it from its right app bar
 * button, and the left app bar button closes it.
 */
package com.android.jalnoren;

import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;

public class Change2FixedExplainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_2_fixed_explain;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        Appbar appbar = F(R.id.appbar);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
