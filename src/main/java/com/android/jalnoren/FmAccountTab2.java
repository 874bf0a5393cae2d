/*
 * Shows a paged list of asset items. Paging runs through an Agera reservoir that also listens for
 * scroll events. initData wires the list's scroll and click listeners and then passes the
 * ReserLvPage to the presenter through initAssetRepo. When the list comes to rest at its last row,
 * the reservoir either reports that nothing is left or calls dispatchUpdate to notify its
 * observers. The reservoir's AssetPager is shared state: callers read it with get and replace it
 * with accept, and a pager value of -1 means there are no more pages. Row taps go to the presenter
 * by position, and the presenter navigates through gotoCreditDetail.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnoren.base.FmBasePresent;
import com.google.android.agera.BaseObservable;
import com.google.android.agera.Reservoir;
import com.google.android.agera.Result;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.AssetListContract;
import com.zenbeno.model.bean.AssetBean;
import com.zenbeno.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @desc (债权详情)
 */
public class FmAccountTab2 extends FmBasePresent<AssetListContract.Present, AssetListContract.View> implements
        AssetListContract.View {

    private ListView lv;

    private ReserLvPage reserPage;
    private CommonAdapter<AssetBean.AssetItem> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_account_tab2;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        lv = (ListView) F(R.id.lvCommon);

    }

    @Override
    protected void initData() {
        super.initData();
        MobclickAgent.onEvent(getActivity(),"click_84");

        // Sets whatever adapter mAdapter holds at this point; setListAdapter later replaces both
        // the field and the list's adapter.
        lv.setAdapter(mAdapter);
        reserPage = new ReserLvPage();
        lv.setOnScrollListener(reserPage);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the raw list position is passed, so the presenter resolves which item was
                // tapped.
                mPresent.clickAsset(position);
            }
        });
        mPresent.initAssetRepo(reserPage);
    }

    @Override
    protected AssetListContract.Present createPresent() {
        return new AssetListContract.Present();
    }

    @Override
    protected AssetListContract.View getPresentView() {
        return this;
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
    public void showAssetList(List<AssetBean.AssetItem> items) {

    }

    @Override
    public CommonAdapter<AssetBean.AssetItem> createAdapter() {
        // Each row shows the loan purpose, the borrower name, the city and the amount through
        // formatted string resources. The tvStatus view appears only when the status is 2 and is
        // removed from layout otherwise.
        CommonAdapter<AssetBean.AssetItem> adapter = new CommonAdapter<>(getActivity(), R.layout.item_creditor_detail, new Convert<AssetBean.AssetItem>() {

            @Override
            public void convert(ViewHolder holder, AssetBean.AssetItem data, int position) {
                holder.setText(R.id.tvReason, data.getIntend());
                holder.setText(R.id.tvName,
                        getResources().getString(R.string.tvBorrowName, data.getBorrowerName()));
                holder.setText(R.id.tvArea,
                        getResources().getString(R.string.tvBorrowArea, data.getCity()));
                holder.setText(R.id.tvTotal,
                        getResources().getString(R.string.tvBorrowAmount, data.getAmount()));
                if (data.getStatus() == 2) {
                    holder.setVisiable(R.id.tvStatus, View.VISIBLE);
                } else {
                    holder.setVisiable(R.id.tvStatus, View.GONE);
                }

            }
        });
        return adapter;
    }

    @Override
    public void setListAdapter(CommonAdapter<AssetBean.AssetItem> adapter) {
        this.mAdapter = adapter;
        lv.setAdapter(adapter);
    }

    @Override
    public void gotoCreditDetail(String rid) {
        // The rid is appended straight after CREDIT_DETAIL, so that constant must already end in a
        // query key; the fixed type and share-switch parameters follow.
        String url = AlaApplication.CREDIT_DETAIL + rid + "&type=0&js_share_swicth=1";
        WebActivity.navToThis(getActivity(),url,"债权详情");
    }

    // --------------Reservoir Page
    private class ReserLvPage extends BaseObservable implements Reservoir<AssetPager>,
            AbsListView.OnScrollListener {
        /**
         * Sentinel pager value meaning no more pages are available; showNomore is called in place
         * of a load.
         */
        private final int noPager = -1;


        private AssetPager currentPage;

        /**
         * The no-argument constructor starts at pager 1 with lastRid "0".
         */
        public ReserLvPage(int pager, String lastRid) {
            currentPage = new AssetPager(pager, lastRid);
        }

        public ReserLvPage() {
            this(1, "0");
        }

        /**
         * Replaces the stored page wholesale; a page whose pager is -1 stops further loads.
         */
        @Override
        public void accept(AssetPager value) {
            currentPage = value;
        }

        @Override
        public Result<AssetPager> get() {
            // Always returns success, never an absent or failed result.
            return Result.success(currentPage);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Fires only when scrolling has stopped and the last row is visible. For example,
                // with a count of 20, a last visible position of 19 satisfies 19 >= 19.
                if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                    if (currentPage.pager == noPager) {
                        showNomore();
                    } else {
                        dispatchUpdate();
                    }
                }
            }
        }

    }

    /**
     * Paging cursor: pager is a page number or -1, and lastRid is the id that comes with it.
     */
    public static class AssetPager {
        public int pager;
        public String lastRid;

        public AssetPager(int pager, String lastRid) {
            this.pager = pager;
            this.lastRid = lastRid;
        }
    }
}
