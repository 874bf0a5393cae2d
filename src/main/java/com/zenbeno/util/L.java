package com.zenbeno.util;

import android.util.Log;

/**
 * 日志, 不带tag时用默认的TAG
 */
public class L {

    /**
     * Every d(msg) line shares this tag, so those lines filter together.
     */
    private static final String TAG = "L";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Log refuses a null message, so null is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

}
