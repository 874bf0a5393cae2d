/*
 * Product introduction fragment whose only behavior is opening the risk-warning page in
 * WebActivity, passing a title and URL in a Bundle, when the risk-warning text is tapped.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.FmBase;

public class FmProductIntro extends FmBase {

    private TextView tvRiskwarn;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_product_intro;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvRiskwarn = F(R.id.tvRiskWarn);
    }

    @Override
    protected void initData() {
        super.initData();
        tvRiskwarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "title" and "url" bundle keys as the other WebActivity launches in
                // these fragments.
                Bundle bundle = new Bundle();
                bundle.putString("title", "风险提示");
                bundle.putString("url", "https://www.lender.example/app/app/views/riskwarning.html");
                openActivity(WebActivity.class, bundle);
            }
        });
    }
}
