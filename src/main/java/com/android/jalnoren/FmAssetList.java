/*
 * Shows a paged list of asset items and opens a web page with the credit details when one is
 * tapped. In initData it creates AssetListContract.Present, registers itself as the view, and
 * gives the presenter a ReserLvPage. That object is both the list's scroll listener and an Agera
 * reservoir that holds the current page. The presenter calls back through the View methods to
 * supply the adapter, show messages and open details. ReserLvPage notifies its observers when the
 * user stops scrolling at the bottom of the list.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnoren.base.FmBase;
import com.google.android.agera.BaseObservable;
import com.google.android.agera.Reservoir;
import com.google.android.agera.Result;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.AssetListContract;
import com.zenbeno.model.bean.AssetBean;
import com.zenbeno.util.T;

import java.util.List;

/**
 * 
 * 资产
 * 
 * @see AssetListContract
 * 
 */
public class FmAssetList extends FmBase implements AssetListContract.View {

    private AssetListContract.Present mPresent;

    private ListView lv;

    private CommonAdapter<AssetBean.AssetItem> mAdapter;

    private ReserLvPage reserPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_creditor_detail;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        lv = (ListView) F(R.id.lvCommon);
    }

    @Override
    protected void initData() {
        super.initData();
        // mAdapter may still be null at this point. The presenter later supplies the real adapter
        // through setListAdapter, which replaces it.
        lv.setAdapter(mAdapter);
        reserPage = new ReserLvPage();
        lv.setOnScrollListener(reserPage);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed; the presenter decides which item it refers to and
                // calls gotoCreditDetail.
                mPresent.clickAsset(position);
            }
        });

        mPresent = new AssetListContract.Present();
        mPresent.onCreate(this);
        mPresent.initAssetRepo(reserPage);
    }

    @Override
    public void onFail(Throwable e) {
        T.showShort(getActivity(), AgeraException.getErrorMsg(e));
    }

    @Override
    public void showNomore() {
        T.showShort(getActivity(), "没有更多数据了");
    }


    @Override
    public void showNodata() {
        T.showShort(getActivity(), "没有数据");
    }

    @Override
    public void showAssetList(List<AssetBean.AssetItem> data) {

    }

    @Override
    public CommonAdapter<AssetBean.AssetItem> createAdapter() {
        // Binds the intent, borrower name, ID card, city and amount of each item into the row,
        // filling the localized string templates with the item's values.
        return new CommonAdapter<>(getActivity(), R.layout.item_creditor_detail, new Convert<AssetBean.AssetItem>() {
            @Override
            public void convert(ViewHolder holder, AssetBean.AssetItem data, int position) {
                holder.setText(R.id.tvReason, data.getIntend());
                holder.setText(R.id.tvName, getResources().getString(R.string.tvBorrowName, data
                    .getBorrowerName()));
                holder.setText(R.id.tvIdCard, getResources().getString(R.string.tvBorrowIdcard, data.getIdcard()));
                holder.setText(R.id.tvArea, getResources().getString(R.string.tvBorrowArea, data.getCity()));
                holder.setText(R.id.tvTotal, getResources().getString(R.string.tvBorrowAmount, data.getAmount()));
            }
        });
    }

    @Override
    public void setListAdapter(CommonAdapter<AssetBean.AssetItem> adapter) {
        // Stored as well as set, because the scroll listener reads mAdapter.getCount() to detect
        // the end of the list.
        this.mAdapter = adapter;
        lv.setAdapter(adapter);
    }

    @Override
    public void gotoCreditDetail(String rid) {
        Bundle mBundle = new Bundle();
        mBundle.putString("title", "债权详情");
        // The item id is added to the query string, and WebActivity receives it together with a
        // fixed title.
        String url = "https://www.lending-site.example/app/app/views/creditdetail.html?id=" + rid;
        mBundle.putString("url", url);
        openActivity(WebActivity.class, mBundle);
    }


    private class ReserLvPage extends BaseObservable implements Reservoir<FmAccountTab2.AssetPager>, AbsListView.OnScrollListener {

        /**
         * The starting page passed to the presenter; accept replaces it as each page is handled.
         */
        private FmAccountTab2.AssetPager currentPage = new FmAccountTab2.AssetPager(1, "0");


        @Override
        public void accept(FmAccountTab2.AssetPager pPage) {
            currentPage = pPage;
        }

        @Override
        public Result<FmAccountTab2.AssetPager> get() {
            // Always returns a success Result holding the current page; there is no failure state.
            return Result.success(currentPage);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This fires when scrolling stops with the last adapter row visible. With 20 rows it
            // needs the last visible position to be at least 19. A pager value of -1 shows the
            // no-more message; anything else notifies observers to load the next page.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
                if (currentPage.pager == -1) {
                    showNomore();
                } else {
                    dispatchUpdate();
                }
            }
        }

    }

}
