/*
 * Turns emoji codes in chat text into images. Each code "[ee_N]", N from 1 to 35, is matched by
 * one regular expression, and its number indexes the drawable table. getSmiledText lays an
 * ImageSpan over each code and leaves the characters in place; containsKey tests one string
 * against the same pattern. The constants, ICONS and the pattern must all cover the same range 1
 * to 35.
 */
package com.jalnoren.mychat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.android.jalnoren.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in chat text. Each emoji of the input panel (drawables ee_1 to ee_35) stands in the text as
 * its code in square brackets; the field named like the drawable holds the code.
 */
public class SmileUtils {
    /**
     * Each constant is exactly a string CODE matches, so another emoji needs a constant, a
     * drawable at index N-1 of ICONS and a wider range in the pattern.
     */
    public static final String ee_1 = "[ee_1]";
    public static final String ee_2 = "[ee_2]";
    public static final String ee_3 = "[ee_3]";
    public static final String ee_4 = "[ee_4]";
    public static final String ee_5 = "[ee_5]";
    public static final String ee_6 = "[ee_6]";
    public static final String ee_7 = "[ee_7]";
    public static final String ee_8 = "[ee_8]";
    public static final String ee_9 = "[ee_9]";
    public static final String ee_10 = "[ee_10]";
    public static final String ee_11 = "[ee_11]";
    public static final String ee_12 = "[ee_12]";
    public static final String ee_13 = "[ee_13]";
    public static final String ee_14 = "[ee_14]";
    public static final String ee_15 = "[ee_15]";
    public static final String ee_16 = "[ee_16]";
    public static final String ee_17 = "[ee_17]";
    public static final String ee_18 = "[ee_18]";
    public static final String ee_19 = "[ee_19]";
    public static final String ee_20 = "[ee_20]";
    public static final String ee_21 = "[ee_21]";
    public static final String ee_22 = "[ee_22]";
    public static final String ee_23 = "[ee_23]";
    public static final String ee_24 = "[ee_24]";
    public static final String ee_25 = "[ee_25]";
    public static final String ee_26 = "[ee_26]";
    public static final String ee_27 = "[ee_27]";
    public static final String ee_28 = "[ee_28]";
    public static final String ee_29 = "[ee_29]";
    public static final String ee_30 = "[ee_30]";
    public static final String ee_31 = "[ee_31]";
    public static final String ee_32 = "[ee_32]";
    public static final String ee_33 = "[ee_33]";
    public static final String ee_34 = "[ee_34]";
    public static final String ee_35 = "[ee_35]";

    /** Drawables of ee_1 to ee_35, in order. */
    private static final int[] ICONS = {
            R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
            R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
            R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
            R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18,
            R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22,
            R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26,
            R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
            R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35
    };

    /** A code of ee_1 to ee_35; group 1 is its number. */
    private static final Pattern CODE = Pattern.compile("\\[ee_([1-9]|[12][0-9]|3[0-5])\\]");

    /**
     * The text with every emoji code shown as its image.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Spans go on this Spannable while matching runs over the original text; both hold the
        // same characters, so the match offsets apply unchanged.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            // The pattern limits group 1 to 1 through 35, so the index is 0 to 34 and always
            // inside ICONS; e.g. "[ee_12]" gives 12, index 11, R.drawable.ee_12.
            int icon = ICONS[Integer.parseInt(m.group(1)) - 1];
            // The span covers the whole code, brackets included, so the code is drawn as one
            // image; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
            spannable.setSpan(new ImageSpan(context, icon), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Whether the text is exactly one emoji code.
     */
    public static boolean containsKey(String key) {
        // matches() needs the whole string to be one code, so "[ee_3]x" and "[ee_36]" both give
        // false.
        return CODE.matcher(key).matches();
    }
}
