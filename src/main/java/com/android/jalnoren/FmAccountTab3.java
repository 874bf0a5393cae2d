/*
 * Shows investment records for one product in a list that grows as the user scrolls. newInstance
 * stores the product type and id, initData reads them back and makes the first getRecord call, and
 * reaching the bottom of the list or tapping reload sends the same call again. The presenter
 * responds through four view methods. Each of these shows exactly one of the list, the no-data
 * text, the reload text and the loading group, and hides the other three.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.ProductContract;
import com.zenbeno.model.bean.ProductRecordBean;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * @desc (理财人--投资记录)
 */
public class FmAccountTab3 extends FmBasePresent<ProductContract.RecordPresent, ProductContract.RecordView> implements
        ProductContract.RecordView {

    private CommonAdapter<ProductRecordBean> mAdapter;

    private ListView lv;
    private View tvNodata,tvReload,vgLoading;

    private String productType;

    private long productId;


    public static FmAccountTab3 newInstance(String productType, long productId) {
        FmAccountTab3 fm = new FmAccountTab3();
        Bundle b = new Bundle();
        b.putString("productType", productType);
        b.putLong("productId", productId);
        fm.setArguments(b);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_account_tab3;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        lv = (ListView) F(R.id.lv);
        tvNodata = F(R.id.tvNodata);
        tvReload = F(R.id.tvReload);
        vgLoading = F(R.id.vgLoading);

        // Like the scroll trigger below, this sends only the type and id, so this class passes no
        // paging position.
        tvReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresent.getRecord(productType, productId);
            }
        });
        setListAdapter();
        lv.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests more only when the list is idle with its last row on screen. For
                // example, with a count of 15, a last visible position of 14 passes the check 14
                // >= 14.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        mPresent.getRecord(productType, productId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // productType must be non-null because equals is called on it below.
        productType = getArguments().getString("productType");
        productId = getArguments().getLong("productId");
        mPresent.getRecord(productType, productId);
        if (productType.equals("huoqi")){
            MobclickAgent.onEvent(getActivity(),"click_85");
        }else {
            MobclickAgent.onEvent(getActivity(),"click_93");
        }

    }

    private void setListAdapter() {

        mAdapter = new CommonAdapter<>(getActivity(), R.layout.item_account_tab3, new Convert<ProductRecordBean>() {

            @Override
            public void convert(ViewHolder holder, ProductRecordBean data, int position) {
                holder.setText(R.id.tvPhone, data.getCellphone());
                holder.setText(R.id.tvMoney, FormatUtil.FORMAT_MONEY_COMMON.format(data.getInvestMoney()));
                // new Date treats the invest time as milliseconds since the epoch.
                holder.setText(R.id.tvTime, FormatUtil.FORMAT_DAY_ACROSS.format(new Date(data.getInvestTime())));
            }
        });
        lv.setAdapter(mAdapter);
    }

    @Override
    protected ProductContract.RecordPresent createPresent() {
        return new ProductContract.RecordPresent();
    }

    @Override
    protected ProductContract.RecordView getPresentView() {
        return this;
    }


    @Override
    public void addListData(List<ProductRecordBean> list) {
        // Appends rather than replaces, so each response adds to the rows already shown.
        mAdapter.addData(list);
        lv.setVisibility(View.VISIBLE);
        tvNodata.setVisibility(View.GONE);
        tvReload.setVisibility(View.GONE);
        vgLoading.setVisibility(View.GONE);
    }

    @Override
    public void showNodata() {
        lv.setVisibility(View.GONE);
        tvNodata.setVisibility(View.VISIBLE);
        tvReload.setVisibility(View.GONE);
        vgLoading.setVisibility(View.GONE);
    }

    @Override
    public void showReload() {
        lv.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        tvReload.setVisibility(View.VISIBLE);
        vgLoading.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        lv.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        tvReload.setVisibility(View.GONE);
        vgLoading.setVisibility(View.VISIBLE);
    }
}
