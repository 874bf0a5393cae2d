/*
 * Precondition checks that throw at once: a null reference raises NullPointerException, a false
 * argument IllegalArgumentException, a false state IllegalStateException. Both checkNotNull forms
 * return the reference, so a check can wrap an assignment.
 */
package com.zenbeno.util;

/**
 * 参数和状态检查, 不满足时直接抛出异常
 */
public class P {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

}
