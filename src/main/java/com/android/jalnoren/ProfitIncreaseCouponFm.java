/*
 * A fragment that lists rate-increase coupons and is driven by CouponContract.CouponListPresent,
 * which is created and attached in initData. For the presenter to call, it provides setListAdapter
 * to install a row adapter, setNoData to report emptiness, and navToCouponActivity to open a
 * coupon. Item clicks go to the presenter by position only. The loading view shows from initViews
 * until setNoData runs, and the presenter is released in onDestroyView.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.view.VCouponItem;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.CouponContract;
import com.zenbeno.model.bean.CouponBean;

/**
 * 收益加息券fragment
 */
public class ProfitIncreaseCouponFm extends FmBase implements CouponContract.ConponListView {
    private ListView lv;
    private TextView tvNodata;
    private View vgLoading;
    private CouponContract.CouponListPresent mPresent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profit_increase_coupon;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvNodata = (TextView) F(R.id.tvNodata);
        vgLoading = F(R.id.vgLoading);
        lv = (ListView) F(R.id.lv);
        // Starts in the loading state; only setNoData hides the spinner and chooses between the
        // list and the empty text.
        vgLoading.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresent.clickConponList(position);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        mPresent = new CouponContract.CouponListPresent();
        mPresent.onCreate(this);
    }

    @Override
    public CommonAdapter<CouponBean> setListAdapter() {
        // Each row is bound by building a VCouponItem over the recycled view with that row's
        // coupon. The adapter is set on the list and returned, so the caller can fill it.
        CommonAdapter<CouponBean> adapter = new CommonAdapter<CouponBean>(getContext(), R.layout.item_coupon_info, new Convert<CouponBean>() {
            @Override
            public void convert(ViewHolder holder, CouponBean data, int position) {
                new VCouponItem(holder.getConvertView(), data);
            }
        });
        lv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void setNoData(boolean nodata) {
        vgLoading.setVisibility(View.GONE);
        if (nodata) {
            lv.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void navToCouponActivity(CouponBean bean) {
        CouponActivity.navToThis(getActivity(), bean);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view, matching the onCreate call made in initData.
        mPresent.onDestroy();
    }
}
