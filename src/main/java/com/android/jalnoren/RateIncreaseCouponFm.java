/*
 * Lists coupons in a ListView under a CouponListPresent that initData creates and onDestroyView
 * releases. The screen opens showing only the loading view. The presenter then calls back
 * setListAdapter to obtain an adapter, setNoData to swap the loading view for either the list or
 * the empty text, and navToCouponActivity to open a coupon's detail page. Row clicks pass only the
 * position to the presenter, which resolves the bean itself.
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

public class RateIncreaseCouponFm extends FmBase implements CouponContract.ConponListView{
    private TextView tvNodata;
    private View vgLoading;
    private ListView lv;
    private CouponContract.CouponListPresent mPresent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reate_increase_coupon;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvNodata = F(R.id.tvNodata);
        vgLoading = F(R.id.vgLoading);
        lv = F(R.id.lv);
        vgLoading.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        // mPresent is assigned in initData, so a click before initData runs would hit a null
        // presenter.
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
		// Each row is drawn by VCouponItem, the same binder the detail page uses, so list rows and
		// the detail header look the same.
		CommonAdapter<CouponBean> adapter = new CommonAdapter<>(
                getContext(), R.layout.item_coupon_info, new Convert<CouponBean>() {
            @Override
            public void convert(ViewHolder holder, CouponBean t, int position) {
            	new VCouponItem(holder.getConvertView(), t);
            }
        });
		lv.setAdapter(adapter);
		return adapter;
	}

	@Override
	public void setNoData(boolean isNoData) {
		// The loading view is hidden in both branches; exactly one of the list and the empty text
		// is then shown.
		vgLoading.setVisibility(View.GONE);
		if(isNoData){
			lv.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void navToCouponActivity(CouponBean bean) {
		RateIncreaseCouponActivity.navToThis(getActivity(), bean);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The presenter is released with the view, not with the fragment, matching the view-bound
		// callbacks it drives.
		mPresent.onDestroy();
	}

}
