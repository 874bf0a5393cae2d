package com.android.jalnoren;

/**
 * One contract of an investment project, shown as a web page: the "contractPath" extra is its
 * address, and "type" 0 marks the purchase contract.
 */
public class InvestPorjectProtocolActivity extends WebActivity {

    @Override
    protected void initDatas() {
        getIntent().putExtra("url", getIntent().getStringExtra("contractPath"));
        // Only a type of exactly "0" gets project_detail_jiekuan; any other or missing type gets
        // project_detail_agreement.
        boolean buy = "0".equals(getIntent().getStringExtra("type"));
        getIntent().putExtra("title", getString(buy ? R.string.project_detail_jiekuan : R.string.project_detail_agreement));
        super.initDatas();
    }
}
