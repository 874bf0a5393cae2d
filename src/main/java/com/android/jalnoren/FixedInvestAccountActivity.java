/*
 * Shows the user's holdings in one fixed-term product: a header with the account total and
 * accumulated profit, a list of investment records, and a buy button. initDatas reads the product
 * from the intent extras, sets the title and button state, creates the presenter and asks it for
 * the account. The presenter answers through the View callbacks setListAdapter, showFixedAccount,
 * showContent and showNodata. Each row can be expanded to choose what happens to the principal at
 * maturity, and a change is sent back through setFixedOverTimeProcess. The screen registers on the
 * default EventBus in initDatas, unregisters in onDestroy, and closes on either of two events.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.utils.VProductBtn;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.constant.ProductStatus;
import com.zenbeno.contract.UserFixedAccountContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.UserFixedAccountBean;
import com.zenbeno.util.F;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 固定产品账户
 */

public class FixedInvestAccountActivity extends BaseActivity implements View.OnClickListener, UserFixedAccountContract.View {
    /**
     * PARAM_PRODUCT carries a serialized ProductConfigBean. When that bean is present it takes
     * precedence, and the four separate keys below are read only when it is absent.
     */
    public static final String PARAM_PRODUCT = "PARAM_PRODUCT";
    public static final String PARAM_PRODUCT_TYPE = "PARAM_PRODUCT_TYPE";
    public static final String PARAM_PRODUCT_ID = "PARAM_PRODUCT_ID";
    public static final String PARAM_PRODUCT_NAME = "PARAM_PRODUCT_NAME";
    public static final String PARAM_PRODUCT_STATUS = "PARAM_PRODUCT_STATUS";

    /**
     * Inflated once in initViews and attached to the list as its header in setListAdapter. It
     * holds the product total and the accumulated-profit text.
     */
    private View vHeader;
    private Appbar mAppbar;
    private LoadingView loadingView;
    private ListView listView;
    private TextView accountTypeTv, accountAmounTv, accProfitTv;
    private VProductBtn vProductBtn;
    private Button buyBtn;
    private String productType;
    private String productId;
    private String title;
    /**
     * Created in initDatas only when the intent has extras, and reset to null in onDestroy.
     */
    private UserFixedAccountContract.Present mPresent;
    private ProductConfigBean productBean;
    /**
     * Compared against ProductStatus values to choose the buy button's label and enabled state. It
     * is also passed to VProductBtn.register.
     */
    private int mProductStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fixed_invest_account;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mAppbar = F(R.id.appbar);
        loadingView = F(R.id.view_loading);
        listView = F(R.id.lv_invest_records);
        buyBtn = F(R.id.btn_buy);

        // Inflated without a parent so it can be handed to addHeaderView later.
        vHeader = LayoutInflater.from(this).inflate(R.layout.item_fixed_invest_account, null, false);
        accountTypeTv = F.Find(vHeader, R.id.tv_account_type);
        accountAmounTv = F.Find(vHeader, R.id.tv_account_amount);
        accProfitTv = F.Find(vHeader, R.id.tv_accumulated_income);
        buyBtn.setOnClickListener(this);

        mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAppbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FixedOverRecordActivity.class);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the account again once scrolling stops with the last row visible.
                // getCount includes the header, so with one header and 5 records the count is 6
                // and the request fires when position 5 is visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() >= view.getCount() - 1) {
                    mPresent.getUserFixedAccount(productType, productId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  重新加载数据
                loadingView.showLoading("加载中...");
                mPresent.getUserFixedAccount(productType, productId);
            }
        });

        // The loading state stays until the presenter calls showContent or showNodata.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // On the bean path the id is turned into a string and the name and status come from
            // the bean, so the separate extras are ignored.
            productBean = (ProductConfigBean) bundle.getSerializable(PARAM_PRODUCT);
            if (productBean != null) {
                productType = productBean.getProductType();
                productId = String.valueOf(productBean.getProductId());
                title = productBean.getProductName();
                mProductStatus = productBean.getStatus();
            } else {
                productType = bundle.getString(PARAM_PRODUCT_TYPE);
                productId = bundle.getString(PARAM_PRODUCT_ID);
                title = bundle.getString(PARAM_PRODUCT_NAME);
                // A missing status defaults to the online value, which leaves the buy button
                // enabled.
                mProductStatus = bundle.getInt(PARAM_PRODUCT_STATUS, ProductStatus.Onlion.getValue());
            }

            mAppbar.setTitle(title);
            accountTypeTv.setText(title + "总额（元）");

            // Wraps the existing buy button. register is called on it later in showFixedAccount,
            // once the server's open time and current time are known.
            vProductBtn = new VProductBtn(buyBtn, this, true);
            // Online status shows the invest label, enabled. Sold out shows the sold-out label,
            // disabled. Any other status keeps the invest label but disables the button.
            if (mProductStatus == ProductStatus.Onlion.getValue()) {
                buyBtn.setText("投资");
                buyBtn.setEnabled(true);
            } else if (mProductStatus == ProductStatus.Sellout.getValue()) {
                buyBtn.setText("已抢光");
                buyBtn.setEnabled(false);
            } else {
                buyBtn.setText("投资");
                buyBtn.setEnabled(false);
            }

            mPresent = new UserFixedAccountContract.Present();
            mPresent.onCreate(this);
            mPresent.getUserFixedAccount(productType, productId);
        }
        // Registered whether or not extras were present, which matches the unconditional
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public CommonAdapter<UserFixedAccountBean.InvestRecord> setListAdapter() {
        CommonAdapter<UserFixedAccountBean.InvestRecord> adapter = new CommonAdapter<UserFixedAccountBean.InvestRecord>(this, R.layout.item_fixed_invest_record,
                new Convert<UserFixedAccountBean.InvestRecord>() {
                    @Override
                    public void convert(final ViewHolder holder, final UserFixedAccountBean.InvestRecord data, int position) {
                        // For "freshman" products the arrow is hidden and its container disabled,
                        // so the maturity selector cannot be opened from the row.
                        if (productType.equals("freshman")) {
                            holder.setEnable(R.id.layout_triangle, false);
                            holder.setVisiable(R.id.iv_triangle, View.GONE);
                        } else {
                            holder.setEnable(R.id.layout_triangle, true);
                            holder.setVisiable(R.id.iv_triangle, View.VISIBLE);
                        }
                        holder.setText(R.id.tv_date, FormatUtil.FORMAT_DAY_TEXT.format(data.getBuyTime()));
                        // Status 0 shows the in-progress label and every other value shows the
                        // queued label. The detail screen gets the same mapping below.
                        if (data.getStatus() == 0) {
                            holder.setText(R.id.tv_status, "投资中");
                        } else {
                            holder.setText(R.id.tv_status, "排队中");
                        }
                        // ROI is stored as a fraction and multiplied by 100 before formatting, so
                        // 0.085 is shown as 8.5 in the money format followed by a percent sign.
                        holder.setText(R.id.tv_roi, FormatUtil.FORMAT_MONEY_COMMON.format(data.getRoi() * 100) + "%");
                        holder.setText(R.id.tv_money, createBigSmallSpan(data.getMoney()));
                        holder.setText(R.id.tv_profit, "已赚收益：" + FormatUtil.FORMAT_MONEY_COMMON.format(data.getProfit()) + "元");
                        holder.setVisiable(R.id.tv_profit, View.VISIBLE);

                        // 不显示转投按钮和状态
                        if (!data.isShowAction()) {
                            holder.setImageResource(R.id.iv_triangle, R.drawable.triangle_down);
                            holder.setVisiable(R.id.layout_selecter, View.GONE);
                        } else {
                            holder.setImageResource(R.id.iv_triangle, R.drawable.triangle_up);
                            holder.setVisiable(R.id.layout_selecter, View.VISIBLE);
                        }

                        // The check() calls run before this row's listener is set below, and they
                        // match the record's action. On a recycled row, the listener left by the
                        // previous item is cleared first, so check() does not trigger it.
                        RadioGroup radioGroup = holder.getView(R.id.layout_selecter);
                        radioGroup.setOnCheckedChangeListener(null);
                        // Action 1 selects the pocket option and any other value selects
                        // reinvesting, each with its matching maturity text.
                        if (data.getAction() == 1) {
                            holder.setText(R.id.tv_over_time, "锁定期到期之后：本金转至洋葱钱包");
                            radioGroup.check(R.id.rb_2_pocket);
                        } else {
                            holder.setText(R.id.tv_over_time, "锁定期到期之后：本金自动复投本产品");
                            radioGroup.check(R.id.rb_2_self);
                        }

                        // Tapping the row content opens the single-investment detail screen with
                        // the title, buy id, formatted buy date, a fixed flag and the status
                        // label.
                        holder.setOnClickListener(R.id.layout_content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("PARAM_TITLE", title);
                                bundle.putString("PARAM_BUY_ID", data.getBuyId()); // 投资的个体id
                                bundle.putString("PARAM_DATE", FormatUtil.FORMAT_DAY_TEXT.format(data.getBuyTime())); // 投资日期
                                bundle.putBoolean("PARAM_IS_FIXED", true);
                                if (data.getStatus() == 0) {
                                    bundle.putString("PARAM_INVEST_STATUS", "投资中");
                                } else {
                                    bundle.putString("PARAM_INVEST_STATUS", "排队中");
                                }
                                openActivity(SingleInvestDetailActivity.class, bundle);
                            }
                        });
                        // Toggles the selector's visibility and flips showAction on the record, so
                        // the next bind of this row restores the same state. Both branches set the
                        // same background.
                        holder.setOnClickListener(R.id.layout_triangle, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!data.isShowAction()) {
                                    // 点击箭头展开
                                    holder.setVisiable(R.id.layout_selecter, View.VISIBLE);
                                    data.setShowAction(true);
                                    holder.setImageResource(R.id.iv_triangle, R.drawable.triangle_up);
                                    holder.setBackground(R.id.layout_triangle, R.drawable.invest_overtime_corners_bg);
                                } else {
                                    // 点击箭头收缩
                                    holder.setVisiable(R.id.layout_selecter, View.GONE);
                                    data.setShowAction(false);
                                    holder.setImageResource(R.id.iv_triangle, R.drawable.triangle_down);
                                    holder.setBackground(R.id.layout_triangle, R.drawable.invest_overtime_corners_bg);
                                }
                            }
                        });
                        // 投资过期之后的转投请求状态
                        holder.setOnCheckedChangeListener(
                                R.id.layout_selecter, new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup buttonView, int id) {
                                        // rb_2_pocket sends type "1", the same code that getAction
                                        // uses for that option. Any other id sends "2", and the
                                        // maturity text is updated before the request.
                                        String type;
                                        if (id == R.id.rb_2_pocket) {
                                            type = "1";
                                            holder.setText(R.id.tv_over_time, "锁定期到期之后：本金转至洋葱钱包");
                                        } else {
                                            type = "2";
                                            holder.setText(R.id.tv_over_time, "锁定期到期之后：本金自动复投本产品");
                                        }
                                        mPresent.setFixedOverTimeProcess(data, type);
                                    }
                                });
                    }
                });
        // setListAdapter can run more than once, so the guard keeps the header from being added
        // twice. The header is added before setAdapter.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(vHeader);
        }
        listView.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void showContent() {
        loadingView.showContent();
    }

    @Override
    public void showNodata() {
        loadingView.showReload();
    }

    @Override
    public void showFixedAccount(UserFixedAccountBean bean) {
        accountAmounTv.setText(FormatUtil.FORMAT_MONEY_COMMON.format(bean.getAccountAmount()));
        // The formatted profit is shown after a fixed label, with the amount coloured by
        // generateProfit.
        accProfitTv.setText(generateProfit(FormatUtil.FORMAT_MONEY_COMMON.format(bean.getAccProfit()) + "元"));
        // productId must parse as a long, because Long.parseLong throws NumberFormatException
        // otherwise.
        vProductBtn.register(productType, Long.parseLong(productId), mProductStatus, bean.getOpenTime(), bean.getCurrentTime());
    }

    /**
     * The span starts after the five-character label. For "12.50元" it covers indices 5 to 11, so
     * only the amount and unit are coloured.
     */
    private SpannableString generateProfit(String money) {
        StringBuilder sb = new StringBuilder("累计收益：");
        int start = sb.length();
        int end = start + money.length();
        sb.append(money);
        SpannableString ss = new SpannableString(sb.toString());
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        ss.setSpan(foreColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    //返回大小字体不同的Spannable
    private SpannableString createBigSmallSpan(double money) {
        // The integer part is formatted alone only to find where the fraction starts. Everything
        // from there through " 元" is drawn at 0.8 size. If the two formats gave "1,000" and
        // "1,000.00", the smaller text would be ".00 元". The (long) cast truncates toward zero.
        String strMoney = FormatUtil.FORMAT_INT_MONEY.format((long)money);
        //记录小字体的起始位置
        int start = strMoney.length();
        String sMoney = FormatUtil.FORMAT_MONEY_COMMON.format(money);
        StringBuilder sb = new StringBuilder();
        sb.append(sMoney).append(" 元");
        //记录小字体的结束位置
        int end = sb.length();
        SpannableString ss = new SpannableString(sb.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
        ss.setSpan(rss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    public void onClick(View view) {
        // The two product kinds pass different fixed amounts, 1000L and 10000L, to navi2Invest,
        // along with the same bean.
        if (view.getId() == R.id.btn_buy) {
            // 投资的参与
            if ("freshman".equals(productType)) {
                InvestActivity.navi2Invest(this, 1000L, productBean, false);
            } else {
                InvestActivity.navi2Invest(this, 10000L, productBean, false);
            }
        }
    }

    /**
     * Both subscribed events only close this screen, and they run on the main thread.
     */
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
        // The null check is needed because the presenter exists only when the intent had extras.
        if (mPresent != null) {
            mPresent.onDestroy();
            mPresent = null;
        }

        EventBus.getDefault().unregister(this);
    }
}
