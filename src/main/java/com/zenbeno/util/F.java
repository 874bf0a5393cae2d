/*
 * Casts findViewById's result to the type the caller assigns it to; a mismatch throws
 * ClassCastException at that assignment.
 */
package com.zenbeno.util;

import android.view.View;

/**
 * 查找控件, 返回值按赋值的类型推断, 不用再强转
 */
public class F {

    @SuppressWarnings("unchecked")
    public static <T extends View> T Find(View v, int id) {
        return (T) v.findViewById(id);
    }

}
