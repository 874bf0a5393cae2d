/*
 * Lists queued investment records in an expandable list backed by an InvestRecordContract.Present
 * of type QUEUE. initDatas creates the presenter, attaches this view and requests the records. The
 * presenter supplies the adapter through setListAdapter and reports results through showSubInvest
 * or showNodata. A click on a collapsed group asks the presenter for child rows rather than
 * expanding directly, and the group opens when showSubInvest is called. The presenter is destroyed
 * with the activity.
 */
package com.android.jalnoren;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.adapter.InvestRecordListAdapter;
import com.zenbeno.contract.InvestRecordContract;
import com.zenbeno.model.bean.InvestRecordSubBean;

/**
 *  排队投资详情记录
 */
public class QueueMoneyDetaiActivity extends BaseActivity implements InvestRecordContract.View {
    private LinearLayout noDataLayout;
    private Appbar mAppbar;
    private ExpandableListView mListView;
    private InvestRecordContract.Present mPresent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_money_detail;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mAppbar = (Appbar) F(R.id.appbar);
        noDataLayout = (LinearLayout) F(R.id.layout_no_data);
        mListView = (ExpandableListView) F(R.id.lv_invest_records);
        // Set to INVISIBLE until showNodata or showSubInvest chooses between the list and the
        // empty view.
        noDataLayout.setVisibility(View.INVISIBLE);
        mAppbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueueMoneyDetaiActivity.this.finish();
            }
        });
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                boolean bChange = false;
                // A collapsed group returns true, which consumes the click so the list does not
                // expand on its own; an expanded group returns false and collapses by default
                // handling. Inside this branch the last argument is always false.
                if (!parent.isGroupExpanded(groupPosition)) {
                    bChange = true;
                    mPresent.showChildList(InvestRecordContract.Type.QUEUE, groupPosition, parent.isGroupExpanded(groupPosition));
                }
                return bChange;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child view's tag is cast to InvestRecordListAdapter.ChildHolder, so child
                // rows must be built by that adapter.
                mPresent.clickInvestChild(groupPosition, childPosition, (InvestRecordListAdapter.ChildHolder) v.getTag());
                return true;
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPresent = new InvestRecordContract.Present(InvestRecordContract.Type.QUEUE);
        mPresent.onCreate(this);
        mPresent.getInvestRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void showSubInvest(int groupPositon) {
        // Expands the group the presenter loaded children for, and replaces the empty view with
        // the list.
        mListView.expandGroup(groupPositon);
        mListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void setListAdapter(ExpandableListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void showNodata() {
        noDataLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void clickInvestChild(InvestRecordSubBean bean) {

    }
}
