/*
 * Shows an investment product's setup screen: its rate, terms, an earnings estimate for a chosen
 * amount, and up to two usable vouchers. Two presenters feed it. The config presenter is refetched
 * on every resume or un-hide and calls back into refreshUi, showHuoqiOnion and showVoucherTicket.
 * A question presenter, created in initData, fills in the new-user text. Dragging the ruler
 * updates mInvestMoney and the earnings line. The estimate stays blank until refreshUi has stored
 * mProduct, because calcEarn needs its rates and lock period.
 */
package com.android.jalnoren;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.utils.ProfitUtil;
import com.android.jalnoren.view.LoadingView;
import com.android.jalnoren.view.RulerView;
import com.zenbeno.contract.ProductContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.HuoqiOnionBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.ProductQuestionBean;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ruler listener and as the view for both presenters, so every callback lands on this
 * one fragment instance.
 */
public class FmAccountUp extends FmBasePresent<ProductContract.ConfigPresent, ProductContract.ConfigView>
        implements RulerView.OnRulerChangeListener, ProductContract.ConfigView, ProductContract.QuestionView {
    private ImageView ivHuoqi;
    private TextView tvHuoqi;
    private View vgRegular;
    private TextView tvRate;
    private TextView tvExpRate;
    private ImageView ivRate;
    private TextView tvMoney;
    private TextView tvLocking;
    private TextView tvDesc;
    private LoadingView vLoading;

    private TextView tvStep3;
    private View vgVoucher;
    private TextView tvVoucher1;
    private TextView tvVoucher2;

    private ProductContract.QuestionPresent mQuestionPresent;
    private RulerView vRuler;
    private View vgRuler;
    private TextView tvRulerMoney;
    private TextView tvEarnMoney;
    private View vgNewUser;
    private TextView tvNewUser;

    private String productType;
    private long productId;
    /**
     * Starts at 10000, the same value initData pushes through the ruler. For "freshman" products
     * refreshUi replaces it with the product's upper limit.
     */
    private int mInvestMoney = 10000;
    private ProductConfigBean mProduct;
    /**
     * True while tvRate shows the combined rate, and false while it shows base and award
     * separately.
     */
    private boolean showBaseRate = true;

    /**
     * Packs the product key into the arguments, because initData reads them back from there rather
     * than from fields.
     */
    public static FmAccountUp newInstance(String productType, long productId) {
        FmAccountUp fm = new FmAccountUp();
        Bundle bundle = new Bundle();
        bundle.putString("productType", productType);
        bundle.putLong("productId", productId);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_regular_up;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvHuoqi = (TextView) F(R.id.tvHuoqi);
        ivHuoqi = (ImageView) F(R.id.ivHuoqi);
        vgRegular = F(R.id.vgRegular);

        tvRate = (TextView) F(R.id.tvRate);
        tvExpRate = (TextView) F(R.id.tvExpRate);
        ivRate = (ImageView) F(R.id.ivRate);

        tvMoney = (TextView) F(R.id.tvMoney);
        tvLocking = (TextView) F(R.id.tvLocking);
        tvDesc = (TextView) F(R.id.tvDesc);

        vLoading = (LoadingView) F(R.id.vLoading);

        tvStep3 = (TextView) F(R.id.tvStep3);
        vgVoucher = F(R.id.vgVoucher);
        tvVoucher1 = (TextView) F(R.id.tvVoucher1);
        tvVoucher2 = (TextView) F(R.id.tvVoucher2);

        vRuler = (RulerView) F(R.id.vRuler);
        vgRuler = F(R.id.vgRuler);
        tvRulerMoney = (TextView) F(R.id.tvRulerMoney);
        tvEarnMoney = (TextView) F(R.id.tvEarnMoney);

        vgNewUser = F(R.id.vgNewUser);
        tvNewUser = (TextView) F(R.id.tvNewUserDesc);

        // The rate icon and the rate text share one toggle. The toggle does nothing for products
        // without an award rate.
        tvExpRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("按照实际匹配债权时间计算。\n预期年化收益率仅供参考");
            }
        });
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRateText();
            }
        });
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRateText();
            }
        });
        vRuler.setOnRulerChangeListener(this);
        vgVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketActivity.navToThis(getActivity(), 0);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        productType = getArguments().getString("productType");
        productId = getArguments().getLong("productId");

        // At this point mProduct is still null. This call only fills the ruler label and sets
        // mInvestMoney; calcEarn returns early.
        onRulerChanged(10000);
        mQuestionPresent = new ProductContract.QuestionPresent();
        mQuestionPresent.onCreate(this);
        mQuestionPresent.getProductQuestion(productType, productId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The question presenter is built here rather than by the base class, so it must be
        // released here.
        mQuestionPresent.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check covers a hide/show change that arrives before the presenter exists.
        if (!hidden && mPresent != null) {
            mPresent.getProductInfo(productType, productId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on every resume lets the rate, limits and vouchers refresh after returning
        // from another screen.
        mPresent.getProductInfo(productType, productId);
    }

    @Override
    public void onRulerChanged(int newValue) {
        // The analytics event differs by product type and fires only once the product is known.
        if (mProduct != null) {
            if (mProduct.getProductType().equals("huoqi")) {
                MobclickAgent.onEvent(getActivity(), "click_82");
            } else {
                MobclickAgent.onEvent(getActivity(), "click_90");
            }
        }
        mInvestMoney = newValue;
        // The stored amount is raised to the product's minimum investment, but the label and
        // estimate use the raw ruler value.
        if (mProduct != null && mInvestMoney < mProduct.getOnceDownLimit()) {
            mInvestMoney = mProduct.getOnceDownLimit();
        }
        tvRulerMoney.setText(FormatUtil.FORMAT_NUM_COMMON.format(newValue));
        calcEarn(newValue);
    }

    private void changeRateText() {
        // Products with no positive award have nothing to split, so the toggle is skipped.
        if (mProduct == null || mProduct.getAwardRio() <= 0) {
            return;
        }
        if (showBaseRate) {
            showBaseRate = false;
            // Example with basic 0.08 and award 0.01: the first tap shows 8 as the large part and
            // "%+1%" as the small suffix.
            String base = FormatUtil.FORMAT_MONEY_COMMON.format(mProduct.getBasicRoi() * 100);
            String award = FormatUtil.FORMAT_MONEY_COMMON.format(mProduct.getAwardRio() * 100);
            tvRate.setText(FormatUtil.createBigSmallSpan(base, "%" + "+" + award + "%", 2d / 5d));
        } else {
            showBaseRate = true;
            // Adding as BigDecimal avoids binary-double artifacts when the two rates are summed
            // back, e.g. 0.08 + 0.01, before scaling by 100.
            BigDecimal roi = new BigDecimal(mProduct.getBasicRoi()).add(new BigDecimal(mProduct.getAwardRio()))
                    .multiply(new BigDecimal(100));
            tvRate.setText(FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_MONEY_COMMON.format(roi), "%", 2d / 5d));
        }
    }

    private void calcEarn(int money) {
        if (mProduct == null) {
            return;
        }
        // This branch uses the productType argument, not the type on mProduct.
        if (productType.equals("huoqi")) {
            // The "huoqi" estimate comes from the tiered rate list and is labelled as a one-year
            // return.
            double earn = ProfitUtil.calcHuoqiProfit(money, mProduct.getHuoqiRoiList());
            setEarnMoney(money, earn, true);
        } else {
            double roi = mProduct.getBasicRoi() + mProduct.getAwardRio();
            // Simple interest on a 360-day year. Example: 10000 at 0.08 + 0.01 for 90 days gives
            // 10000 × 0.09 × 90 / 360 = 225.
            double earn = money * roi * mProduct.getLockDay() / 360.0;
            setEarnMoney(money, earn, false);
        }
    }

    private void setEarnMoney(int money, double earn, boolean huoqi) {
        StringBuilder sb = new StringBuilder("投资");
        // The offsets are recorded before each append so the spans cover exactly the formatted
        // amount and the earnings. Here moneyStart is 2, the length of the leading word.
        int moneyStart = sb.length();
        String strMoney = FormatUtil.FORMAT_NUM_COMMON.format(money);
        sb.append(strMoney);
        if (!huoqi) {
            sb.append("元,").append(mProduct.getLockDay()).append("天后到期预计可赚");
        } else {
            sb.append("元,1年后到期预计可赚");
        }
        int earnStart = sb.length();
        String strEarn = FormatUtil.FORMAT_MONEY_COMMON.format(earn);
        sb.append(strEarn).append("元");
        // Each range needs its own span object, because one span instance can be attached only
        // once per Spannable.
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        SpannableString ss = new SpannableString(sb.toString());
        ss.setSpan(fcs1, moneyStart, strMoney.length() + moneyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcs2, earnStart, strEarn.length() + earnStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEarnMoney.setText(ss);
    }

    @Override
    protected ProductContract.ConfigPresent createPresent() {
        return new ProductContract.ConfigPresent();
    }

    @Override
    protected ProductContract.ConfigView getPresentView() {
        return this;
    }

    // 产品信息成功
    @Override
    public void refreshUi(ProductConfigBean bean) {
        // Must be stored first, because calcEarn and changeRateText both read mProduct.
        mProduct = bean;
        if (bean.getProductType().equals("huoqi")) {
            tvStep3.setTextColor(0);
            Drawable d = getResources().getDrawable(R.drawable.account_step4);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tvStep3.setCompoundDrawables(null, d, null, null);
        }
        // New-user products have a fixed amount, so the ruler is hidden and the invest amount is
        // pinned to the upper limit instead.
        if (bean.getProductType().equals("freshman")) {
            vgNewUser.setVisibility(View.VISIBLE);
            vgRuler.setVisibility(View.GONE);
            mInvestMoney = bean.getOnceUpLimit();
        } else {
            vgNewUser.setVisibility(View.GONE);
            vgRuler.setVisibility(View.VISIBLE);
        }
        if (bean.getAwardRio() > 0) {
            ivRate.setVisibility(View.VISIBLE);
        } else {
            ivRate.setVisibility(View.GONE);
        }
        // The initial rate always shows base plus award combined.
        double dRoi = (bean.getBasicRoi() + bean.getAwardRio()) * 100;
        tvRate.setText(FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_MONEY_COMMON.format(dRoi), "%", 2d / 5d));
        if (!bean.getProductType().equals("huoqi")) {
            if (!bean.getProductType().equals("freshman")) {
                // Fixed-term products other than "freshman" get a default estimate for 10000.
                // "freshman" gets none, since its ruler is hidden.
                calcEarn(10000);
            }
            tvMoney.setText(bean.getOnceDownLimit() + "元起投");
            tvLocking.setText(bean.getLockDay() + "天锁定期");
            // If the payout period is shorter than the lock period, profit is paid every period.
            // Otherwise it is paid once at maturity. Example: period 30 and lock 90 gives
            // per-30-day payouts.
            boolean res = bean.getPayProfitPeriod() < bean.getLockDay();
            String s = res ? "每" + bean.getPayProfitPeriod() + "天支付收益" : "到期支付收益";
            tvDesc.setText(s);
            tvHuoqi.setVisibility(View.GONE);
            ivHuoqi.setVisibility(View.GONE);
            vgRegular.setVisibility(View.VISIBLE);
        } else {
            // Current products show the estimate and a rate chart image. The same drawable is
            // passed for both the placeholder and the failure image.
            calcEarn(10000);
            ImageLoad.getInstance().load(bean.getHuoqiRoiChartUrl(), ivHuoqi, R.drawable.home_product_chart,
                    R.drawable.home_product_chart);
        }
    }

    @Override
    public void showHuoqiOnion(HuoqiOnionBean bean) {
        // INVISIBLE keeps the text's space in the layout, so nothing shifts when it disappears.
        if (bean.getHuoqiNoOnion() == 1) {// huoqiNoOnion 为 1的时候，表示没有标了，不能投资
            tvHuoqi.setVisibility(View.INVISIBLE);
        } else {
            tvHuoqi.setVisibility(View.VISIBLE);
        }
        // Each of this callback and showVoucherTicket replaces the loading view with the content.
        vLoading.showContent();
    }

    @Override
    public void showLoadingConfig() {
        vLoading.showLoading("加载中");
    }

    @Override
    public void showReload() {

    }

    @Override
    public void showLoading() {

    }

    /**
     * Lets callers outside the fragment read the amount the user picked, already clamped to the
     * minimum.
     */
    public int getmInvestMoney() {
        return mInvestMoney;
    }

    @Override
    public void showVoucherTicket(List<OwnerDataBean.VoucherTicket> tickets) {
        if (tickets == null || tickets.size() <= 0) {
            vgVoucher.setVisibility(View.GONE);
        } else {
            vgVoucher.setVisibility(View.VISIBLE);
            List<OwnerDataBean.VoucherTicket> items = new ArrayList<OwnerDataBean.VoucherTicket>();
            // Only the first two tickets are checked, and of those only status 0 is kept. Example:
            // statuses [1, 0, 0] yield one voucher, from index 1.
            for (int i = 0; i < tickets.size() && i <= 1; i++) {
                OwnerDataBean.VoucherTicket item = tickets.get(i);
                if (item.getStatus() == 0) {
                    items.add(item);
                }
            }
            if (items.size() == 1) {
                tvVoucher1.setVisibility(View.VISIBLE);
                setVoucherText(tvVoucher1, items.get(0));
            } else if (items.size() >= 2) {
                tvVoucher1.setVisibility(View.VISIBLE);
                tvVoucher2.setVisibility(View.VISIBLE);
                setVoucherText(tvVoucher1, items.get(0));
                setVoucherText(tvVoucher2, items.get(1));
            } else if (items.size() <= 0) {
                vgVoucher.setVisibility(View.GONE);
            }
        }
        vLoading.showContent();
    }

    private void setVoucherText(TextView tv, OwnerDataBean.VoucherTicket item) {
        StringBuilder sb = new StringBuilder("单笔投资满");
        // The start and end offsets bracket just the threshold and discount amounts, so only the
        // numbers are coloured.
        int start1 = sb.length();
        String money = FormatUtil.FORMAT_MONEY_COMMON.format(item.getTargetMoney());
        sb.append(money);
        int end1 = sb.length();
        sb.append("元减");
        int start2 = sb.length();
        String voucher = FormatUtil.FORMAT_MONEY_COMMON.format(item.getVoucherMoney());
        sb.append(voucher);
        int end2 = sb.length();
        sb.append("元");
        SpannableString ss = new SpannableString(sb.toString());
        ForegroundColorSpan ccs1 = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        ForegroundColorSpan ccs2 = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
        ss.setSpan(ccs1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ccs2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    /**
     * A second refreshUi overload, called back by the question presenter with the product's
     * description text.
     */
    @Override
    public void refreshUi(ProductQuestionBean bean) {
        tvNewUser.setText(bean.getDescription());
    }
}
