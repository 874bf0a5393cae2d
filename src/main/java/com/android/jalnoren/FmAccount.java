/*
 * Shows the user's account summary screen as a presenter-backed fragment. initViews binds the
 * widgets, zeroes the figures, sets up pull-to-refresh and attaches click handlers that open
 * detail screens, several of them passing the presenter's current owner data. The presenter, built
 * by createPresent, pushes results back through the AccountContract27.View callbacks such as
 * showCapital, showVoucher and showNotice, and setRefreshing(false) closes the pull gesture.
 * Refreshes are requested by the pull handler, onResume, re-showing the fragment and AccountChange
 * events. EventBus registration in initData and removal in onDestroy bracket the subscriber
 * methods.
 */
package com.android.jalnoren;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgFreeze;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.AutoScrollTextView;
import com.android.jalnoren.view.VAccountHeader;
import com.zenbeno.contract.AccountContract27;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.SystemNoticeBean;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmAccount extends FmBasePresent<AccountContract27.Present, AccountContract27.View>
        implements AccountContract27.View {

    /**
     * Last notice passed to showNotice, kept so the notice row's click handler can hand it on; it
     * stays null until showNotice first runs.
     */
    private SystemNoticeBean mNoticeBean;
    private PtrFrameLayout vgPtr;
    private View vgToday, vgTotal, vgBalance, vgCurrentInvest, vgOnion, vgExpMoney, vgRedbag;
    private View vgRecord, vgCard, btnWithdraw, vgNotice, vExpMoneyStatus, vRedbagStatus;
    private View ivUnread, ivGains, vSetting;
    private TextView tvToday, tvTotal, tvBalance, tvCurrentInvest, tvOnion, tvExpMoney, tvFreeze;
    private TextView tvUnread, tvInvestStatus, tvRedbag, tvRedbagName;
    private AutoScrollTextView tvNotice;

    /**
     * Set by showVoucher to 0 when the voucher name contains the red-packet word and 1 otherwise,
     * then passed to TicketActivity.navToThis when the voucher row is tapped; it is 0 before any
     * voucher arrives.
     */
    private int mTicketIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_account27;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        vgPtr = (PtrFrameLayout) F(R.id.vgPtr);
        vgToday = F(R.id.vgToday);
        tvToday = (TextView) F(R.id.tvToday);
        vgTotal = F(R.id.vgTotal);
        tvTotal = (TextView) F(R.id.tvTotal);
        tvBalance = (TextView) F(R.id.tvBalance);
        vgBalance = F(R.id.vgBalance);
        btnWithdraw = F(R.id.btnWithdraw);
        View btnRecharge = F(R.id.btnRecharge);
        vgCurrentInvest = F(R.id.vgCurrentInvest);
        tvCurrentInvest = (TextView) F(R.id.tvCurrentInvest);
        vgOnion = F(R.id.vgOnion);
        tvOnion = (TextView) F(R.id.tvOnion);
        vgExpMoney = F(R.id.vgExpMoney);
        tvExpMoney = (TextView) F(R.id.tvExpMoney);
        vExpMoneyStatus = F(R.id.vExpMoneyStatus);
        tvInvestStatus = (TextView) F(R.id.tvInvestStatus);
        tvUnread = (TextView) F(R.id.tvUnread);
        ivUnread = F(R.id.ivUnread);
        tvNotice = (AutoScrollTextView) F(R.id.tvNotice);
        ivGains = F(R.id.ivGains);
        tvFreeze = (TextView) F(R.id.tvFreeze);
        vgRedbag = F(R.id.vgRedbag);
        tvRedbag = (TextView) F(R.id.tvRedbag);
        vRedbagStatus = F(R.id.vRedbagStatus);
        tvRedbagName = (TextView) F(R.id.tvRedbagName);
        vSetting = F(R.id.ivSetting);
        vgRecord = F(R.id.vgRecord);
        vgCard = F(R.id.vgCard);
        vgNotice = F(R.id.vgNotice);

        // The scrolling notice view is given the window manager and its prefix label here, and
        // showNotice repeats this call before each new title starts scrolling.
        tvNotice.init(((WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE)), "公告:");

        // Puts zeros into the headline figures so they read as empty until the presenter's first
        // showCapital call.
        clearData();
        setRefreshLayout();

        // The handlers that forward owner data call mPresent.getOwnerData() at click time, not
        // when the listener is built, so they pass whatever the latest refresh has stored.
        vgToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_15");
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_OWNER_DATA", mPresent.getOwnerData());
                openActivity(MyProperty.class, bundle);
            }
        });
        vgTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_16");
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_OWNER_DATA", mPresent.getOwnerData());
                openActivity(TotalAssetsActivity.class, bundle);
            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_18");
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_OWNER_DATA", mPresent.getOwnerData());
                openActivity(WithdrawCashActivity.class, bundle);
            }
        });
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_77");
                openActivity(RechargeActivity.class);
            }
        });
        // The balance row opens an explanatory dialog with a single dismiss button instead of
        // navigating.
        vgBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_76");
                FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
                builder.setContent("可用余额是指您可以自由支配的资金，可用余额≥100元时可以直接购买理财产品。")
                        .setCancelButton("知道了");
                FmDlgCommon fm = FmDlgCommon.newInstance(builder);
                FmDlgUtil.showFmDlg(getFragmentManager(), fm);
            }
        });
        vgCurrentInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_75");
                openActivity(MyInvestActivity.class);
            }
        });
        vgOnion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_20");
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_OWNER_DATA", mPresent.getOwnerData());
                openActivity(MyOnionActivity.class, bundle);
            }
        });
        vgExpMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_21");
                openActivity(ExpMoneyListActivity.class);
            }
        });
        vgCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_99");
                openActivity(SecurityAuthenActivity.class);
            }
        });
        // Relies on mTicketIndex, which the latest showVoucher call sets from the voucher name.
        vgRedbag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_97");
                TicketActivity.navToThis(getActivity(), mTicketIndex);
            }
        });
        vSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingsActivity.class);
            }
        });
        vgRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MoneyDetailActivity.class);
            }
        });

        ivUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_14");
                openActivity(NoticeMsgActivity.class);
            }
        });
        ivGains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_26");
                WebActivity.navToThis(getActivity(), AlaApplication.PROFIT_INCREASE_PLAIN, "收益增值计划说明");
            }
        });

        vgNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_100");
                SystemNoticeActivity.navToThis(getActivity(), mNoticeBean);
            }
        });

        // The frozen-amount line can only be tapped while setFreezeMoneyText has made it visible,
        // which happens only when the locked amount is non-zero.
        tvFreeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmDlgFreeze fm = new FmDlgFreeze();
                FmDlgUtil.showFmDlg(getFragmentManager(), fm);
            }
        });
    }

    /**
     * onRefreshBegin is the only caller in this class that passes true to refresh; every other
     * caller passes false. The pull stays open until setRefreshing(false) calls refreshComplete.
     * checkCanDoRefresh permits a pull only when the content can no longer scroll upward.
     */
    private void setRefreshLayout() {
        vgPtr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPresent.refresh(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The header is both the header view and a UI handler, so it receives the pull-progress
        // callbacks as well as being drawn.
        VAccountHeader header = new VAccountHeader(getActivity());
        vgPtr.setHeaderView(header);
        vgPtr.addPtrUIHandler(header);
    }

    @Override
    protected void initData() {
        super.initData();
        // Subscribes the @Subscribe methods below; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeRecv(Event.Notice notice) {
        // Only TYPE_RERRESH notices update the unread badge. Every other type is ignored here.
        if (notice.type == Event.Notice.TYPE_RERRESH) {
            System.out.println("--->FmAccount: onNoticeRecv is called.");
            // The unread count is turned into text and always shown, even when it is 0, because
            // showUnreadMsg makes the badge visible without checking the value.
            showUnreadMsg(String.valueOf(notice.unRead));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChange(Event.AccountChange change) {
        // An account change triggers a refresh without the pull-gesture flag.
        mPresent.refresh(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check stops a refresh when the presenter is not yet set; a hide event never
        // refreshes.
        if (!hidden && mPresent != null) {
            mPresent.refresh(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, while onHiddenChanged covers the fragment being shown again
        // after being hidden.
        mPresent.refresh(false);
    }

    /**
     * Acts only when the event comes from product detail. It opens the investment list, then the
     * product's own account screen: type "huoqi" goes to the pocket screen with product and name,
     * and any other type goes to the fixed screen, which also gets the type and the id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToInvestAccount(Event.GoToInvestAccount opt) {
        if (opt.isFromProductDetail()) {
            openActivity(MyInvestActivity.class);
            if ("huoqi".equals(opt.getProductBean().getProductType())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_PRODUCT", opt.getProductBean());
                bundle.putSerializable("PARAM_PRODUCT_NAME", opt.getProductBean().getProductName());
                openActivity(PocketInvestAccountActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("PARAM_PRODUCT", opt.getProductBean());
                bundle.putSerializable("PARAM_PRODUCT_TYPE", opt.getProductBean().getProductType());
                // The numeric product id is sent as a String, so the receiving screen must read it
                // as one.
                bundle.putSerializable("PARAM_PRODUCT_ID", String.valueOf(opt.getProductBean().getProductId()));
                bundle.putSerializable("PARAM_PRODUCT_NAME", opt.getProductBean().getProductName());
                openActivity(FixedInvestAccountActivity.class, bundle);
            }
        }
    }

    /**
     * Today and total go through the span builders so their layout matches live data; balance,
     * invest and onion are plain "0".
     */
    @Override
    public void clearData() {
        setTvTodayText(0);
        setTvTotalText(0);
        tvBalance.setText("0");
        tvCurrentInvest.setText("0");
        tvOnion.setText("0");
    }

    @Override
    public void showCapital(OwnerDataBean data) {
        // Amounts arrive as strings; Double.parseDouble throws on null or non-numeric text, which
        // ends the update before the remaining fields are set.
        setTvTodayText(Double.parseDouble(data.getTodayProfit()));
        setTvTotalText(Double.parseDouble(data.getAmountAll()));
        // The balance is parsed with BigDecimal(String), so it keeps its exact decimal digits up
        // to formatting, unlike today and total, which go through double.
        BigDecimal balance = new BigDecimal(data.getAmountBalance());
        tvBalance.setText(FormatUtil.FORMAT_MONEY_COMMON.format(balance));
        tvCurrentInvest.setText(FormatUtil.FORMAT_MONEY_COMMON.format(data.getMyInvestMoney()));
        // The onion count is cut toward zero by longValue, so "12.9" is shown as 12 and formatted
        // with the integer number format.
        Double onion = Double.parseDouble(data.getAmountOnion());
        long o = onion.longValue();
        tvOnion.setText(FormatUtil.FORMAT_NUM_COMMON.format(o));
        setFreezeMoneyText(data);
    }

    /**
     * An isUse of -1 hides the status label, 1 shows the in-use label, and any other value shows
     * the unused label. The amount always gets the currency suffix.
     */
    @Override
    public void showExpMoney(int isUse, String amount) {
        tvExpMoney.setText(amount + " 元");
        if (isUse == -1) {
            vExpMoneyStatus.setVisibility(View.GONE);
        } else {
            vExpMoneyStatus.setVisibility(View.VISIBLE);
            int i = isUse == 1 ? R.drawable.account_label_using : R.drawable.account_label_unuse;
            vExpMoneyStatus.setBackgroundResource(i);
        }
    }

    @Override
    public void showVoucher(String name, String amount, int status) {
        // A null name would throw here. Any name without the red-packet word, including an empty
        // one, selects index 1.
        if (name.contains("红包")) {
            mTicketIndex = 0;
        } else {
            mTicketIndex = 1;
        }

        tvRedbagName.setText(name);
        tvRedbag.setText(amount);

        // Status 1 shows the unused label, 2 the in-use label and 3 hides it. Any other value
        // leaves the previous visibility and background unchanged.
        switch (status) {
            case 1:
                vRedbagStatus.setVisibility(View.VISIBLE);
                vRedbagStatus.setBackgroundResource(R.drawable.account_label_unuse);
                break;
            case 2:
                vRedbagStatus.setVisibility(View.VISIBLE);
                vRedbagStatus.setBackgroundResource(R.drawable.account_label_using);
                break;
            case 3:
                vRedbagStatus.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showVoucherTicket(double roi) {
        // roi is a fraction scaled by 100 before formatting, so 0.05 becomes 5 and is shown with a
        // leading plus and a trailing percent sign. The text is set even when roi is 0 or less,
        // but then the view is hidden.
        tvInvestStatus.setText("+" + FormatUtil.FORMAT_MONEY_COMMON.format(roi * 100) + "%");
        if (roi > 0) {
            tvInvestStatus.setVisibility(View.VISIBLE);
        } else {
            tvInvestStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A zero locked amount hides the line. Otherwise the formatted amount goes into the string
     * resource, and the last character of the result is drawn as the question-mark icon, so that
     * resource must end with a placeholder character.
     */
    private void setFreezeMoneyText(OwnerDataBean data) {
        Double lock = Double.parseDouble(data.getAmountWithdrawLock());
        if (lock == 0 || lock == 0) {
            tvFreeze.setVisibility(View.GONE);
        } else {
            tvFreeze.setVisibility(View.VISIBLE);
            String strLock = getResources().getString(R.string.tv_account_freeze, FormatUtil.FORMAT_MONEY_COMMON.format(lock));
            SpannableString ss = new SpannableString(strLock.toString());
            Drawable d = getResources().getDrawable(R.drawable.account_frozon_question);
            // ImageSpan draws its drawable at the drawable's bounds, so they are set to its
            // intrinsic size first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly one character, from length-1 to length, and replaces it on
            // screen with the icon.
            ss.setSpan(span, strLock.length() - 1, strLock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFreeze.setText(ss);
        }
    }

    @Override
    public void showUnreadMsg(String unread) {
        // This method always shows the badge; hideUnreadMsg is the only way to hide it in this
        // class.
        tvUnread.setVisibility(View.VISIBLE);
        tvUnread.setText(unread);
    }

    @Override
    public void hideUnreadMsg() {
        tvUnread.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only false is acted on; a true value is ignored, because the pull gesture already shows
        // its own indicator.
        if (!refreshing) {
            vgPtr.refreshComplete();
        }
    }

    @Override
    public void showNotice(boolean show, SystemNoticeBean bean) {
        // The bean is stored even when show is false, so the notice click handler always receives
        // the latest value, which may be null.
        mNoticeBean = bean;
        if (show) {
            vgNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(bean.getTitle());
            // The view is re-initialised after the new title is set and before scrolling starts.
            tvNotice.init((WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE), "公告:");
            tvNotice.startScroll();
        } else {
            vgNotice.setVisibility(View.GONE);
            tvNotice.stopScroll();
        }

    }

    /**
     * The today figure gets a plus sign when positive; the total in setTvTotalText never does.
     */
    private void setTvTodayText(double money) {
        tvToday.setText(createBigSmallSpan("今日到账收益 >", money, true));
    }

    private void setTvTotalText(double total) {
        tvTotal.setText(createBigSmallSpan("资产总额 >", total, false));
    }

    /**
     * Builds "desc", two line breaks, an optional plus sign, the amount and the currency suffix,
     * then enlarges the amount's leading part 1.4 times. The enlarged span's length comes from the
     * integer format of (long) money, which cuts toward zero (-3.7 becomes -3). If 1234.56 formats
     * as "1,234" there and "1,234.56" in the common format, only "1,234" is enlarged, provided
     * both formats render the integer digits the same way.
     */
    private SpannableString createBigSmallSpan(String desc, double money, boolean needPlus) {
        StringBuilder sb = new StringBuilder(desc);
        sb.append("\n\n");
        // The plus sign is added before start is taken, so it stays normal size; zero and negative
        // amounts get no plus.
        if (money > 0 && needPlus) sb.append("+");
        int start = sb.length();
        String strMoney = FormatUtil.FORMAT_INT_MONEY.format((long) money);
        int end = start + strMoney.length();
        String sMoney = FormatUtil.FORMAT_MONEY_COMMON.format(money);
        sb.append(sMoney).append("元");
        SpannableString ss = new SpannableString(sb.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(1.4f);
        ss.setSpan(rss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    protected AccountContract27.Present createPresent() {
        // The fragment builds its own presenter, and getPresentView gives it this fragment as the
        // view it calls back.
        return new AccountContract27.Present();
    }

    @Override
    protected AccountContract27.View getPresentView() {
        return this;
    }
}
