/*
 * Shared helpers: a two-decimal number format and a bitmap-to-PNG-bytes converter.
 */
package com.android.jalnoren.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class AlaUtil {

    /**
     * Always two decimals, e.g. 3.5 formats as 3.50 and 12 as 12.00.
     */
    public static final DecimalFormat DECI_FORMAT = new DecimalFormat("0.00");

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bytes are already written, so recycling does not affect the result, but bmp must not
        // be used afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
