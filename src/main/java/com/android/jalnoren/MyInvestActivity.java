/*
 * Shows the user's investment holdings as a header with the total invested amount, the accumulated
 * income and any active rate-boost notice, placed above a list with one row per account. initViews
 * builds the header and the list's empty view and shows a loading state. initDatas then creates
 * the UserAccountsContract presenter, asks it for data and registers on EventBus. The contract's
 * view methods fill the header, build the row adapter and replace the loading view with content.
 * EventBus events reload the data and open the matching account screen or close this page, and
 * onDestroy releases the presenter and unregisters.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.constant.ProductStatus;
import com.zenbeno.contract.UserAccountsContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.ProfitTicketBean;
import com.zenbeno.model.bean.UserAccountBean;
import com.zenbeno.util.F;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的投资
 */

public class MyInvestActivity extends BaseActivity implements UserAccountsContract.View {
    private Appbar mAppbar;
    private LoadingView loadingView;

    /**
     * Header text views, filled by showInvestAmount and showProfitTicket rather than by the row
     * adapter.
     */
    private TextView myInvestAmounTv;
    private TextView profitTv;
    private TextView tvIncome;

    /**
     * Created in initDatas and set to null in onDestroy, so the event handlers that call getDatas
     * depend on running between those two points.
     */
    private UserAccountsContract.Present mPresent;
    /**
     * Inflated once in initViews and attached to the list at most once, by setListAdapter.
     */
    private View header;
    private ListView mListView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_invest;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mAppbar = (Appbar) F(R.id.appbar);
        loadingView = F(R.id.view_loading);

        // Inflated without a parent because it becomes a ListView header later instead of sitting
        // in the activity layout.
        header = LayoutInflater.from(this).inflate(R.layout.item_my_invest, null, false);
        myInvestAmounTv = F.Find(header, R.id.tv_invest_amount);
        profitTv = F.Find(header,R.id.tv_profit);
        tvIncome = F.Find(header, R.id.tv_accumulated_income);

