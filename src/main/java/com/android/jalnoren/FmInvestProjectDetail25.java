/*
 * Fragment that lists investments grouped in an ExpandableListView, showing either history or
 * current investments according to the type passed to newInstance. initData creates the presenter,
 * asks for the summary of that type and routes group and child taps to it. The presenter supplies
 * the adapter through setListAdapter. It later calls showSubInvest to expand a group whose
 * children have loaded, or showNodata to swap the list for the empty view.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalnoren.base.FmBase;
import com.zenbeno.contract.InvestDetailProjectContract;

public class FmInvestProjectDetail25 extends FmBase implements
		InvestDetailProjectContract.View {
	public static final int TYPE_HISTORY_INVEST = 0;
	public static final int TYPE_NOW_INVEST = 1;
	private ExpandableListView elv;
	private View vgNodata;

	private InvestDetailProjectContract.Present present;

	/**
	 * type is meant to be TYPE_HISTORY_INVEST or TYPE_NOW_INVEST; initData reads it back from the
	 * "type" argument.
	 */
	public static FmInvestProjectDetail25 newInstance(int type) {
		
		FmInvestProjectDetail25 fm = new FmInvestProjectDetail25();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fm.setArguments(bundle);
		return fm;

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fm_invest_project_detail25;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		elv = F(R.id.elv);
		vgNodata = F(R.id.vgNodata);

	}

	@Override
	protected void initData() {
		super.initData();
		present = new InvestDetailProjectContract.Present();
		present.onCreate(this);
		final int type = getArguments().getInt("type");
		present.initInvestSummary(type);
		// Passing null removes the default expand and collapse arrow from group rows.
		elv.setGroupIndicator(null);
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Tapping a collapsed group returns true, which stops the list from expanding it;
				// the group opens only when the presenter calls showSubInvest after loading.
				// Tapping an expanded group returns false, so the default handling collapses it.
				boolean b = false;
				if (!parent.isGroupExpanded(groupPosition)) {
					present.loadInvestBytime(type, groupPosition);
					b = true;
				}
				return b;
			}
		});

		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true marks the child tap as handled; the presenter maps the positions
				// to an id and calls back clickInvestChild.
				present.clickInvestChild(groupPosition, childPosition);
				return true;
			}
		});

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
	public void showSubInvest(int groupPositon) {
		elv.expandGroup(groupPositon);
		elv.setVisibility(View.VISIBLE);
		// Expanding a group always makes the list visible again, undoing an earlier showNodata.
		vgNodata.setVisibility(View.GONE);

	}

	@Override
	public void setListAdapter(ExpandableListAdapter adapter) {
		elv.setAdapter(adapter);

	}

	@Override
	public void clickInvestChild(String rid) {
		// Opens the detail page in WebActivity with the "title" and "url" keys. The URL carries
		// rid as its id and a fixed type of 2.
		Bundle bundle = new Bundle();
		bundle.putString("title", "债权详情");
		String url = "https://www.lender.example/app/app/views/creditdetail.html?id="
				+ rid + "&type=2";
		bundle.putString("url", url);
		openActivity(WebActivity.class, bundle);

	}

	@Override
	public void showNodata() {
		elv.setVisibility(View.GONE);
		vgNodata.setVisibility(View.VISIBLE);

	}

}
