/*
 * Shows two swipeable pages of investment records under an app bar whose left button closes the
 * screen. The pager adapter and the indicator both take their page count and titles from the same
 * two-entry title array, so pages and tab labels stay in step. Each page is a
 * FmInvestProjectDetail25 built with an integer argument chosen by its position.
 */
package com.android.jalnoren;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.ViewPagerIndicator;

import java.util.Arrays;

public class InvestProjectDetaiActivity25 extends BaseActivity {
	private Appbar mAppbar;

	private ViewPagerIndicator mIndicator;
	private ViewPager mVp;

	/**
	 * Order matters: index 0 is the current tab and index 1 the history tab, matching pager
	 * positions, and the array length sets the page count.
	 */
	private static final String[] FM_TITLES = {"当前投资", "历史投资"};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invest_detail25;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
	 
		mAppbar = F(R.id.appbar);
		mVp = F(R.id.vp);
		mIndicator = F(R.id.vpIndicator);
		
		mAppbar.setClickLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InvestProjectDetaiActivity25.this.finish();
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		
		FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return FM_TITLES.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Positions are reversed against the argument: position 0 (current) passes 1 and
				// position 1 (history) passes 0.
				return position == 0 ? FmInvestProjectDetail25.newInstance(1) : FmInvestProjectDetail25.newInstance(0);
			}
			
		};
		mVp.setAdapter(adapter);
		mIndicator.setTitles(Arrays.asList(FM_TITLES));
		// Bound only after the adapter is set, so the indicator starts on page 0.
		mIndicator.setViewPager(mVp, 0);
		
	
	}

}
