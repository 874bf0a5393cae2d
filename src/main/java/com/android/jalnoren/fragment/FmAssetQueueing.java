/*
 * Shows queued investments as an expandable list, driven by an InvestRecordContract presenter
 * created for the QUEUE type. initData builds the presenter and wires the group and child click
 * listeners. onResume asks the presenter for records each time the fragment comes back, and
 * onDestroyView releases it. The presenter calls back into setListAdapter, showSubInvest and
 * showNodata, which switch between the list and the empty-state layout.
 */
package com.android.jalnoren.fragment;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalnoren.base.FmBase;
import com.android.jalnoren.R;
import com.android.jalnoren.adapter.InvestRecordListAdapter;
import com.zenbeno.contract.InvestRecordContract;
import com.zenbeno.model.bean.InvestRecordSubBean;

/**
 * 排队中的投资
 */

public class FmAssetQueueing extends FmBase implements InvestRecordContract.View {
    private ExpandableListView mListView;
    private View mNoDataLayout;
    private InvestRecordContract.Present present;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_asset_queueing;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mListView = F(R.id.elv);
        mNoDataLayout = F(R.id.vgNodata);
        // INVISIBLE rather than GONE keeps the empty-state layout's space reserved until
        // showNodata or showSubInvest decides which view is shown.
        mNoDataLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        present = new InvestRecordContract.Present(InvestRecordContract.Type.QUEUE);
        present.onCreate(this);

        // 不显示分组指示箭头
        mListView.setGroupIndicator(null);
        // 设置父窗口点击事件
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // 父窗口点击事件
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only a collapsed group goes to the presenter, which expands it through
                // showSubInvest. Returning true consumes the click so the list does not expand the
                // group by itself. Returning false for an open group lets the default handling
                // collapse it.
                boolean isExpanded = parent.isGroupExpanded(groupPosition);
                boolean isClickParent = false;
                if (!isExpanded) {
                    //展开
                    present.showChildList(InvestRecordContract.Type.QUEUE, groupPosition, isExpanded);
                    isClickParent = true;
                }
                return isClickParent;
            }
        });
        // 设置子窗口点击事件
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The clicked row's tag must be an InvestRecordListAdapter.ChildHolder, or this
                // cast throws ClassCastException.
                present.clickInvestChild(groupPosition, childPosition, (InvestRecordListAdapter.ChildHolder) v.getTag());
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the list is requested again whenever the
        // fragment returns to the foreground.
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
    public void clickInvestChild(InvestRecordSubBean bean) {

    }

    @Override
    public void showNodata() {
        mListView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListAdapter(ExpandableListAdapter adapter) {
        // Called by the presenter once it has built the adapter; the list stays empty until then.
        mListView.setAdapter(adapter);
    }

    @Override
    public void showSubInvest(int groupPositon) {
        // Expands the requested group, then makes the list visible and hides the empty-state
        // layout, undoing any earlier showNodata.
        mListView.expandGroup(groupPositon);
        mListView.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
    }
}
