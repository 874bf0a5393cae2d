/*
 * Shows the progress of a withdrawal request. navToThis puts a WithdrawProcessBean under the
 * "withdraw" extra, initViews binds the app bar, a web view and three step indicators, and
 * initDatas reads the bean back. initDatas renders the bean's HTML in the web view and colors each
 * step whose status is "done". initDatas uses the view fields that initViews assigns, so it relies
 * on those views being bound first. The web view is paused, resumed and destroyed along with the
 * activity.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.zenbeno.model.bean.WithdrawProcessBean;

import java.util.List;

public class WithdrawProcessActivity extends BaseActivity{
    private Appbar appbar;
    private WebView webview;

    private ImageView iv1;
    private View vLine1;
    private TextView tv1;
    private ImageView iv2;
    private View vLine2;
    private TextView tv2;
    private ImageView iv3;
    private TextView tv3;

    /**
     * The "withdraw" key must match the one initDatas reads with getSerializableExtra.
     */
    public static void navToThis(Context c, WithdrawProcessBean bean){
        Intent i = new Intent(c, WithdrawProcessActivity.class);
        i.putExtra("withdraw", bean);
        c.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_process;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = (Appbar) F(R.id.appbar);
        webview = (WebView) F(R.id.webview);

        iv1 = (ImageView) F(R.id.iv1);
        vLine1 = F(R.id.vLine1);
        tv1 = (TextView) F(R.id.tvBar1);
        iv2 = (ImageView) F(R.id.iv2);
        vLine2 = F(R.id.vLine2);
        tv2 = (TextView) F(R.id.tvBar2);
        iv3 = (ImageView) F(R.id.iv3);
        tv3 = (TextView) F(R.id.tvBar3);

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        WithdrawProcessBean bean = (WithdrawProcessBean) getIntent().getSerializableExtra("withdraw");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webview.requestFocus();
        setWebH5StoreAndUserAgent(webview);
        // With null base and history URLs, the HTML string is loaded as inline UTF-8 data.
        webview.loadDataWithBaseURL(null, bean.getHtml(), "text/html", "utf-8", null);

        List<WithdrawProcessBean.Step> steps = bean.getSteps();
        // Steps are styled only when exactly three arrive; any other count leaves every indicator
        // with its layout look. Each step is checked on its own, so the statuses done, pending,
        // done color steps 1 and 3 but not step 2.
        if(steps.size() == 3){
            // The first two steps also color the connector line after them; step 3 has no line.
            if("done".equals(steps.get(0).getStatus())){
                iv1.setImageResource(R.drawable.item_bar_04);
                vLine1.setBackgroundColor(getResources().getColor(R.color.theme_red));
                tv1.setTextColor(getResources().getColor(R.color.theme_red));
            }
            if("done".equals(steps.get(1).getStatus())){
                iv2.setImageResource(R.drawable.item_bar_04);
                vLine2.setBackgroundColor(getResources().getColor(R.color.theme_red));
                tv2.setTextColor(getResources().getColor(R.color.theme_red));
            }
            if("done".equals(steps.get(2).getStatus())){
                iv3.setImageResource(R.drawable.item_bar_04);
                tv3.setTextColor(getResources().getColor(R.color.theme_red));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view while the activity is paused; onResume restarts it.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after the activity's own teardown, so the web view must not be used after
        // this.
        webview.destroy();
    }
}
