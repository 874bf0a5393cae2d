/*
 * Shows the user's transfers from the current account into fixed products, using a presenter with
 * this activity as its view. The presenter calls showLoading, showListData or showReload, and
 * those drive the loading view. The reload button asks for the records again. initDatas attaches
 * the view before making the first request, and onDestroy lets the presenter release it.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.ListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.OverRecordsContract;
import com.zenbeno.model.bean.Huo2DingRecordBean;

import java.util.List;

/**
 * 活期转定期记录
 */
public class Huoqi2DingqiRecordActivity extends BaseActivity implements OverRecordsContract.Huo2DingView {
    private ListView mListView;
    private LoadingView loadingView;
    private CommonAdapter<Huo2DingRecordBean> mAdapter;
    private OverRecordsContract.Huo2DingPresent present;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_huoqi2dingqi_record;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        Appbar appbar = (Appbar) F(R.id.appbar);
        mListView = (ListView) F(R.id.lv_records);
        loadingView = F(R.id.view_loading);
        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping reload in the failed state runs the same request as the first load.
        loadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                present.getHuo2DingRecord();
            }
        });
        // Each row shows the product it went into, the amount formatted with FORMAT_MONEY_COMMON
        // plus the currency unit, and the date formatted with FORMAT_DAY_TEXT.
        mAdapter = new CommonAdapter<Huo2DingRecordBean>(this, R.layout.item_huoqi2dingqi_record, new Convert<Huo2DingRecordBean>() {
            @Override
            public void convert(ViewHolder holder, Huo2DingRecordBean data, int position) {
                holder.setText(R.id.tvProductName, data.getToDingProductName());
                holder.setText(R.id.tvMoney, FormatUtil.FORMAT_MONEY_COMMON.format(data.getMoney()) + "元");
                holder.setText(R.id.tvTime, FormatUtil.FORMAT_DAY_TEXT.format(data.getRecordDate()));
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        present = new OverRecordsContract.Huo2DingPresent();
        // onCreate gives the presenter this view before the request, so that its results have
        // somewhere to go.
        present.onCreate(this);
        present.getHuo2DingRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the view is gone, so a late result does not reach a destroyed
        // activity.
        present.onDestroy();
    }

    @Override
    public void showListData(List<Huo2DingRecordBean> data) {
        // A null list and an empty list both show the no-records message instead of an empty list.
        if (data == null || data.size() <= 0) {
            loadingView.showNoContent("暂无记录");
        } else {
            mAdapter.setData(data);
            loadingView.showContent();
        }
    }

    @Override
    public void showLoading() {
        loadingView.showLoading("加载中...");
    }

    @Override
    public void showReload() {
        loadingView.showReload("加载失败");
    }
}
