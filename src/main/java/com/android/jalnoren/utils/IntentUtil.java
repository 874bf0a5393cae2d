/*
 * Checks whether any activity can handle an intent, so callers can test before launching it.
 */
package com.android.jalnoren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtil {

	/**
	 * 判断Intent是否可用
	 */
	public static boolean isIntentEnable(Context c, Intent i) {
		final PackageManager packageManager = c.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that declare the default category, which are
		// the ones startActivity can resolve to.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}

}
