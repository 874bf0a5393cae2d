/*
 * Base screen for a web checkout flow that runs in a WebView and reports back through a presenter.
 * Subclasses supply the title, a return-URL marker and the presenter. initDatas sets up the
 * WebView, then asks the presenter to start the operation with that marker and an amount, and the
 * presenter answers through loadUrl or loadHtml. When a page navigates to a URL containing the
 * marker, the presenter is told through notifyServer, and subclasses react in notifySucceed. The
 * WebView follows the activity's pause, resume and destroy calls.
 */
package com.android.jalnoren;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.zenbeno.contract.SinaCheckStandContract;

public abstract class SinaWebAbsActivity extends BasePresentActivity<SinaCheckStandContract.SinaWebAbsPresent, SinaCheckStandContract.SinaWebView> implements SinaCheckStandContract.SinaWebView {
    /**
     * Markers searched for inside navigated URLs; each concrete screen returns one of them from
     * getReturnUrl.
     */
    public static final String RETURN_URL_WITHDRAW = "onion_withdraw";
    public static final String RETURN_URL_RECHARGE = "onion_recharge";
    public static final String RETURN_URL_CHANGECARD = "onion_changeCard";
    public static final String RETURN_URL_PAY_PASSWORD = "onion_pay_password";
    public static final String RETURN_URL_SIGN_DEAL = "onion_sign_deal";
    protected WebView web;
    protected Appbar appbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sina_web;
    }

    protected abstract String getReturnUrl();

    protected abstract String getAppTitle();

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        appbar = (Appbar) F(R.id.appbar);
        web = (WebView) F(R.id.webview);
        appbar = (Appbar) F(R.id.appbar);

        // The back arrow goes through onBackPressed, so it also steps back through web history
        // before closing.
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        appbar.setTitle(getAppTitle());
        setWebview(web);
        // The amount is the string "0" unless a "money" extra was sent, as with the change-card
        // launcher, which sets none.
        String money = "0";
        if (getIntent().hasExtra("money")) {
            money = getIntent().getStringExtra("money");
        }

        mPresent.initSinaOpt(getReturnUrl(), money);
    }

    private void setWebview(WebView web) {
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by substring, so the marker may appear anywhere in the URL;
                // returning false lets the WebView load the URL itself whether or not it matched.
                if (url.indexOf(getReturnUrl()) != -1) {
                    mPresent.notifyServer(url);
                }
                return false;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    @Override
    public void loadHtml(String html) {
        web.loadData(html, "text/html", "UTF-8");
    }

    @Override
    protected SinaCheckStandContract.SinaWebView getPresentView() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Back first walks pages visited inside the WebView; the screen closes only when no
        // history is left.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        web.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        web.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web.destroy();
    }
}
