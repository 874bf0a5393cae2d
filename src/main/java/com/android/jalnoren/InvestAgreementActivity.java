package com.android.jalnoren;

/**
 * The investment service agreement, shown as a web page; opened from the invest screen
 * ("from" = "invest") and from the settings ("from" = "about").
 */
public class InvestAgreementActivity extends WebActivity {
    public static final String AGREEMENT_URL = AlaApplication.H5_URL + "help/agreement.html";

    @Override
    protected void initDatas() {
        // Written into the intent before super.initDatas() runs, so both extras are already in
        // place when it does.
        getIntent().putExtra("url", AGREEMENT_URL);
        getIntent().putExtra("title", "服务协议");
        super.initDatas();
    }
}
