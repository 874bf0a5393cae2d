/*
 * Hides the soft keyboard through the window token of any view in that window.
 */
package com.zenbeno.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyBoardUtil {

    /**
     * 关闭软键盘, view可以是窗口里的任意控件
     */
    public static void closeKeybord(View view, Context context) {
        // Flags of 0 hide the keyboard whether it was shown explicitly or implicitly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
