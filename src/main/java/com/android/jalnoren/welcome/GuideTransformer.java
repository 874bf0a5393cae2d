/*
 * Slides each guide page's text image sideways while the ViewPager scrolls.
 */
package com.android.jalnoren.welcome;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.jalnoren.R;

/**
 * 引导页翻页动画: 页面滚动时让文字图片按页面宽度偏移
 */

public class GuideTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		view.findViewById(R.id.iv_guide);
		View vText = view.findViewById(R.id.iv_guide_text);

		// Only pages entering from the right are offset: at position 0.5 on a 1080 px page the
		// text shifts 540 px right, and at 0 it is back in place.
		if (position < -1) {
			// [-Infinity,-1)
		} else if (position <= 0) {
			// [-1,0]
			vText.setTranslationX(0);
		} else if (position <= 1) {
			// (0,1]
			vText.setTranslationX(pageWidth * position);

		}
	}
}