        mListView = (ListView) F(R.id.lv_accounts);
        View emptyView = F(R.id.view_empty);
        // ListView switches to this view whenever its adapter reports no items.
        mListView.setEmptyView(emptyView);
        mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading view stays up until showContent is called.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        mPresent = new UserAccountsContract.Present();
        // The presenter is attached to this view before getDatas is called, so its results have
        // somewhere to go.
        mPresent.onCreate(this);
        mPresent.getDatas();
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public CommonAdapter<UserAccountBean.AccountItem> setListAdapter() {
        // Each row uses either the huoqi layout or the dingqi layout, chosen by product type, and
        // wires the row, its buy button and its redeem button to their screens.
        CommonAdapter<UserAccountBean.AccountItem> adapter = new CommonAdapter<UserAccountBean.AccountItem>(this,
                R.layout.item_user_account,
                new Convert<UserAccountBean.AccountItem>() {
                    // Builds "累计收益: <profit>元" and colours only the number, recording the span
                    // bounds just before and after appending it. The prefix is 6 characters, so a
                    // formatted profit 5 characters long is coloured from index 6 to 11.
                    private void setHoiqiProfitText(TextView tv, UserAccountBean.AccountItem data) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("累计收益: ");
                        int start = sb.length();
                        sb.append(FormatUtil.FORMAT_MONEY_COMMON.format(data.getProfit()));
                        int end = sb.length();
                        sb.append("元");
                        SpannableString ss = new SpannableString(sb.toString());
                        ForegroundColorSpan ccs =
                                new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
                        ss.setSpan(ccs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(ss);
                    }

                    // Builds "共<count>笔 | 累计收益: <profit>元" and colours both the count and the
                    // profit. Two separate span objects are needed because setting one span object
                    // again only moves it instead of adding a second range. Worked example: a
                    // count of "3" is coloured from 1 to 2, and the 10-character middle text then
                    // puts the profit's start at 12.
                    private void setDingqiProfitText(TextView tv, UserAccountBean.AccountItem data) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("共");
                        int start1 = sb.length();
                        sb.append(data.getInvestNum());
                        int end1 = sb.length();
                        sb.append("笔 | 累计收益: ");
                        int start2 = sb.length();
                        sb.append(FormatUtil.FORMAT_MONEY_COMMON.format(data.getProfit()));
                        int end2 = sb.length();
                        sb.append("元");
                        SpannableString ss = new SpannableString(sb.toString());
                        ForegroundColorSpan ccs =
                                new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
                        ForegroundColorSpan ccs2 =
                                new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
                        ss.setSpan(ccs, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(ccs2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(ss);
                    }

                    @Override
                    public void convert(ViewHolder holder, final UserAccountBean.AccountItem data, int position) {
                        // The amount is filled for every row, whatever the product type.
                        holder.setText(R.id.tv_invest_amount, FormatUtil.FORMAT_MONEY_COMMON.format(data.getAmount()));

                        int investBtnId;

                        // Rates are stored as fractions and multiplied by 100 for display, so 0.05
                        // becomes 5 before formatting.
                        if ("huoqi".equals(data.getProductType())) {
                            String roiFrom = FormatUtil.FORMAT_MONEY_COMMON.format(data.getRoiFrom() * 100d);
                            String toFrom = FormatUtil.FORMAT_MONEY_COMMON.format(data.getRoiTo() * 100d);
                            holder.setText(R.id.tv_roi, "预期年化收益率 " + roiFrom + "%～" + toFrom + "%");
                            String strIncome;
                            // A positive day count shows a countdown to the higher rate, and zero
                            // or less says the maximum rate has already been reached.
                            if (data.getDays() > 0) {
                                strIncome = "最高收益还有" +
                                        data.getDays() +
                                        "天将提升至" +
                                        FormatUtil.FORMAT_RATE_COMMON.format(data.getMaxRoi() * 100d) +
                                        "%";
                            }else {
                                strIncome = "最高收益已提升至" +
                                        FormatUtil.FORMAT_RATE_COMMON.format(data.getMaxRoi() * 100d) +
                                        "%";
                            }
                            holder.setText(R.id.tv_profit_increase,strIncome);
                            TextView tvPocketIncome = holder.getView(R.id.tv_pocket_accumulated_income);
                            setHoiqiProfitText(tvPocketIncome, data);
                            // Each branch sets the visibility of all three toggled views, so a
                            // row's look depends only on its own item.
                            holder.setVisiable(R.id.tv_profit_increase,View.VISIBLE);
                            holder.setVisiable(R.id.layout_pocket, View.VISIBLE);
                            holder.setVisiable(R.id.layout_dingqi, View.GONE);
                            // The chosen button id is used below both for the status text and for
                            // the invest click target, so huoqi and dingqi rows each drive their
                            // own button.
                            investBtnId = R.id.btn_pocket_buy;

                        } else {
                            TextView tvDingqiAmount = holder.getView(R.id.tv_holding_amount);
                            setDingqiProfitText(tvDingqiAmount, data);
                            holder.setText(R.id.tv_roi, "预期年化收益率 " + FormatUtil.FORMAT_MONEY_COMMON.format(data.getRoiFrom() * 100d) + "%");
                            holder.setVisiable(R.id.layout_dingqi, View.VISIBLE);
                            holder.setVisiable(R.id.tv_profit_increase,View.GONE);
                            holder.setVisiable(R.id.layout_pocket, View.GONE);
                            investBtnId = R.id.btn_dingqi_buy;
                        }
                        holder.setText(R.id.tvName, data.getProductName());


                        // Status mapping: an online product gets an enabled "投资" button, a
                        // sold-out product gets a disabled "已抢光" button, and any other status gets
                        // a disabled "投资" button.
                        if (data.getStatus() == ProductStatus.Onlion.getValue()) {
                            holder.setText(investBtnId, "投资");
                            holder.setEnable(investBtnId, true);
                        } else if (data.getStatus() == ProductStatus.Sellout.getValue()) {
                            holder.setText(investBtnId, "已抢光");
                            holder.setEnable(investBtnId, false);
                        } else {
                            holder.setText(investBtnId, "投资");
                            holder.setEnable(investBtnId, false);
                        }

                        // A tap on the row opens the account detail screen. Huoqi products go to
                        // the pocket screen with product, name and status, and all others go to
                        // the fixed screen, which also gets the type and the id as a string.
                        holder.setOnClickListener(R.id.layout_content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //活期
                                if ("huoqi".equals(data.getProductType())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("PARAM_PRODUCT", data.getProductBean());
                                    bundle.putSerializable("PARAM_PRODUCT_NAME",data.getProductName());
                                    bundle.putSerializable("PARAM_PRODUCT_STATUS",data.getStatus());
                                    openActivity(PocketInvestAccountActivity.class, bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("PARAM_PRODUCT", data.getProductBean());
                                    bundle.putSerializable("PARAM_PRODUCT_TYPE", data.getProductType());
                                    bundle.putSerializable("PARAM_PRODUCT_ID", String.valueOf(data.getProductId()));
                                    bundle.putSerializable("PARAM_PRODUCT_NAME",data.getProductName());
                                    bundle.putSerializable("PARAM_PRODUCT_STATUS",data.getStatus());
                                    openActivity(FixedInvestAccountActivity.class, bundle);
                                }
                            }
                        });

                        // The buy button opens the invest screen for this row's product, passing
                        // 1000L for freshman products and 10000L for all others.
                        holder.setOnClickListener(investBtnId, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("freshman".equals(data.getProductType())) {
                                    InvestActivity.navi2Invest(MyInvestActivity.this, 1000L,
                                            data.getProductBean(), false);
                                } else {
                                    InvestActivity.navi2Invest(MyInvestActivity.this, 10000L,
                                            data.getProductBean(), false);
                                }
                            }
                        });

                        holder.setOnClickListener(R.id.btn_redeem, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The redeem screen is opened with no arguments, whichever row was
                                // tapped.
                                openActivity(RedeemActivity.class);
                            }
                        });
                    }
                });


        // The guard keeps the header from being added a second time if this method runs again
        // after another data load.
        if (mListView.getHeaderViewsCount() == 0) {
            // The header is added before setAdapter, which is the order older ListView versions
            // require.
            mListView.addHeaderView(header);
        }
        mListView.setAdapter(adapter);
        return adapter;
    }

    private SpannableString createBigSmallSpan(double money) {
        String strMoney = FormatUtil.FORMAT_INT_MONEY.format((long)money);
        int start = strMoney.length();

        String sMoney = FormatUtil.FORMAT_MONEY_COMMON.format(money);
        StringBuilder sb = new StringBuilder();
        sb.append(sMoney);
        int end = sb.length();

        SpannableString ss = new SpannableString(sb.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
        ss.setSpan(rss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    public void showInvestAmount(UserAccountBean bean) {
        // Both header values come from account-wide totals in the bean, not from the rows.
        myInvestAmounTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(bean.getAmountTotal()));
        tvIncome.setText("累计收益: " + FormatUtil.FORMAT_MONEY_COMMON.format(bean.getAccProfit()) + "元");
    }

    @Override
    public void showProfitTicket(ProfitTicketBean ticketBean) {
        if (ticketBean.isStatus()){
            // The boost rate is stored as a fraction, so 0.01 is shown as 1 followed by "%加息进行中".
            profitTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(ticketBean.getRoi() * 100d) + "%加息进行中");
        }else{
            // INVISIBLE keeps the view's space in the header, so the layout does not shift.
            profitTv.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void showContent() {
        loadingView.showContent();
    }

    @Override
    public void showNodata() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFixedAccount(Event.GoToFixedAccount opt) {
        // Reloads the list first so it reflects the change, then opens the fixed account screen
        // with only the product bean.
        mPresent.getDatas();

        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_PRODUCT", opt.getProductBean());

        openActivity(FixedInvestAccountActivity.class, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToInvestAccount(Event.GoToInvestAccount opt) {
        // Events that come from the product detail screen are ignored, so no reload or navigation
        // happens.
        if (opt.isFromProductDetail()) {
            return;
        }

        mPresent.getDatas();

        Bundle bundle = new Bundle();
        // This uses the same huoqi/other split as the row click, but without passing the status.
        if ("huoqi".equals(opt.getProductBean().getProductType())) {
            bundle.putSerializable("PARAM_PRODUCT", opt.getProductBean());
            bundle.putSerializable("PARAM_PRODUCT_NAME",opt.getProductBean().getProductName());
            openActivity(PocketInvestAccountActivity.class, bundle);
        } else {
            bundle.putSerializable("PARAM_PRODUCT", opt.getProductBean());
            bundle.putSerializable("PARAM_PRODUCT_TYPE",opt.getProductBean().getProductType());
            bundle.putSerializable("PARAM_PRODUCT_ID", String.valueOf(opt.getProductBean().getProductId()));
            bundle.putSerializable("PARAM_PRODUCT_NAME",opt.getProductBean().getProductName());
            openActivity(FixedInvestAccountActivity.class, bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class teardown, and then the registration from
        // initDatas is undone.
        mPresent.onDestroy();
        mPresent = null;
        EventBus.getDefault().unregister(this);
    }
}
