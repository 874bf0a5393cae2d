// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

public final class Functions {

    private Functions() {
    }

    /**
     * A function that gives back its input.
     */
    public static <T> Function<T, T> identityFunction() {
        return new Function<T, T>() {
            @Override
            public T apply(T input) {
                return input;
            }
        };
    }
}
