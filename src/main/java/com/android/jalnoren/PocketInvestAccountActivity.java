/*
 * Shows the user's pocket-invest account: its title, its buy button state and its amounts.
 * onResume rereads the intent extras each time the screen comes back. Passed-in owner data is
 * rendered once and then cleared from the intent, so later resumes ask the presenter through
 * getProductList instead. Clicks on the bulletin board, queue row, buttons and app bar open
 * related screens, and redeem forwards the owner data last given to refreshUi. EventBus
 * registration is made in initDatas and undone in onDestroy, and while registered, three
 * navigation events close this screen.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.constant.ProductStatus;
import com.zenbeno.contract.PocketInvestAccountContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 口袋理财-账户信息详细页
 */
public class PocketInvestAccountActivity extends BasePresentActivity<PocketInvestAccountContract.Present, PocketInvestAccountContract.View> implements View.OnClickListener, PocketInvestAccountContract.View {

    private Appbar mAppbar;

    private TextView tvProfitIncrease;// 收益提升

    private View bulletinBoardLayout;
    //赎回中金额
    private TextView redeemingAmountTv;

    //产品简称
    private TextView invesTitleTv;
    //我的投资金额
    private TextView myInvestAmounTv;

    //在投
    private TextView holdingAmountTv;

    //排队中
    private View queueLayout;
    private TextView queueAmountTv;
    //累计收益
    private TextView AccumulatedIncomeTv;

    /**
     * Last non-null owner data given to refreshUi, forwarded to the redeem screen; it stays null
     * until the first refresh.
     */
    private OwnerDataBean mOwnerData;
    /**
     * Product from the intent, reread on every resume; it is null when the caller sent only a name
     * and status, and is passed to the invest screen as it is.
     */
    private ProductConfigBean productBean;
    private Button change2FixedBtn;
    private Button buyBtn;

    /**
     * Intent extra keys read in onResume; owner data and product are stored as Serializable
     * values.
     */
    public static final String PARAM_OWNER_DATA = "PARAM_OWNER_DATA";
    public static final String PARAM_PRODUCT = "PARAM_PRODUCT";
    //没有PARAM_PRODUCT时使用此字段
    public static final String PARAM_PRODUCT_NAME = "PARAM_PRODUCT_NAME";
    /**
     * Read with getInt and defaulting to the online status value, so a caller that sends only a
     * name leaves the buy button enabled.
     */
    public static final String PARAM_PRODUCT_STATUS = "PARAM_PRODUCT_STATUS";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pocket_invest_account;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mAppbar = (Appbar) F(R.id.appbar);
        bulletinBoardLayout = F(R.id.layout_bulletin_board);
        redeemingAmountTv = (TextView) F(R.id.tv_redeeming_amount);
        invesTitleTv = (TextView) F(R.id.tv_invest_title);
        myInvestAmounTv = (TextView) F(R.id.tv_invest_amount);
        queueLayout = F(R.id.layout_queue);
        holdingAmountTv = (TextView) F(R.id.tv_holding_amount);
        queueAmountTv = (TextView) F(R.id.tv_queue_amount);
        AccumulatedIncomeTv = (TextView) F(R.id.tv_accumulated_income);
        change2FixedBtn = (Button) F(R.id.btn_change_2_fixed);
        // The change-records link and the redeem button are only needed for their click listeners,
        // so they stay local.
        View changeRecordsTv = F(R.id.tv_change_records);
        tvProfitIncrease = (TextView) F(R.id.tv_profit_increase);
        Button redeemBtn = (Button) F(R.id.btn_redeem);
        buyBtn = (Button) F(R.id.btn_buy);

