/*
 * Hosts a BridgeWebView page opened through navToThis, which packs the url, a title (a fixed
 * default when empty) and an optional left-icon resource into the Intent. initViews wires the app
 * bar and builds the share panel and the WebProtocol bridge; the bridge's config callback shows or
 * hides the right-hand share button. initDatas then appends sessionId and appKey query parameters
 * and loads the URL. Pause, resume and destroy are forwarded to the WebView and the bridge, and
 * onResume can open GestureVerifyActivity once when the caller asked for it. Back presses first
 * close the share panel, then step back in web history, then leave the screen.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.VShare;
import com.android.jalnoren.utils.WebProtocol;
import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * web
 */
public class WebActivity extends BaseActivity {

    /**
     * Boolean Intent extra read in initDatas; when true, the next onResume opens gesture
     * verification if the application reports it enabled.
     */
    public static final String PARAM_SHOW_GESTURE = "PARAM_SHOW_GESTURE";

    private Appbar appbar;
    private BridgeWebView web;

    /**参数是否显示手势密码*/
    private boolean showGesture = false;
    private String mUrl;

    private VShare vShare;
    private WebProtocol mWebProtocol;

    /**
     * A leftImg of -1 keeps the app bar's default left icon, because both initViews and initDatas
     * skip setLeftImg for -1.
     */
    public static void navToThis(Context c, String url, String title, int leftImg) {
        Intent i = new Intent(c, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", TextUtils.isEmpty(title) ? "洋葱先生" : title);
        i.putExtra("leftRes", leftImg);
        c.startActivity(i);
    }

    public static void navToThis(Context c, String url, String title) {
        navToThis(c, url, title, -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        appbar = (Appbar) F(R.id.appbar);
        web = (BridgeWebView) F(R.id.webview);

        //初始化分享
        vShare = new VShare(F(R.id.vgShare), web, this);

        int leftRes = getIntent().getIntExtra("leftRes", -1);
        if (leftRes != -1) {
            appbar.setLeftImg(leftRes);
        }

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vShare.show();
            }
        });

        //设置web
        WebSettings set = web.getSettings();
        set.setJavaScriptEnabled(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);

        setWebH5StoreAndUserAgent(web);

        // The bridge is built over the configured WebView and the share panel, and is torn down in
        // onDestroy before the WebView itself.
        mWebProtocol = new WebProtocol(web, vShare);

        //是否显示右上角按钮
        appbar.setRightVisialbe(View.GONE);
        // The page can send config more than once; each message re-evaluates isShowMenu, so the
        // share button can be shown and later hidden again.
        mWebProtocol.registerConfig(new WebProtocol.JSCallback<WebProtocol.ConfigRec>() {
            @Override
            public void callback(WebProtocol.ConfigRec data) {
                if(data.isShowMenu()) {
                    appbar.setRightVisialbe(View.VISIBLE);
                } else {
                    appbar.setRightVisialbe(View.GONE);
                }
            }
        });
        mWebProtocol.registerReady(true);
        mWebProtocol.registerShare(null);
        mWebProtocol.registerShareApp(null);
        mWebProtocol.registerShareWX(null);
        mWebProtocol.registerShareWXFriend(null);

        web.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        Intent intent = getIntent();
        showGesture = intent.getBooleanExtra(PARAM_SHOW_GESTURE, false);
        String title = intent.getStringExtra("title");
        appbar.setTitle(title);

        // The contains checks below need this extra to be non-null.
        mUrl = getIntent().getStringExtra("url");

        String sessionId = AlaApplication.getInstance().getSessionId();
        String appKey = AlaApplication.getInstance().getAppKey();

        int leftRes = intent.getIntExtra("leftRes", -1);
        if (leftRes != -1) {
            appbar.setLeftImg(leftRes);
        }

        if (!mUrl.contains("sessionId")) {
            if (mUrl.contains("?")) {
                mUrl += "&sessionId=" + sessionId;
            } else {
                mUrl += "?sessionId=" + sessionId;
            }
        }

        if (!mUrl.contains("appKey")) {
            if (mUrl.contains("?")) {
                mUrl += "&appKey=" + appKey;
            } else {
                mUrl += "?appKey=" + appKey;
            }
        }


        web.loadUrl(mUrl);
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

        // showGesture is cleared after the check, so verification opens at most once per instance
        // rather than on every later resume.
        if (showGesture && AlaApplication.getInstance().isGestureOpen()) {
            Intent n = new Intent(this, GestureVerifyActivity.class);
            startActivity(n);
        }
        showGesture = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mWebProtocol.destory();

        web.destroy();

    }

    @Override
    public void onBackPressed() {
        // Order matters: an open share panel takes the back press first, and the activity closes
        // only when the page has no history left.
        if (vShare.isShow()) {
            vShare.dismiss();
        } else if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
