/*
 * Shows one of two lists for a product, either its common questions or its project introduction,
 * chosen by the isQuestion argument. newInstance packs the arguments, initViews builds the list,
 * its risk-warning footer and the loading view, and initData reads the arguments and asks the
 * presenter for data. The presenter answers through refreshUi, showLoading and showReload, and
 * refreshUi fills the shared adapter from the matching half of the returned bean.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.ProductContract;
import com.zenbeno.model.bean.ProductQuestionBean;
import com.umeng.analytics.MobclickAgent;

/**
 * @desc (账户中心- -项目简介 常见问题)
 */
public class FmAccountTab1 extends FmBasePresent<ProductContract.QuestionPresent, ProductContract.QuestionView> implements
        ProductContract.QuestionView {

    private CommonAdapter<ProductQuestionBean.ProductQuestionItem> mAdapter;

    private ListView lv;

    private LoadingView vLoading;

    private boolean isQuestion;

    private String productType;

    private long productId;


    /**
     * Stores all three values in the fragment arguments so that initData can read them back, since
     * fields set here would not survive the fragment being re-created.
     */
    public static FmAccountTab1 newInstance(String productType, long productId, boolean isQuestion) {
        FmAccountTab1 fm = new FmAccountTab1();
        Bundle b = new Bundle();
        b.putBoolean("isQuestion", isQuestion);
        b.putString("productType", productType);
        b.putLong("productId", productId);
        fm.setArguments(b);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_account_tab1;
    }

    /**
     * Footer row with the risk warning; it is created in initViews and then used in initData, so
     * initData depends on initViews having run first.
     */
    private TextView tvRisk;

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        // 这里加footer view
        tvRisk = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.tv_risk_warn, null, false);
        tvRisk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "click_95");
                WebActivity.navToThis(getActivity(), AlaApplication.risk_wraning, "风险提示");
            }
        });

        lv = (ListView) F(R.id.lv);
        // The footer is added before setListAdapter sets the adapter.
        lv.addFooterView(tvRisk);
        vLoading = (LoadingView) F(R.id.vLoading);
        vLoading.setReloadListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries with the productType and productId fields, which hold values only after
                // initData has filled them.
                mPresent.getProductQuestion(productType, productId);
            }
        });
        setListAdapter();
    }

    @Override
    protected void initData() {
        super.initData();
        // If the argument is missing, the default of true selects the question list.
        isQuestion = getArguments().getBoolean("isQuestion", true);
        productType = getArguments().getString("productType");
        productId = getArguments().getLong("productId");
        // The flag is passed to the presenter as the text "true" or "false".
        mPresent.setTag(String.valueOf(isQuestion));
        mPresent.getProductQuestion(productType, productId);
        // The footer is made visible only for the introduction list; in question mode it keeps
        // whatever visibility the inflated layout gives it.
        if (!isQuestion){
            tvRisk.setVisibility(View.VISIBLE);
            // productType must be non-null because equals is called on it; "huoqi" picks a
            // different analytics event in each mode.
            if (productType.equals("huoqi")){
                MobclickAgent.onEvent(getActivity(), "click_83");
            }else {
                MobclickAgent.onEvent(getActivity(), "click_91");
            }
        }else {
            if (productType.equals("huoqi")){
                MobclickAgent.onEvent(getActivity(), "click_86");
            }else {
                MobclickAgent.onEvent(getActivity(), "click_94");
            }
        }
    }

    private void setListAdapter() {

        mAdapter = new CommonAdapter<>(getActivity(), R.layout.item_account_tab1, new Convert<ProductQuestionBean.ProductQuestionItem>() {

            @Override
            public void convert(ViewHolder holder, ProductQuestionBean.ProductQuestionItem data, int position) {
                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                ImageView ivTitle = (ImageView) holder.getView(R.id.ivTitle);
                // isQuestion is read when each row is bound, not when the adapter is built, so
                // rows bound after initData use the value from the arguments.
                if (isQuestion) {
                    ivTitle.setImageResource(R.drawable.detail_icon_faq);
                    tvTitle.setTextColor(getResources().getColor(R.color.adorn));
                } else {
                    ivTitle.setImageResource(R.drawable.detail_icon_project);
                    tvTitle.setTextColor(getResources().getColor(R.color.primary));
                }
                tvTitle.setText(data.getTitle());
                holder.setText(R.id.tvDesc, data.getContent());
            }
        });
        lv.setAdapter(mAdapter);
    }

    @Override
    protected ProductContract.QuestionPresent createPresent() {
        return new ProductContract.QuestionPresent();
    }

    @Override
    protected ProductContract.QuestionView getPresentView() {
        return this;
    }

    /**
     * Marks loading as finished, then replaces the adapter's rows with getQuestion() when
     * isQuestion is true, or with getIntrodution() when it is false.
     */
    @Override
    public void refreshUi(ProductQuestionBean bean) {
        vLoading.showContent();
        if (isQuestion) {
            mAdapter.setData(bean.getQuestion());
        } else {
            mAdapter.setData(bean.getIntrodution());
        }
    }

    @Override
    public void showReload() {
        vLoading.showReload();
    }

    @Override
    public void showLoading() {
        vLoading.showLoading("加载中");
    }
}
