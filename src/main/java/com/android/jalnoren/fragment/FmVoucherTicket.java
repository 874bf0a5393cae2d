/*
 * Lists the user's vouchers with paging and shows the total usable amount, through a
 * VoucherTicketContract.Present. initViews builds the adapter before any data arrives, then
 * installs scroll-to-bottom paging, row taps and reload. initData then requests the first page.
 * The presenter replies with showLoading, showNoData, showReload or showListData; the last one
 * hands a page to the adapter and reveals the list. Tapping an unused voucher that names exactly
 * one product opens the invest screen for that product.
 */
package com.android.jalnoren.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.InvestActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.VoucherTicketContract;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.VoucherTicketBean;

import java.util.Date;
import java.util.List;

public class FmVoucherTicket extends FmBasePresent<VoucherTicketContract.Present, VoucherTicketContract.View> implements VoucherTicketContract.View {
    private TextView tvMoney;
    private ListView lv;
    private LoadingView vLoading;
    /**
     * Created once in setListAdapter and kept, so showListData and the item click can reach the
     * rows.
     */
    private CommonAdapter<VoucherTicketBean.VoucherTicketItem> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_full_coupon;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        tvMoney = F(R.id.tvMoney);
        lv = F(R.id.lv);
        vLoading = F(R.id.vLoading);
        // Must run before the listeners below and before any showListData call, because both use
        // mAdapter.
        setListAdapter();
        // 滑动加载更多
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚到底部
                    if (view.getLastVisiblePosition() >= (view.getCount() - 1)) {
                        // 加载更多功能的代码
                        mPresent.getVoucherTicket();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 点击投资
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // status：0:未使用 1、2:已使用 3:已失效
                VoucherTicketBean.VoucherTicketItem ticketItemData = mAdapter.getItem(position);
                int state = ticketItemData.getStatus();
                // Only unused vouchers (status 0) whose product list has exactly one entry
                // navigate. Every other tap does nothing.
                if (state == 0) {
                    List<VoucherTicketBean.ProductItem> productItems = ticketItemData.getForProductList();
                    if (productItems.size() == 1) {
                        VoucherTicketBean.ProductItem productItem = productItems.get(0);
                        String productType = productItem.getProductType();
                        String productId = productItem.getProductId();
                        String productName = productItem.getProductName();

                        // 组装ProductConfig 给详情页面
                        ProductConfigBean productBean = new ProductConfigBean();
                        productBean.setProductName(productName);
                        // productId must be a decimal string; otherwise Long.parseLong throws
                        // NumberFormatException.
                        productBean.setProductId(Long.parseLong(productId));
                        productBean.setProductType(productType);
                        //跳转到投标详情页面
                        InvestActivity.naviInvestWithoutProductConfig(getActivity(), 1000L, productBean, true);
                    }
                }

            }
        });
        // 重新加载
        vLoading.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新
                mPresent.getVoucherTicket();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mPresent.getVoucherTicket();
    }

    private void setListAdapter() {
        mAdapter = new CommonAdapter<>(getActivity(), R.layout.item_full_coupon, new Convert<VoucherTicketBean.VoucherTicketItem>() {
            @Override
            public void convert(ViewHolder holder, VoucherTicketBean.VoucherTicketItem data, int position) {
                holder.setText(R.id.tvMoney, "¥" + FormatUtil.FORMAT_MONEY_COMMON.format(data.getVoucherMoney()));
                // 是否使用
                TextView tvStatus = holder.getView(R.id.tvStatus);
                int status = data.getStatus();
                // Status values outside 0 to 3 leave the label and background untouched.
                switch (status) {
                    case 0:
                        tvStatus.setText("未使用");
                        tvStatus.setBackgroundResource(R.drawable.union_money_orange);
                        break;
                    case 1:
                    case 2:
                        tvStatus.setText("已使用");
                        tvStatus.setBackgroundResource(R.drawable.union_money_using);
                        break;
                    case 3:
                        tvStatus.setText("已失效");
                        tvStatus.setBackgroundResource(R.drawable.union_money_used);
                        break;
                }
                // 满XX元使用
                String strInvest = getResources().getString(R.string.tv_voucher_ticker_invest,
                        FormatUtil.FORMAT_MONEY_COMMON.format(data.getTargetMoney()),
                        FormatUtil.FORMAT_MONEY_COMMON.format(data.getVoucherMoney()));
                holder.setText(R.id.tvInvest, strInvest);
                // 购买XX产品使用
                StringBuilder sb = new StringBuilder("购买");
                for (VoucherTicketBean.ProductItem item : data.getForProductList()) {
                    sb.append(item.getProductName()).append(",");
                }
                // 去掉末尾多余的逗号
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("产品使用");
                holder.setText(R.id.tvUse, sb.toString());
                // 有效期至xxxx
                holder.setText(R.id.tvDate, "有效期至: " + FormatUtil.FORMAT_DAY_ACROSS.format(new Date(data.getExpireDate())));
            }
        });
        lv.setAdapter(mAdapter);
    }

    @Override
    protected VoucherTicketContract.Present createPresent() {
        return new VoucherTicketContract.Present();
    }

    @Override
    protected VoucherTicketContract.View getPresentView() {
        return this;
    }

    @Override
    public void showLoading() {
        // Loading, no-data and reload states are all shown by the one LoadingView; its reload
        // listener calls getVoucherTicket again.
        vLoading.showLoading("加载中");
    }

    @Override
    public void showNoData() {
        vLoading.showNoContent("暂无数据");
    }

    @Override
    public void showReload() {
        vLoading.showReload();
    }

    @Override
    public void showListData(List<VoucherTicketBean.VoucherTicketItem> list, double money) {
        // Each page goes to addData on the single adapter built in setListAdapter, so pages loaded
        // by scrolling land in the same list.
        mAdapter.addData(list);
        // money is appended using Java's default double text; for example 100 shows as
        // "累计可用红包金额:100.0".
        tvMoney.setText("累计可用红包金额:" + money);
        vLoading.showContent();
        lv.setVisibility(View.VISIBLE);
    }

}
