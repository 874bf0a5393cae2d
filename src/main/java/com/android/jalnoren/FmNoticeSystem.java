/*
 * Lists the user's messages as the view half of a MessageContract presenter pair. The "system"
 * argument is passed to the presenter's constructor. Item clicks are forwarded to the presenter by
 * position, and the presenter answers by calling one of the nav* methods to open the matching
 * screen. When a scroll ends with the last row visible, the presenter is asked for messages again.
 * Image loading through ImageLoad is paused during scrolling and restarted when the list is idle,
 * keyed by this fragment.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.FmBasePresent;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.MessageContract;
import com.zenbeno.loader.ImageLoad;
import com.zenbeno.model.bean.CouponBean;
import com.zenbeno.model.bean.CouponPackgeBean;
import com.zenbeno.model.bean.MessageBean;
import com.zenbeno.model.bean.RedeemProcessBean;
import com.zenbeno.model.bean.WithdrawProcessBean;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的消息
 */
public class FmNoticeSystem extends FmBasePresent<MessageContract.Present,
        MessageContract.View> implements MessageContract.View {


    /**
     * Message list; it gets its adapter from setListAdapter and its listeners from initViews.
     */
    private ListView lv;
    private LoadingView vLoading;

    public static FmNoticeSystem newInstance(boolean isSystem) {
        FmNoticeSystem mFm = new FmNoticeSystem();

        Bundle bundle = new Bundle();
        bundle.putBoolean("system", isSystem);
        mFm.setArguments(bundle);

        return mFm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_notice;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        lv = (ListView) F(R.id.lv);
        vLoading = (LoadingView) F(R.id.vLoading);
        setListOnScrollListener();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on; the presenter resolves the item and chooses
                // which nav* callback to invoke.
                mPresent.clickListItem(position);
            }
        });

        vLoading.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.getMessage();
            }
        });
    }

    private void setListOnScrollListener() {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires when the last row is on screen. For example, with 20 rows, a last
                    // visible position of 19 is at least 20 - 1, so getMessage runs.
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        mPresent.getMessage();
                    }
                    // This fragment is the tag, so pause and restart cover every load this list
                    // started.
                    ImageLoad.getInstance().restart(FmNoticeSystem.this);
                } else {
                    ImageLoad.getInstance().pause(FmNoticeSystem.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public CommonAdapter<MessageBean.MessageItem> setListAdapter() {

        // The adapter is kept only as a local; it is attached to the list here and returned to the
        // caller.
        CommonAdapter<MessageBean.MessageItem> mAdapter = new CommonAdapter<>(getActivity(), R.layout
                .item_system_message, new Convert<MessageBean.MessageItem>() {
            @Override
            public void convert(ViewHolder holder, MessageBean.MessageItem data, int position) {

                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                TextView tvDesc = (TextView) holder.getView(R.id.tvDesc);
                TextView tvDetail = (TextView) holder.getView(R.id.tvDetail);
                tvTitle.setText(data.getTitle());
                tvDesc.setText(data.getContent());

                ImageView iv = (ImageView) holder.getView(R.id.ivPic);
                String pic = data.getImage();
                // With no image URL the picture is GONE, so the row collapses instead of leaving
                // an empty gap.
                if (!TextUtils.isEmpty(pic)) {
                    iv.setVisibility(View.VISIBLE);
                    ImageLoad.getInstance().load(data.getImage(), iv, R.drawable.message_default_image, R.drawable.message_default_image);
                } else {
                    iv.setVisibility(View.GONE);
                }

                holder.setText(R.id.tvTime, getTimeStr(data.getCreateTime()));

                showLookDetail(data,holder);

                // Only a read value of 1 dims the row to the divider colour; any other value gets
                // the unread colours.
                if (data.getRead() == 1) {
                    tvTitle.setTextColor(getResources().getColor(R.color.divid));
                    tvDesc.setTextColor(getResources().getColor(R.color.divid));
                    tvDetail.setTextColor(getResources().getColor(R.color.divid));
                } else {
                    tvTitle.setTextColor(getResources().getColor(R.color.primary));
                    tvDetail.setTextColor(getResources().getColor(R.color.primary));
                    tvDesc.setTextColor(getResources().getColor(R.color.text));
                }
            }

            private String getTimeStr(long create) {
                String s = "";
                try {
                    Calendar now = Calendar.getInstance();
                    // ms is the number of milliseconds since local midnight. At 10:00:00 it is
                    // 36,000,000.
                    long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600
                            + now.get(Calendar.MINUTE) * 60
                            + now.get(Calendar.SECOND)) * 1000;
                    long ms_now = now.getTimeInMillis();

                    long gap = Math.abs(ms_now - create);
                    // At 10:00, a message from 2 hours ago has a gap of 7,200,000, which is below
                    // ms, so it shows "今天". A message from 20 hours ago has a gap of 72,000,000,
                    // which is below 36,000,000 + 86,400,000, so it shows "昨天". Math.abs treats
                    // future times by their distance in the same way.
                    if (gap < ms) {
                        s = "今天" + "  " + FormatUtil.FORMAT_HOUR.format(new Date(create));
                    } else if (gap < (ms + 24 * 3600 * 1000)) {
                        s = "昨天" + "  " + FormatUtil.FORMAT_HOUR.format(new Date(create));
                    } else {
                        s = FormatUtil.FORMAT_YEAR_HOUR.format(new Date(create));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    s = "";
                }
                return s;
            }

            private void showLookDetail(MessageBean.MessageItem data, ViewHolder holder) {
                String type = data.getType();
                // The divider and detail link are shown when the message has a URL or its type is
                // one of the six listed codes. The type is read only when the URL is empty, so
                // there it must be non-null.
                if(TextUtils.isEmpty(data.getUrl()) && !type.equals("600") && !type.equals("601")&&!type.equals("101")&&!type.equals("100")&&!type.equals("1200")&&!type.equals("1201")){
                    holder.setVisiable(R.id.vDivid,View.GONE);
                    holder.setVisiable(R.id.tvDetail,View.GONE);
                }else{
                    holder.setVisiable(R.id.vDivid,View.VISIBLE);
                    holder.setVisiable(R.id.tvDetail,View.VISIBLE);
                }
            }

        });
        lv.setAdapter(mAdapter);
        return mAdapter;
    }

    @Override
    public void navToWeb(MessageBean.MessageItem item) {
        // The message's URL and title open the in-app web page; the other nav* methods below open
        // the screen the presenter chose, passing on its data.
        WebActivity.navToThis(getActivity(), item.getUrl(), item.getTitle());
    }

    @Override
    public void navToRateActivity() {
        openActivity(RateActivity.class);
    }

    @Override
    public void navToCouponActivity(CouponBean couponBean) {
        CouponActivity.navToThis(getActivity(), couponBean);
    }

    @Override
    public void navToWithdrawProcessActivity(WithdrawProcessBean bean) {
        WithdrawProcessActivity.navToThis(getActivity(), bean);
    }

    @Override
    public void navToMoneyDetailActivity() {
        openActivity(MoneyDetailActivity.class);
    }

    @Override
    public void navToCouponPackgeActivity(String tid, CouponPackgeBean couponPackgeBean) {
        CouponPackgeActivity.navToThis(getActivity(), tid, couponPackgeBean);
    }

    @Override
    public void navToRedeemProcessActivity(RedeemProcessBean bean) {
        RedeemProcessActivity.navToThis(getActivity(), bean);
    }


    @Override
    protected MessageContract.Present createPresent() {
        // Requires the arguments Bundle set by newInstance; if the "system" key is missing, true
        // is used.
        return new MessageContract.Present(getArguments().getBoolean("system", true));
    }

    @Override
    protected MessageContract.View getPresentView() {
        return this;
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
    public void showLoading() {
        vLoading.showLoading("正在加载");
    }

    @Override
    public void showListData(List<MessageBean.MessageItem> list) {
        // Only switches the loading overlay to the list content.
        vLoading.showContent();
    }
}
