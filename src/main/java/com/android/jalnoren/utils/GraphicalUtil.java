/*
 * Resizes a view to the full screen width and derives its height from a width-to-height ratio.
 */
package com.android.jalnoren.utils;

import android.view.View;
import android.view.ViewGroup;

import com.android.jalnoren.AlaApplication;
import com.zenbeno.util.ScreenUtil;

public class GraphicalUtil {

	public static final double LOGIN_SCALE = 1.6; // 宽高比

	/**
	 * 产品详情图片的宽高比
	 */
	public static final double PRODUCT_DETAIL = 2.12;

	/**
	 * 将控件宽度设为屏幕宽度，并按宽高比计算高度
	 *
	 * @param iv    传入的控件
	 * @param scale 宽高比
	 */
	public static void calcTop(View iv, double scale) {
		/**
		 * 获取屏幕的宽度
		 */
		int width = ScreenUtil.getWidthPx(AlaApplication.getInstance());
		/**
		 * 获取控件的布局参数
		 */
		ViewGroup.LayoutParams param = iv.getLayoutParams();
		/**
		 * 设置宽高
		 */
		param.width = width;

		// The cast truncates. A 1080 px screen with PRODUCT_DETAIL gives 1080 / 2.12 = 509.4, so
		// 509.
		param.height = (int) (width / scale);

		iv.setLayoutParams(param);
	}


}
