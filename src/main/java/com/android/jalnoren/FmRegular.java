/*
 * Shows a list of term products with one featured product in a header row. The presenter refreshes
 * the list whenever the fragment resumes, becomes visible again, or the user taps reload.
 * refreshUi splits the presenter's list into two parts. A freshman product for an unregistered or
 * not-yet-invested owner, or else the first eligible recommended product, fills the header through
 * showRecommendData, and the other eligible products go to the adapter. The header button and each
 * row button are bound to a VProductBtn, rows keep one per product in mProductBtnMap, and all are
 * unregistered in onDestroyView.
 */
package com.android.jalnoren;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.utils.VProductBtn;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.ProductContract;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.OwnerStatusBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.util.F;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmRegular extends FmBasePresent<ProductContract.ProductListPresent, ProductContract.ProductListView> implements ProductContract.ProductListView {

    /**
     * Both views are inflated without a parent; setListAdapter attaches vgRecommend as the list
     * header and vFooter as the footer.
     */
    private View vFooter, vgRecommend;
    private ListView lv;
    private VProductBtn vProductBtn;
    private TextView tvName, tvTag, tvRate, tvDesc;
    private Button btnInvest;
    /**
     * The product currently shown in the header. It stays null until showRecommendData first runs,
     * which is why both header click handlers check it.
     */
    private ProductConfigBean mProduct;
    /**
     * Keyed by ProductConfigBean equality, so a bean equal to one bound earlier reuses that
     * VProductBtn instead of getting a new one.
     */
    private Map<ProductConfigBean, VProductBtn> mProductBtnMap = new HashMap<>();
    private CommonAdapter<ProductConfigBean> mAdapter;
    private LoadingView vLoading;
    /**
     * True until the first refreshUi. After that, showLoading, showReload and showContent are
     * skipped, so later background refreshes leave the list on screen.
     */
    private boolean needShowLoading = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_regular;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        // Sends this analytics event each time the fragment builds its views.
        MobclickAgent.onEvent(getActivity(), "click_88");
        vFooter = LayoutInflater.from(getActivity()).inflate(R.layout.footer_regular, null, false);
        vgRecommend = LayoutInflater.from(getActivity()).inflate(R.layout.item_regular_header, null, false);
        tvName = F.Find(vgRecommend, R.id.tvRecommendName);
        tvTag = F.Find(vgRecommend, R.id.tvRecommendTag);
        tvRate = F.Find(vgRecommend, R.id.tvRecommendRate);
        tvDesc = F.Find(vgRecommend, R.id.tvRecommendDesc);
        lv = F(R.id.lv);
        btnInvest = F.Find(vgRecommend, R.id.btnRecomendInvest);
        vLoading = F(R.id.vLoading);
        // Must run after lv and vgRecommend are assigned, because it adds the header to lv and
        // sets the adapter.
        setListAdapter();
        btnInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a logged-in user and a header product; the header always passes 10000
                // here, unlike rows, which pass 1000 for freshman products.
                if (checkLogin() && mProduct != null)
                    InvestActivity.navi2Invest(getActivity(), 10000, mProduct, true);
            }
        });
        // Wraps the header's invest button and limit group. It gets bound to a product only when
        // showRecommendData calls register.
        vProductBtn = new VProductBtn(btnInvest, F.Find(vgRecommend, R.id.vgLimit), this,false);
        vgRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    // Flags the product as term before opening the account page, as the row click
                    // does.
                    mProduct.setDingqi(true);
                    AccountActivity.navToThis(getActivity(), mProduct);
                }
            }
        });
        vLoading.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of reload arrives back in refreshUi or showReload.
                mPresent.getProductList();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check covers a visibility change before the presenter is set.
        if (!hidden && mPresent != null)
            mPresent.getProductList();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresent.getProductList();
    }

    private void setListAdapter() {
        mAdapter = new CommonAdapter<ProductConfigBean>(getActivity(), R.layout.item_regular, new Convert<ProductConfigBean>() {

            @Override
            public void convert(ViewHolder holder, final ProductConfigBean data, int position) {
                holder.setText(R.id.tvName, data.getProductName());
                TextView tvTag = (TextView) holder.getView(R.id.tvTag);
                if (TextUtils.isEmpty(data.getTag())) {
                    tvTag.setVisibility(View.GONE);
                } else {
                    tvTag.setVisibility(View.VISIBLE);
                    tvTag.setText(data.getTag());
                }
                // Shows the lock-day count followed by the day suffix.
                holder.setText(R.id.tvDeadLine, data.getLockDay() + "天");
                setListDescText(data, (TextView) holder.getView(R.id.tvProfit));
                Button btn = holder.getView(R.id.btnInvest);
                View vgLimit = holder.getView(R.id.vgLimit);
                VProductBtn vBtn;
                if (mProductBtnMap.containsKey(data)) {
                    vBtn = mProductBtnMap.get(data);
                    vBtn.set(btn, vgLimit, this,false);
                } else {
                    vBtn = new VProductBtn(btn, vgLimit, this,false);
                    mProductBtnMap.put(data, vBtn);
                }
                // Binds or rebinds the product on every convert call, whether the VProductBtn was
                // reused or new.
                vBtn.register(data);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLogin() && data != null) {
                            // Freshman products pass 1000 and all others 10000; both log the
                            // click_89 event after navigating.
                            if ("freshman".equals(data.getProductType())) {
                                InvestActivity.navi2Invest(getActivity(), 1000, data, true);
                            } else {
                                InvestActivity.navi2Invest(getActivity(), 10000, data, true);
                            }
                            MobclickAgent.onEvent(getActivity(), "click_89");
                        }
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.setDingqi(true);
                        AccountActivity.navToThis(getActivity(), data);
                    }
                });
                TextView tv = holder.getView(R.id.tvRate);
                // ROI is scaled by 100 before formatting, e.g. 0.085 becomes 8.5. The percent sign
                // is passed separately with ratio 0.42.
                tv.setText(FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_RATE_COMMON.format(data.getRoi() * 100), "%", 0.42));
            }

            // Builds prefix, formatted profit and suffix, then colours only the profit with
            // theme_red. For example, the 7-character prefix gives start 7, and a 5-character
            // profit gives end 12, so the span covers 7 to 12.
            private void setListDescText(ProductConfigBean data, TextView tv) {
                StringBuilder sb = new StringBuilder("预计每万元收益");
                int start = sb.length();
                sb.append(FormatUtil.FORMAT_MONEY_COMMON.format(data.getReferProfit()));
                int end = sb.length();
                sb.append("元");
                SpannableString ss = new SpannableString(sb.toString());
                ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
                ss.setSpan(ccs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ss);
            }
        });
        // The counts are checked so that repeated calls on the same list never add the header or
        // footer twice.
        if (lv.getHeaderViewsCount() == 0)
            lv.addHeaderView(vgRecommend);
        if (lv.getFooterViewsCount() == 0)
            lv.addFooterView(vFooter);
        lv.setAdapter(mAdapter);
    }

    @Override
    protected ProductContract.ProductListPresent createPresent() {
        return new ProductContract.ProductListPresent();
    }

    @Override
    protected ProductContract.ProductListView getPresentView() {
        return this;
    }

    @Override
    public void refreshUi(List<ProductConfigBean> list, OwnerStatusBean ownerStatus) {
        // The first pass lets a freshman product take the header when the user is unregistered or
        // has getOldinvested() == 0; with several such products, the last one wins. The second
        // pass drops products with status 1, non-term products and all freshman products. The
        // first recommended survivor fills the header if it is still free. For example, with
        // [freshman A, recommended B, C]: a new user gets header A and list [B, C]; an old
        // investor gets header B and list [C]. If nothing qualifies, the header keeps its earlier
        // content.
        List<ProductConfigBean> newList = new ArrayList<>();
        boolean canShowRec = true;
        for (ProductConfigBean bean : list) {
            if (bean.getProductType().equals("freshman") &&
                    (AlaApplication.getInstance().getUserStatus().equals(OwnerModel.STATE_NOT_REGISTER) || ownerStatus.getOldinvested() == 0)) {
                showRecommendData(bean, true);
                canShowRec = false;
            }
        }
        for (ProductConfigBean bean : list) {
            if (bean.getStatus() == 1 || bean.isDingqi() == false || bean.getProductType().equals("freshman"))
                continue;
            if (canShowRec && bean.isRecommend()) {
                showRecommendData(bean, false);
                canShowRec = false;
                continue;
            }
            newList.add(bean);
        }
        mAdapter.setData(newList);
        // On the first successful load, this switches from the loading view to content and then
        // disables the loading view for good.
        if(needShowLoading)  vLoading.showContent();
        needShowLoading = false;
    }

    @Override
    public void showReload() {
        // Shown only before the first successful load.
        if(needShowLoading) vLoading.showReload("点击重新加载");
    }

    @Override
    public void showLoading() {
        if(needShowLoading) vLoading.showLoading("加载中");
    }

    /**
     * isNew selects the description format: true only when a freshman product fills the header.
     */
    private void showRecommendData(ProductConfigBean bean, boolean isNew) {
        mProduct = bean;
        tvName.setText(bean.getProductName());
        if (TextUtils.isEmpty(bean.getTag())) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setText(bean.getTag());
            tvTag.setVisibility(View.VISIBLE);
        }
        tvRate.setText(FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_RATE_COMMON.format(bean.getRoi() * 100), "%", 0.42));
        // Rebinds the header's VProductBtn to the product now shown.
        vProductBtn.register(bean);
        setRecomendDescText(bean, isNew);
    }

    private void setRecomendDescText(ProductConfigBean bean, boolean isNew) {
        // The non-new format has lock days, a separator and the per-ten-thousand profit with the
        // number in red. The new format has lock days and two fixed labels, with no coloured span.
        if (!isNew) {
            StringBuilder sb = new StringBuilder(bean.getLockDay());
            sb.append(bean.getLockDay());
            sb.append("天锁定期").append(" | ").append("预计每万元收益");
            int start = sb.length();
            sb.append(FormatUtil.FORMAT_MONEY_COMMON.format(bean.getReferProfit()));
            int end = sb.length();
            sb.append("元");
            SpannableString ss = new SpannableString(sb.toString());
            ForegroundColorSpan ccs = new ForegroundColorSpan(getResources().getColor(R.color.theme_red));
            ss.setSpan(ccs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDesc.setText(ss);
        } else {
            StringBuilder sb = new StringBuilder(bean.getLockDay());
            sb.append(bean.getLockDay());
            sb.append("天锁定期").append(" | ").append("每日计算收益").append(" | ").append("到期给付收益");
            tvDesc.setText(sb.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the header button and every row button created so far. vProductBtn is always
        // set in initViews, so it is non-null here.
        vProductBtn.unregister();
        for (VProductBtn btn : mProductBtnMap.values()) {
            btn.unregister();
        }
    }
}
