/*
 * Lists the user's coupons and opens the detail screen for the one tapped. The presenter drives
 * the list. It obtains the adapter through setListAdapter, reports through setNoData whether there
 * is anything to show, and is handed tapped positions so that it can call back navToCouponActivity
 * with the matching bean. The screen closes itself when a GoToAccountTab event arrives.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.view.VCouponItem;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.CouponContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.CouponBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponListActivity
        extends BasePresentActivity<CouponContract.CouponListPresent, CouponContract.ConponListView>
        implements CouponContract.ConponListView {

    private TextView tvNodata;
    private View vgLoading;
    private Appbar appbar;
    private ListView lv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_list;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        tvNodata = F(R.id.tvNodata);
        vgLoading = F(R.id.vgLoading);
        appbar = F(R.id.appbar);
        lv = F(R.id.lv);

        // Only the app bar's left action closes this screen.
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading view stays up and the list stays hidden until the presenter calls setNoData.
        vgLoading.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed on; the presenter, which holds the data,
                // resolves it to a bean.
                mPresent.clickConponList(position);
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Registered here and unregistered in onDestroy, so the subscription lasts for the
        // activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by CouponActivity after a coupon is used, so this list closes instead of showing
     * stale coupons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToAccountHome(Event.GoToAccountTab opt) {
        finish();
    }

    @Override
    public CommonAdapter<CouponBean> setListAdapter() {
        CommonAdapter<CouponBean> adapter = new CommonAdapter<CouponBean>(this, R.layout.item_coupon_info, new Convert<CouponBean>() {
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
    public void navToCouponActivity(CouponBean couponBean) {
        CouponActivity.navToThis(this, couponBean);
    }

    @Override
    protected CouponContract.CouponListPresent createPresent() {
        return new CouponContract.CouponListPresent();
    }

    @Override
    protected CouponContract.ConponListView getPresentView() {
        return this;
    }

}
