// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

public final class Mergers {

    private Mergers() {
    }

    /**
     * A merger of two values of type T that always says the same, whatever it merges; as the
     * checker of RConfig.notifyIf, true tells the Updatables of every new value.
     */
    public static <T> Merger<T, T, Boolean> staticMerger(final boolean value) {
        return new Merger<T, T, Boolean>() {
            @Override
            public Boolean merge(T first, T second) {
                return value;
            }
        };
    }
}
