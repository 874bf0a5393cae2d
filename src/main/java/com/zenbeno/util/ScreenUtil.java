/*
 * Reads screen and theme measurements: the display width and height in pixels, the theme's action
 * bar height, and whether Build offers a hasSmartBar method, found by reflection.
 */
package com.zenbeno.util;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import java.lang.reflect.Method;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 是否有SmartBar(魅族), 只有魅族的系统在Build上提供hasSmartBar方法
     */
    public static boolean hasSmartBar() {
        try {
            // Reflection lets this run where Build lacks the method; any failure,
            // NoSuchMethodException included, ends in false.
            Method method = Build.class.getMethod("hasSmartBar");
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当前主题的ActionBar高度(px), 主题没有定义时为0
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // False when the theme doesn't define actionBarSize, which gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the dimension with the current metrics, e.g. 56dp at density 3 gives 168px.
            return TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        return 0;
    }

}
