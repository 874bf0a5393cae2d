/*
 * Shows short toasts from either text or a string resource id.
 */
package com.zenbeno.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class T {

    public static void showShort(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

}
