/*
 * Lists pocket-plan investment records of one type, with scroll-to-bottom paging, through an
 * InvestRecordsContract presenter. newInstance stores the type in the arguments. initViews shows
 * the loading state and installs the scroll listener, then initData reads the type back, creates
 * the presenter and fetches the first page. The presenter asks setListAdapter for an adapter to
 * fill and switches the loading view with showContent and showNodata. Tapping a row opens
 * SingleInvestDetailActivity with the record's buy id, date and a status title.
 */
package com.android.jalnoren.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.R;
import com.android.jalnoren.SingleInvestDetailActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.InvestRecordsContract;
import com.zenbeno.model.bean.InvestRecordBean;

/*
口袋计划 投资详情
 */
public class FmPocketInvestRecords extends FmBase implements InvestRecordsContract.View {
    public static final String TYPE_INVEST_AND_QUEUE = "queue,invest";
    public static final String TYPE_INVEST = "invest";
    public static final String TYPE_QUEUE = "queue";

    /**
     * Bundle key under which newInstance stores the type and initData reads it back.
     */
    private static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * 默认为TYPE_INVEST
     *
     * @param type TYPE_INVEST_AND_QUEUE, TYPE_INVEST, TYPE_QUEUE
     */
    public static FmPocketInvestRecords newInstance(String type) {
        FmPocketInvestRecords fm = new FmPocketInvestRecords();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TYPE, type);
        fm.setArguments(bundle);
        return fm;
    }

    private LoadingView loadingView;
    private ListView mListView;
    private InvestRecordsContract.Present present;
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_invest_records;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        loadingView = F(R.id.view_loading);
        mListView = F(R.id.lv_records);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚到底部
                    if (view.getLastVisiblePosition() >= (view.getCount() - 1)) {
                        // 加载更多功能的代码
                        present.getInvestRecords();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initData() {
        super.initData();
        // The two-argument getString falls back to "invest" when the key is missing or its value
        // is null, as with newInstance(null).
        type = getArguments().getString(PARAM_TYPE, "invest");
        present = new InvestRecordsContract.Present(type);
        present.onCreate(this);
        // The first page is fetched here; later pages come from the scroll listener.
        present.getInvestRecords();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        present.onDestroy();
    }

    @Override
    public void onFail(Throwable e) {

    }

    @Override
    public CommonAdapter<InvestRecordBean> setListAdapter() {
        CommonAdapter<InvestRecordBean> adapter = new CommonAdapter<>(getActivity(), R.layout.item_invest_record, new Convert<InvestRecordBean>() {
            @Override
            public void convert(ViewHolder holder, final InvestRecordBean data, int position) {
                holder.setText(R.id.tv_date, data.getDate());
                holder.setText(R.id.tv_money, createBigSmallSpan(data.getMoney()));

                //处理年化收益
                String strRoi = FormatUtil.FORMAT_MONEY_COMMON.format(Float.parseFloat(data.getRoi()) * 100) + "%";
                holder.setText(R.id.tv_roi, strRoi);
                holder.setVisiable(R.id.tv_profit, View.GONE);

                //投资理由
                if (data.getFromDing() != null) {
                    holder.setText(R.id.tv_reason, data.getFromDing());
                } else {
                    holder.setText(R.id.tv_reason, "");
                }

                //处理状态
                if (data.getStatus() == -1) {
                    holder.setText(R.id.tv_status, "排队中");
                } else if (data.getStatus() == 0) {
                    holder.setText(R.id.tv_status, "投资中");
                }

                //点击事件
                holder.setOnClickListener(R.id.layout_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BUY_ID", data.getBuyId());
                        bundle.putString("PARAM_DATE", data.getDate());
                        bundle.putBoolean("PARAM_IS_FIXED", false);
                        // The detail screen gets the same label as both title and status. Other
                        // statuses leave both keys unset.
                        if (data.getStatus() == -1) {
                            bundle.putString("PARAM_TITLE", "排队中");
                            bundle.putString("PARAM_INVEST_STATUS", "排队中");
                        } else if (data.getStatus() == 0) {
                            bundle.putString("PARAM_TITLE", "投资中");
                            bundle.putString("PARAM_INVEST_STATUS", "投资中");
                        }
                        openActivity(SingleInvestDetailActivity.class, bundle);
                    }
                });

            }
        });
        // The adapter is attached to the list here and also returned, so the presenter can feed
        // records into it.
        mListView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Des:创建大字体  小字体的SpannableString
     *
     * @param money
     */
    private SpannableString createBigSmallSpan(double money) {
        // bigFront is the length of the money truncated to a whole number and formatted; for
        // example 1234.5 truncates to 1234. The smaller text starts at that index.
        String strMoney = FormatUtil.FORMAT_INT_MONEY.format((long) money);
        int bigFront = strMoney.length();

        String sMoney = FormatUtil.FORMAT_MONEY_COMMON.format(money);
        StringBuilder str = new StringBuilder();
        str.append(sMoney).append(" 元");
        int smallForts = str.length();

        SpannableString ss = new SpannableString(str.toString());
        RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
        // Characters from bigFront to the end are drawn at 80% size, while the leading part keeps
        // full size. That tail is whatever the common format adds, plus " 元".
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        ss.setSpan(rss, bigFront, smallForts,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void showNodata() {
        loadingView.showNoContent("暂无数据");
    }

    @Override
    public void showContent() {
        loadingView.showContent();
    }
}
