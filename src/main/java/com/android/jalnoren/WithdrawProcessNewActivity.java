/*
 * Shows a withdrawal's progress from a JSON string passed in the "data" extra. onCreate binds four
 * step indicators (icon, label and connector line) and a web view. It parses the JSON for an
 * "html" string and a "steps" array, labels each step, and colors the step when its status is
 * "done". It then loads the HTML into the web view. A four-item array fills all four indicators in
 * order; any other length hides layout_debt and puts items 1 and 2 in indicators 3 and 4. The web
 * view follows the activity's pause, resume and destroy calls.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawProcessNewActivity extends BaseActivity {
    private WebView webView;
    private ImageView iv_item_01, iv_item_02, iv_item_03, iv_item_04;
    private TextView tv_bar_01, tv_bar_02, tv_bar_03, tv_bar_04;
    private View line_01, line_02, line_03;
    /**
     * Set from the JSON "html" field; stays null if parsing throws before that field is read.
     */
    private String mHtmlStr;
    private RelativeLayout layout_debt;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_withdraw_process_new);
        iv_item_01 = (ImageView) findViewById(R.id.iv_item_01);
        iv_item_02 = (ImageView) findViewById(R.id.iv_item_02);
        iv_item_03 = (ImageView) findViewById(R.id.iv_item_03);
        iv_item_04 = (ImageView) findViewById(R.id.iv_item_04);

        tv_bar_01 = (TextView) findViewById(R.id.tv_bar_01);
        tv_bar_02 = (TextView) findViewById(R.id.tv_bar_02);
        tv_bar_03 = (TextView) findViewById(R.id.tv_bar_03);
        tv_bar_04 = (TextView) findViewById(R.id.tv_bar_04);

        line_01 = findViewById(R.id.line_01);
        line_02 = findViewById(R.id.line_02);
        line_03 = findViewById(R.id.line_03);
        layout_debt = (RelativeLayout) findViewById(R.id.layout_debt);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the web view skip its cache and load resources from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.requestFocus();

        try {
            // The items in the "steps" array need "step" and "status" strings. A missing key
            // throws JSONException, and the rest of the parsing is skipped.
            JSONObject mObject = new JSONObject(getIntent().getStringExtra("data"));
            mHtmlStr = mObject.getString("html");

            JSONArray mArray = mObject.getJSONArray("steps");
            int lenth = mArray.length();
            // Item 0 always goes to indicator 1 before the length is checked, so the array needs
            // at least one item.
            tv_bar_01.setText(mArray.getJSONObject(0).getString("step"));
            if ("done".equals(mArray.getJSONObject(0).getString("status"))) {
                iv_item_01.setImageResource(R.drawable.item_bar_04);
                line_01.setBackgroundColor(getResources().getColor(R.color.theme_red));
                tv_bar_01.setTextColor(getResources().getColor(R.color.theme_red));
            }
            // Example: with four items, item i fills indicator i+1. With three items, item 0 fills
            // indicator 1, item 1 fills indicator 3, item 2 fills indicator 4, and indicator 2 is
            // never touched.
            if (lenth == 4) {
                tv_bar_02.setText(mArray.getJSONObject(1).getString("step"));
                if ("done".equals(mArray.getJSONObject(1).getString("status"))) {
                    iv_item_02.setImageResource(R.drawable.item_bar_04);
                    line_02.setBackgroundColor(getResources().getColor(R.color.theme_red));
                    tv_bar_02.setTextColor(getResources().getColor(R.color.theme_red));
                }
                tv_bar_03.setText(mArray.getJSONObject(2).getString("step"));
                if ("done".equals(mArray.getJSONObject(2).getString("status"))) {
                    iv_item_03.setImageResource(R.drawable.item_bar_04);
                    line_03.setBackgroundColor(getResources().getColor(R.color.theme_red));
                    tv_bar_03.setTextColor(getResources().getColor(R.color.theme_red));
                }
                tv_bar_04.setText(mArray.getJSONObject(3).getString("step"));
                // Indicator 4 has no connector line to color.
                if ("done".equals(mArray.getJSONObject(3).getString("status"))) {
                    iv_item_04.setImageResource(R.drawable.item_bar_04);
                    tv_bar_04.setTextColor(getResources().getColor(R.color.theme_red));
                }
            } else {
                // In this branch indicator 2's label, icon and line_02 keep their layout values. A
                // two-item array throws at index 2 and leaves indicator 4 unset.
                layout_debt.setVisibility(View.GONE);
                tv_bar_03.setText(mArray.getJSONObject(1).getString("step"));
                if ("done".equals(mArray.getJSONObject(1).getString("status"))) {
                    iv_item_03.setImageResource(R.drawable.item_bar_04);
                    line_03.setBackgroundColor(getResources().getColor(R.color.theme_red));
                    tv_bar_03.setTextColor(getResources().getColor(R.color.theme_red));
                }
                tv_bar_04.setText(mArray.getJSONObject(2).getString("step"));
                if ("done".equals(mArray.getJSONObject(2).getString("status"))) {
                    iv_item_04.setImageResource(R.drawable.item_bar_04);
                    tv_bar_04.setTextColor(getResources().getColor(R.color.theme_red));
                }
            }

        } catch (JSONException e) {
            // Parse errors are only logged. Views styled before the failing key keep their
            // changes, and the page below still loads with whatever mHtmlStr holds.
            e.printStackTrace();
        }
        webView.loadDataWithBaseURL(null, mHtmlStr, "text/html", "utf-8", null);

        // Called after the load call here; WithdrawProcessActivity calls it before loading.
        setWebH5StoreAndUserAgent(webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view while the activity is paused; onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after the activity's own teardown, so the web view must not be used after
        // this.
        webView.destroy();
    }
}
