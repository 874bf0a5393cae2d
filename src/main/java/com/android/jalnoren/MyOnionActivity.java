/*
 * Shows the user's onion balance, its cash equivalent, today's gain and the total earned, with
 * buttons leading to the detail list, the earning page, cash exchange and the market.
 * BasePresentActivity gets its OwnerDataContract presenter from createPresent and getPresentView.
 * On each resume, owner data passed in the launching intent is used once and then cleared;
 * otherwise the presenter is asked for fresh data. refreshUi, the contract's view callback, turns
 * the bean's numeric strings into the displayed texts. EventBus registration lets a market-tab
 * event close this page.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的洋葱
 */
public class MyOnionActivity extends BasePresentActivity<OwnerDataContract.Present, OwnerDataContract.View>
        implements View.OnClickListener ,OwnerDataContract.View{
    /**
     * Extra key under which a caller can pass a serialized OwnerDataBean so the first display
     * needs no request.
     */
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";

    private TextView onionTotalTv;
    private TextView onion2moneyTv;
    private TextView todayOnionNumTv;
    private TextView totalEarnOnionNumTv;
    private TextView onionDetailTv;
    private TextView earnOnionTv;

    private Button btn_exchange,btn_buy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_onion;
    }

    @Override
    protected OwnerDataContract.Present createPresent() {
        return new OwnerDataContract.Present();
    }

    @Override
    protected OwnerDataContract.View getPresentView() {
        return this;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        onionTotalTv = (TextView) findViewById(R.id.tv_onion_total);
        onion2moneyTv = (TextView) findViewById(R.id.tv_onion_to_money);
        todayOnionNumTv = (TextView) findViewById(R.id.tv_today_onion_num);
        totalEarnOnionNumTv = (TextView) findViewById(R.id.tv_total_onion_num);
        onionDetailTv = (TextView) findViewById(R.id.tv_onion_detail);
        earnOnionTv = (TextView) findViewById(R.id.tv_earn_onion);
        btn_exchange = (Button) findViewById(R.id.btn_exchange);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        onionDetailTv.setOnClickListener(this);
        earnOnionTv.setOnClickListener(this);
        btn_exchange.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            OwnerDataBean ownerData = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);

            if (ownerData != null) {
                // The passed snapshot is replaced with null in the intent extras, so the next
                // resume fetches fresh data instead of showing stale values.
                bundle.putSerializable(PARAM_OWNER_DATA, null);
                getIntent().putExtras(bundle);
                refreshUi(ownerData);
                // Returning here skips the presenter request, because the passed data is already
                // shown.
                return;
            }
        }
        mPresent.getOwnerData();
    }
    @Override
    public void refreshUi(OwnerDataBean ownerData){
        if (ownerData != null){

            // The bean holds its counts as strings; a non-numeric value makes parseDouble throw
            // NumberFormatException, and a null value makes it throw NullPointerException.
            Double amountOnion = Double.parseDouble(ownerData.getAmountOnion());
            Double todayOnion = Double.parseDouble(ownerData.getTodayOnion());
            Double accProfitOnion  = Double.parseDouble(ownerData.getAccProfitOnion());

            onionTotalTv.setText(FormatUtil.FORMAT_NUM_COMMON.format(amountOnion.longValue()));
            // The cash value is the whole onion count divided by 100, after truncating to long, so
            // 12345 onions become 123.45 before formatting.
            String onion2money = FormatUtil.FORMAT_MONEY_COMMON.format(amountOnion.longValue() / 100.0);
            onion2moneyTv.setText(String.format(getResources().getString(R.string.union_onion_to_money), onion2money));
            // A nonzero count gets a leading "+", so 30 shows as "+" followed by the formatted 30,
            // while zero shows with no sign.
            String s = todayOnion.longValue()==0?FormatUtil.FORMAT_NUM_COMMON.format(todayOnion.longValue()):"+"+FormatUtil.FORMAT_NUM_COMMON.format(todayOnion.longValue());
            todayOnionNumTv.setText(s);
            totalEarnOnionNumTv.setText(FormatUtil.FORMAT_NUM_COMMON.format(accProfitOnion.longValue()));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_buy://兑换商品
                // The string passed to MobclickAgent is the analytics event id for this button.
                MobclickAgent.onEvent(this, "click_31");
                // The market is a tab of MainActivity; this page finishes on the same event.
                EventBus.getDefault().post(new Event.GoToMarketTab());
                break;
            case R.id.tv_onion_detail://洋葱明细
                MobclickAgent.onEvent(this, "click_32");
                // The detail and cash-exchange screens are opened directly with an Intent, while
                // the earning page goes through openActivity.
                startActivity(new Intent(MyOnionActivity.this, OnionDetailActivity.class));
                break;
            case R.id.tv_earn_onion://赚取洋葱
                openActivity(ShareActivity.class);
                break;
            case R.id.btn_exchange://兑换现金
                MobclickAgent.onEvent(this, "click_30");
                startActivity(new Intent(MyOnionActivity.this,WithDrawOnionActivity.class));
                break;
        }
    }

    /**
     * 收到切换到市场页签的事件时关闭本页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoHomeTab(Event.GoToMarketTab opt) {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initDatas.
        EventBus.getDefault().unregister(this);
    }

}
