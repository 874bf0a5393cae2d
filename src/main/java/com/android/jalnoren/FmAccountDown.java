/*
 * Shows a product's account details as four swipeable tabs under a title indicator. newInstance
 * stores the product type and id in the fragment arguments; initData reads them back and builds a
 * FragmentPagerAdapter that maps each position to a child fragment, then links the indicator to
 * the pager at tab 0. Tabs 0 and 3 both use FmAccountTab1 and differ only in the boolean flag; tab
 * 1 gets no product arguments.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnoren.base.FmBase;
import com.jalnoren.base.FmBasePresent;
import com.jalnoren.base.ViewPagerIndicator;

import java.util.Arrays;

/**
 * 我的帐户 - 详情 - 主页
 */

public class FmAccountDown extends FmBase {

    /**
     * The title order must match the positions in getItem's switch, and getCount is taken from
     * this array's length.
     */
    private static final String[] FM_TITLES = new String[]{"项目详情", "债权详情", "投资记录", "常见问题"};
    private ViewPagerIndicator indicator;
    private ViewPager viewpager;
    private String productType;
    private long productId;

    public static FmAccountDown newInstance(String type, long id) {
        FmAccountDown fm = new FmAccountDown();
        Bundle bundle = new Bundle();
        bundle.putString("productType", type);
        bundle.putLong("productId", id);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_change_account2;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        indicator = (ViewPagerIndicator) F(R.id.vpIndicator);
        viewpager = (ViewPager) F(R.id.vp);
    }

    @Override
    protected void initData() {
        super.initData();
        // These reads assume the fragment was created through newInstance; without arguments
        // getArguments returns null and this throws.
        productType = getArguments().getString("productType");
        productId = getArguments().getLong("productId");
        // Uses the child fragment manager so the tab fragments are nested in this fragment rather
        // than in the activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return FM_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Stays null for any position outside 0 to 3, but getCount limits the pager to
                // those four positions.
                FmBasePresent fm = null;
                switch (position) {
                    case 0:
                        fm = FmAccountTab1.newInstance(productType, productId, false);
                        break;
                    case 1:
                        fm = new FmAccountTab2();
                        break;
                    case 2:
                        fm = FmAccountTab3.newInstance(productType, productId);
                        break;
                    case 3:
                        fm = FmAccountTab1.newInstance(productType, productId, true);
                        break;
                }
                return fm;
            }
        };
        viewpager.setAdapter(adapter);
        indicator.setTitles(Arrays.asList(FM_TITLES));
        indicator.setViewPager(viewpager, 0);
    }
}
