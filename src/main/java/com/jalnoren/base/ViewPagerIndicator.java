package com.jalnoren.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jalnoren.R;

import java.util.List;

/**
 * Row of tab titles over a ViewPager: a click on a title shows its page, and the title of the
 * page shown is drawn in the primary colour.
 */
public class ViewPagerIndicator extends LinearLayout {

    private ViewPager mViewPager;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One equally wide title per page, in page order.
     */
    public void setTitles(List<String> titles) {
        // Children are only ever TextViews added here, which the cast in highlight relies on.
        // Title i selects page i.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives every title an equal share of the row.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Each title keeps its own page index for its click.
            final int pos = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click before setViewPager has no effect.
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(pos);
                    }
                }
            });
            addView(tv, lp);
        }
    }

    /**
     * Follows the pager from now on and shows page pos.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        // This replaces any page change listener set on the pager before.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        mViewPager.setCurrentItem(pos);
        // The highlight is set directly as well, so the right title is coloured even when no page
        // change is reported.
        highlight(pos);
    }

    private void highlight(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            // Exactly one title, the one at pos, gets the primary colour. A pos outside the titles
            // leaves them all in the text colour.
            tv.setTextColor(getResources().getColor(i == pos ? R.color.primary : R.color.text));
        }
    }
}
