// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

public interface Binder<TFirst, TSecond> {

    void bind(TFirst first, TSecond second);
}
