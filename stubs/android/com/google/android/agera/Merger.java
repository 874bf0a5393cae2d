// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

public interface Merger<TFirst, TSecond, TTo> {

    TTo merge(TFirst first, TSecond second);
}
