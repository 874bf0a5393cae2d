package com.zenbeno.util;

import android.content.Context;

/**
 * dp和px的换算
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel: 44dp at 3x density gives 132px.
     */
    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values. Without it, 131.9 would truncate to 131.
        return (int) (dpVal * density + 0.5f);
    }

}
