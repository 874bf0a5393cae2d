// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

public interface Predicate<T> {

    boolean apply(T value);
}