        queueLayout.setOnClickListener(this);
        bulletinBoardLayout.setOnClickListener(this);
        changeRecordsTv.setOnClickListener(this);
        change2FixedBtn.setOnClickListener(this);
        redeemBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        // The left app bar action closes the screen; the right one opens redeem records, the same
        // target as the bulletin board.
        mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PocketInvestAccountActivity.this.finish();
            }
        });
        mAppbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RedeemRecordsActivity.class);
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Registered here and unregistered in onDestroy, so the finish-on-event subscribers below
        // stay live for the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on every resume, not just once on create, so the title and buy button
        // follow whatever the intent holds now.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            OwnerDataBean ownerData = (OwnerDataBean) bundle.getSerializable(PARAM_OWNER_DATA);
            productBean = (ProductConfigBean) bundle.getSerializable(PARAM_PRODUCT);
            String strTitle;
            int publishStatus;
            // A full product bean wins; the separate name and status extras are only used when it
            // is absent.
            if (productBean != null) {
                strTitle = productBean.getProductName();
                publishStatus = productBean.getStatus();
            } else {
                strTitle = bundle.getString(PARAM_PRODUCT_NAME);
                publishStatus = bundle.getInt(PARAM_PRODUCT_STATUS, ProductStatus.Onlion.getValue());
            }
            // Example: product name X gives app bar title X and the label "X总额（元）"; a null name
            // leaves both views as laid out.
            if (strTitle != null) {
                mAppbar.setTitle(strTitle);
                invesTitleTv.setText(strTitle + "总额（元）");
            }

            // Only the online status enables buying. Sold out shows 已抢光 and disables the button,
            // and any other status keeps the 投资 label but disables it.
            if (publishStatus == ProductStatus.Onlion.getValue()) {
                buyBtn.setText("投资");
                buyBtn.setEnabled(true);
            } else if (publishStatus == ProductStatus.Sellout.getValue()) {
                buyBtn.setText("已抢光");
                buyBtn.setEnabled(false);
            } else {//其他状态不能买
                buyBtn.setText("投资");
                buyBtn.setEnabled(false);
            }

            // Owner data passed in is rendered without asking the presenter, and clearing it makes
            // the next resume fetch fresh data. On this path refreshUi gets true for
            // isDingqiListEmpty, so change-to-fixed is disabled.
            if (ownerData != null) {
                //清空掉这个参数，下次进入时重新加载数据
                bundle.putSerializable(PARAM_OWNER_DATA, null);
                getIntent().putExtras(bundle);
                refreshUi(ownerData, true);
                return;
            }
        }
        // Reached when there are no extras or no owner data; loading is handed to the presenter.
        mPresent.getProductList();
    }


    /**
     * Pairs the enabled state with a background drawable, so a disabled button also looks gray.
     */
    public void setChange2FixBtnEnable(boolean enable) {
        change2FixedBtn.setEnabled(enable);
        if (enable)
            change2FixedBtn.setBackgroundResource(R.drawable.btn_primary_bg);
        else
            change2FixedBtn.setBackgroundResource(R.drawable.btn_gray_bg);
    }


    /**
     * Builds "累计收益 " followed by money and colors only the money part. Example: money "12.34元"
     * gives start 5 and end 12, so its 7 characters get the primary color.
     */
    private SpannableString generateProfit(String money) {
        StringBuilder sb = new StringBuilder();
        sb.append("累计收益 ");
        int start = sb.length();
        int end = start + money.length();
        sb.append(money);
        SpannableString ss = new SpannableString(sb.toString());
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        ss.setSpan(foreColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onClick(View view) {
        // The bundle is only filled for the redeem button.
        Bundle bundle = new Bundle();
        if (view.getId() == R.id.layout_bulletin_board) {//赎回记录
            openActivity(RedeemRecordsActivity.class);
        } else if (view.getId() == R.id.btn_change_2_fixed) {
            openActivity(Change2FixedActivity.class);
        } else if (view.getId() == R.id.layout_queue) {
            InvestRecordsActivity.navToQueueing(this);
        } else if (view.getId() == R.id.btn_redeem) {
            MobclickAgent.onEvent(this, "click_28");
            // mOwnerData is still null here if refreshUi has not yet received data.
            bundle.putSerializable(PARAM_OWNER_DATA, mOwnerData);
            openActivity(RedeemActivity.class, bundle);
        } else if (view.getId() == R.id.btn_buy) {
            MobclickAgent.onEvent(this, "click_29");
            // Uses the product from the latest resume, which is null when only name and status
            // extras were sent.
            InvestActivity.navi2Invest(this, 10000L, productBean, false);
        } else if (view.getId() == R.id.tv_change_records) {
            openActivity(Huoqi2DingqiRecordActivity.class);
        }
    }

    /**
     * Each of these three events finishes this screen on the main thread, so navigating to those
     * destinations elsewhere pops this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFixedAccount(Event.GoToFixedAccount opt) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToInvestAccount(Event.GoToInvestAccount opt) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected PocketInvestAccountContract.Present createPresent() {
        return new PocketInvestAccountContract.Present();
    }

    @Override
    protected PocketInvestAccountContract.View getPresentView() {
        return this;
    }

    @Override
    public void refreshUi(OwnerDataBean ownerData, boolean isDingqiListEmpty) {
        if (ownerData != null) {
            mOwnerData = ownerData;
            StringBuilder sb = new StringBuilder();
            // The next ROI is scaled by 100 before formatting, so 0.085 becomes about 8.5,
            // followed by "%".
            sb.append("最高收益还有")
                    .append(ownerData.getNextRoiDays())
                    .append("天将提升至")
                    .append(FormatUtil.FORMAT_RATE_COMMON.format(100.0 * ownerData.getNextRoi()))
                    .append("%");
            tvProfitIncrease.setText(sb.toString());

            BigDecimal investingAmount = new BigDecimal(ownerData.getAmountHuoqi());
            BigDecimal myInvestAmount = investingAmount.add(new BigDecimal(ownerData.getAmountQueue()));
            // Change-to-fixed needs a positive total and a non-empty fixed list; a zero total or a
            // true flag disables it.
            if (myInvestAmount.doubleValue() > 0 && !isDingqiListEmpty) {
                setChange2FixBtnEnable(true);
            } else {
                setChange2FixBtnEnable(false);
            }
            myInvestAmounTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(myInvestAmount));
            holdingAmountTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(investingAmount));
            queueAmountTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(Double.parseDouble(ownerData.getAmountQueue())));
            AccumulatedIncomeTv.setText(generateProfit(FormatUtil.FORMAT_MONEY_COMMON.format(Double.valueOf(ownerData.getAccProfitHuoqi())) + "元"));
            BigDecimal redeemingMoneyData = new BigDecimal(ownerData.getRedeemingMoney());
            // compareTo is used rather than equals, so "0" and "0.00" both count as zero and hide
            // the board. Any other value, negatives included, is formatted into the string
            // resource and shown.
            if (redeemingMoneyData.compareTo(new BigDecimal(0)) == 0) {
                bulletinBoardLayout.setVisibility(View.GONE);
            } else {
                String redeemingMoney = String.format(getResources().getString(R.string.redeem_processing_info),
                        FormatUtil.FORMAT_MONEY_COMMON.format(redeemingMoneyData));
                redeemingAmountTv.setText(redeemingMoney);
                bulletinBoardLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
