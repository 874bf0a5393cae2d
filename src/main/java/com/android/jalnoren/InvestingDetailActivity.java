/*
 * Lists the still-investing parts of one investment, identified by the buy id extra, through
 * InvestingDetailContract.Present. initViews shows the LoadingView in its loading state. initDatas
 * then creates the presenter, attaches this view and asks for the records. The contract's View
 * callbacks setListAdapter, showContent and showNodata hand back an adapter bound to the ListView
 * and switch the LoadingView to the list or to the empty message. Each time scrolling stops with
 * the last row on screen, the same request is sent again with the same buy id.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.InvestingDetailContract;
import com.zenbeno.model.bean.InvestRecordSubBean;

/**
 * The parts of one investment that are still being invested, a page at a time; opened with the
 * SingleInvestDetailActivity title and buy id.
 */
public class InvestingDetailActivity extends BaseActivity implements InvestingDetailContract.View {
    private ListView mListView;
    private LoadingView loadingView;
    private InvestingDetailContract.Present present;
    /**
     * Set in initDatas from the PARAM_BUY_ID extra and resent unchanged with every load request.
     */
    private String buyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_investing_detail;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        mListView = (ListView) F(R.id.lv_records);
        loadingView = F(R.id.view_loading);
        appbar.setTitle(getIntent().getStringExtra(SingleInvestDetailActivity.PARAM_TITLE));
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling comes to rest with the last row visible: getCount() -
                // 1 is the last index, so with 10 rows getLastVisiblePosition() must be 9 or more.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() >= view.getCount() - 1) {
                    present.getSingleInvestRecordDetail(buyId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The loading state stays until showContent or showNodata replaces it.
        loadingView.showLoading("加载中...");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        buyId = getIntent().getStringExtra(SingleInvestDetailActivity.PARAM_BUY_ID);
        present = new InvestingDetailContract.Present();
        // The presenter is attached to this view before the first request is made.
        present.onCreate(this);
        present.getSingleInvestRecordDetail(buyId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the screen is destroyed, pairing with the onCreate in
        // initDatas.
        present.onDestroy();
    }

    @Override
    public CommonAdapter<InvestRecordSubBean> setListAdapter() {
        CommonAdapter<InvestRecordSubBean> adapter = new CommonAdapter<InvestRecordSubBean>(this, R.layout.item_investing_detail, new Convert<InvestRecordSubBean>() {
            @Override
            public void convert(ViewHolder holder, InvestRecordSubBean data, int position) {
                // Each row shows only the amount, formatted with FORMAT_MONEY_COMMON and followed
                // by 元.
                holder.setText(R.id.tvMoney, FormatUtil.FORMAT_MONEY_COMMON.format(data.getAmount()) + "元");
            }
        });
        // The adapter is bound to the ListView here and also returned, so the caller holds the
        // same instance the list displays.
        mListView.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void showContent() {
        loadingView.showContent();
    }

    @Override
    public void showNodata() {
        loadingView.showNoContent("暂无数据");
    }
}
