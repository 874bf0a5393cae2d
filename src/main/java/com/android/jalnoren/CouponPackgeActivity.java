/*
 * Shows a coupon package from a CouponPackgeBean and package id carried in the intent, lists its
 * items in a CommonAdapter, and asks the presenter to claim the chosen item. initViews builds
 * mAdapter in setListAdapter and initDatas calls mAdapter.setData, so initDatas needs initViews to
 * have run first. The selection lives in selectIndex, which the adapter's convert reads to draw
 * the tag and the confirm button reads to pick the item. The presenter answers through useSucceed,
 * which marks the button as claimed and closes the screen, or through onFail, where error code
 * 1100 opens a dialog leading to the coupon list.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.CouponPackageContract;
import com.zenbeno.model.bean.CouponPackgeBean;

import java.util.Date;

/**
 * Description:优惠券礼包页面
 */
public class CouponPackgeActivity extends BasePresentActivity<CouponPackageContract.Present, CouponPackageContract.View> implements CouponPackageContract.View {
    private ListView lv;
    private Appbar appbar;
    private CouponPackgeBean mBean;
    private TextView tvDeadline;
    private Button btnOk;
    private String pkgId;
    private CommonAdapter<CouponPackgeBean.CouponPackgeItem> mAdapter;
    /**
     * -1 means nothing selected; only rows whose use is 0 can set it.
     */
    private int selectIndex = -1;

    /**
     * Puts the bean under "coupon" and the id under "id", the keys initDatas reads back.
     */
    public static void navToThis(Context c, String id, CouponPackgeBean coupon) {
        Intent i = new Intent(c, CouponPackgeActivity.class);
        i.putExtra("coupon", coupon);
        i.putExtra("id", id);
        c.startActivity(i);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_packge;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        lv = F(R.id.lv);
        tvDeadline = F(R.id.tvDeadLine);
        appbar = F(R.id.appbar);
        btnOk = F(R.id.btnOk);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CouponRuleActivity.class);
            }
        });
        // Creates mAdapter here, before the click listeners use it and before initDatas fills it.
        setListAdapter();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponPackgeBean.CouponPackgeItem item = mAdapter.getItem(position);
                // Rows with use other than 0 can't be selected; tapping the row that is already
                // selected skips the redraw.
                if (item.getUse() == 0) {
                    if (selectIndex != position) {
                        selectIndex = position;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIndex == -1) {
                    showToast("请选择一张券");
                } else {
                    CouponPackgeBean.CouponPackgeItem item = mAdapter.getItem(selectIndex);
                    // targetInvest is cast to int, which truncates, e.g. 1000.5 is sent as "1000";
                    // pkgId is the intent string as received.
                    mPresent.userCouponPackage(pkgId, String.valueOf((int) item.getTargetInvest()));

                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The intent must carry "coupon", or mBean is null and getList below throws.
        mBean = (CouponPackgeBean) getIntent().getSerializableExtra("coupon");
        pkgId = getIntent().getStringExtra("id");
        mAdapter.setData(mBean.getList());
        // getExpireTime is taken as epoch milliseconds and formatted with
        // FormatUtil.FORMAT_DAY_ACROSS.
        String deadLineStr = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(mBean.getExpireTime()));
        tvDeadline.setText(String.format(getResources().getString(R.string.coupon_package_deadline), deadLineStr));
        int status = mBean.getStatus();
        // Status 0 enables the button, 1 and 2 disable it with their own labels, and any other
        // value leaves the layout's state.
        switch (status) {
            case 0:
                btnOk.setText("确定领取");
                btnOk.setEnabled(true);
                break;
            case 1:
                btnOk.setText("已领取");
                btnOk.setEnabled(false);
                break;
            case 2:
                btnOk.setText("已失效");
                btnOk.setEnabled(false);
                break;
        }

    }

    @Override
    protected CouponPackageContract.Present createPresent() {
        return new CouponPackageContract.Present();
    }

    @Override
    protected CouponPackageContract.View getPresentView() {
        return this;
    }

    /**
     * Stores the adapter in mAdapter, attaches it to lv and also returns it.
     */
    private CommonAdapter<CouponPackgeBean.CouponPackgeItem> setListAdapter() {
        mAdapter = new CommonAdapter<CouponPackgeBean.CouponPackgeItem>(this, R.layout.item_coupon_package, new Convert<CouponPackgeBean.CouponPackgeItem>() {
            @Override
            public void convert(ViewHolder holder, CouponPackgeBean.CouponPackgeItem data, int position) {
                TextView tvStatus = (TextView) holder.getView(R.id.tvStatus);
                // use 0 gets the red tag and the unclaimed label; any other value shows the
                // claimed label.
                if (data.getUse() == 0) {
                    tvStatus.setBackgroundResource(R.drawable.coupon_tag_red);
                    tvStatus.setText("未领取");
                } else {
                    tvStatus.setBackgroundResource(R.drawable.union_money_used);
                    tvStatus.setText("已领取");
                }
                holder.setText(R.id.tvOnion, "+" + FormatUtil.FORMAT_NUM_COMMON.format(data.getTargetAward()) + "洋葱");
                String invest = FormatUtil.FORMAT_MONEY_COMMON.format(data.getTargetInvest());
                // The description divides the award by 100, e.g. a targetAward of 250 shows as
                // 2.5, while tvOnion above shows the undivided 250.
                String award = FormatUtil.FORMAT_NUM_COMMON.format(data.getTargetAward() / (double) 100);
                String desc = getResources().getString(R.string.tv_coupon_desc, invest, award, data.getAwardDays());
                holder.setText(R.id.tvDesc, desc);
                // Views are reused, so every bind sets the tag image to either the selected or the
                // normal drawable.
                if (position == selectIndex) {
                    holder.setImageResource(R.id.ivTag, R.drawable.coupon_package_item_selected);
                } else {
                    holder.setImageResource(R.id.ivTag, R.drawable.coupon_package_item_normal);
                }
            }
        });
        lv.setAdapter(mAdapter);
        return mAdapter;
    }

    @Override
    public void useSucceed() {
        btnOk.setText("已领取");
        btnOk.setEnabled(false);
        finish();
    }

    @Override
    public void onFail(Throwable e) {
        // An AgeraException with any code other than 1100 is passed on to super.onFail.
        if (e instanceof AgeraException) {
            AgeraException ae = (AgeraException) e;
            if (ae.getCode().equals("1100")) {
                popCouponConfirmDialog(ae.getMsg());
            } else {
                super.onFail(e);
            }
        } else {
            // Errors that are not AgeraException are also handed to the base class.
            super.onFail(e);
        }
    }

    @Override
    public void popCouponConfirmDialog(String msg) {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
        builder.setContent(msg)
                .setOkButton("立即使用").setCancelButton("取消");
        FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                startActivity(new Intent(CouponPackgeActivity.this, CouponListActivity.class));
                // The OK handler opens the coupon list and then dismisses the dialog itself.
                fm.dismiss();
            }
        });
        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }
}
