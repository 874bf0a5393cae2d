// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

/**
 * Takes values through accept and hands them out through get() as a Result.
 */
public interface Reservoir<T> extends Receiver<T>, Repository<Result<T>> {
}
