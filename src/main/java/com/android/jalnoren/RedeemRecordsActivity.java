/*
 * Lists redemption records in an expandable list whose adapter, data and paging are handled by the
 * presenter. Tapping a collapsed group asks the presenter to load its children, and the group
 * opens when showSubInvest calls expandGroup. Scrolling to the end while idle requests more
 * groups. Tapping a child passes its position to the presenter, and clickInvestChild, given the
 * chosen bean, opens a detail web page.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.fragment.FmAssetQueueing;
import com.zenbeno.contract.RedeemRecordContract;
import com.zenbeno.model.bean.RedeemRecordSubBean;

/**
 * 赎回记录
 */
public class RedeemRecordsActivity extends BaseActivity implements RedeemRecordContract.View{

	private ExpandableListView elv;
	private View mNoDataLatout;

	private RedeemRecordContract.Present present;

	/**
	 * Builds an FmAssetQueueing fragment carrying the given string under the "type" argument key.
	 */
	public static FmAssetQueueing newInstance(String type) {
		FmAssetQueueing fm = new FmAssetQueueing();

		Bundle args = new Bundle();
		args.putString("type", type);
		fm.setArguments(args);
		return fm;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_redeem_records;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		Appbar appbar = F(R.id.appbar);
		elv = F(R.id.elv);
		mNoDataLatout = F(R.id.vgNodata);

		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty view starts hidden. showNodata reveals it, and showSubInvest hides it again.
		mNoDataLatout.setVisibility(View.GONE);

	}

	@Override
	protected void initDatas() {
		super.initDatas();

		present = new RedeemRecordContract.Present();
		present.onCreate(this);

		elv.setGroupIndicator(null);

		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View arg1, int groupPosition, long id) {
				// For a collapsed group this returns true, consuming the click, so the list does
				// not expand it itself; it opens only via showSubInvest. An expanded group returns
				// false and collapses normally.
				boolean isExpand = parent.isGroupExpanded(groupPosition);
				if (!isExpand) {
					if (present.isGroupExpandable(groupPosition)) {
						present.loadInvestBytime(groupPosition);
					}
				}
				return !isExpand;
			}
		});

		elv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last item visible, for example with a
				// count of 20 and a last visible position of 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
					present.getInvestSummary();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				present.clickInvestChild(groupPosition, childPosition);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		present.onDestroy();
	}

	@Override
	public void showSubInvest(int groupPositon) {
		elv.expandGroup(groupPositon);
		elv.setVisibility(View.VISIBLE);
		mNoDataLatout.setVisibility(View.GONE);

	}

	@Override
	public void clickInvestChild(RedeemRecordSubBean bean) {
		String rid = bean.getInvestId();
		// Records without an invest id do nothing. Otherwise the URL appends the id, the type and
		// a share switch to AlaApplication.CREDIT_DETAIL.
		if (!TextUtils.isEmpty(rid)) {
			String type = bean.getInvestType();
			String url = AlaApplication.CREDIT_DETAIL + rid + "&type=" + type + "&js_share_swicth=1";
			WebActivity.navToThis(RedeemRecordsActivity.this, url, "债权详情");
		}
	}

	@Override
	public void setListAdapter(ExpandableListAdapter adapter) {
		elv.setAdapter(adapter);
	}

	@Override
	public void showNodata() {
		elv.setVisibility(View.GONE);
		mNoDataLatout.setVisibility(View.VISIBLE);
	}
}
