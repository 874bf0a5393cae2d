/*
 * Shows the user's profit-raise ticket, or an invite-friends prompt when there is none, using a
 * VoucherTicketContract.ProfitTicketPresent. initData asks the presenter for the ticket. The
 * presenter answers through showLoading, showNoData, showReload or showData, and each sets the
 * visibility of the same five views to its own fixed combination. The reload text retries the
 * fetch. Both the banner and the friend button go to clickInvite, and the presenter opens pages
 * through showWeb.
 */
package com.android.jalnoren.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.R;
import com.android.jalnoren.WebActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.contract.VoucherTicketContract;
import com.zenbeno.model.bean.ProfitTicketBean;

import java.util.Date;

public class FmProfitTicket extends FmBasePresent<VoucherTicketContract.ProfitTicketPresent, VoucherTicketContract.ProfitTicketView>
        implements VoucherTicketContract.ProfitTicketView {

    private TextView tvQuan;
    private View btnFriend;
    private ImageView ivBanner;
    private View vgProfitTicket;
    // info
    private TextView tvRate;
    private TextView tvStatus;
    private TextView tvRateDay;
    private TextView tvDate;
    // +++ 网络加载+++
    private View tvReload;
    private View vgLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_profit_ticket;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvQuan = F(R.id.tvQuan);
        btnFriend = F(R.id.btnFriend);
        ivBanner = F(R.id.ivQuan);

        vgProfitTicket = F(R.id.vgProfitTicket);
        tvRate = F(R.id.tvRate);
        tvStatus = F(R.id.tvStatus);
        tvRateDay = F(R.id.tvRateDay);
        tvDate = F(R.id.tvDate);

        tvReload = F(R.id.tvReload);
        vgLoading = F(R.id.vgLoading);
        // 重新加载
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.getProfitTicket();
            }
        });
        // 邀请好友
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.clickInvite();
            }
        });
        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.clickInvite();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mPresent.getProfitTicket();
    }

    /**
     * Returns a new presenter; the type parameters tie it to the type of mPresent used in the
     * click handlers and initData.
     */
    @Override
    protected VoucherTicketContract.ProfitTicketPresent createPresent() {
        return new VoucherTicketContract.ProfitTicketPresent();
    }

    /**
     * The fragment itself receives the presenter's callbacks.
     */
    @Override
    protected VoucherTicketContract.ProfitTicketView getPresentView() {
        return this;
    }

    @Override
    public void showLoading() {
        vgLoading.setVisibility(View.VISIBLE);
        tvQuan.setVisibility(View.GONE);
        btnFriend.setVisibility(View.GONE);
        vgProfitTicket.setVisibility(View.GONE);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * No ticket: hides the loading and ticket views and shows the invite text and button instead.
     */
    @Override
    public void showNoData() {
        vgLoading.setVisibility(View.GONE);
        tvQuan.setVisibility(View.VISIBLE);
        btnFriend.setVisibility(View.VISIBLE);
        vgProfitTicket.setVisibility(View.GONE);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Only the reload text stays visible, so the user's next step is a tap that calls
     * getProfitTicket again.
     */
    @Override
    public void showReload() {
        vgLoading.setVisibility(View.GONE);
        tvQuan.setVisibility(View.GONE);
        btnFriend.setVisibility(View.GONE);
        vgProfitTicket.setVisibility(View.GONE);
        tvReload.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(ProfitTicketBean bean) {
        // 加息率
        tvRate.setText("加息" + FormatUtil.FORMAT_RATE_COMMON.format(bean.getRoi() * 100.0) + "%");
        // 状态
        if (bean.isStatus()) {
            tvStatus.setText("使用中");
            tvStatus.setBackgroundResource(R.drawable.union_money_using);
        } else {
            tvStatus.setText("未使用");
            tvStatus.setBackgroundResource(R.drawable.union_money_orange);
        }
        // 持续天数
        tvRateDay.setText("投资总额持续加息" + bean.getDays() + "天");

        // 加息日期
        String sFrom = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(bean.getFromDay()));
        String sTo = FormatUtil.FORMAT_DAY_ACROSS.format(new Date(bean.getToDay()));
        tvDate.setText(getResources().getString(R.string.tv_profit_ticket_date, sFrom, sTo));

        // 显示View
        vgLoading.setVisibility(View.GONE);
        tvQuan.setVisibility(View.GONE);
        btnFriend.setVisibility(View.GONE);
        vgProfitTicket.setVisibility(View.VISIBLE);
        tvReload.setVisibility(View.GONE);
    }

    @Override
    public void showWeb(String url) {
        // Opens the given url in WebActivity under the invite-friends title.
        WebActivity.navToThis(getActivity(), url, "邀请好友");
    }
}
