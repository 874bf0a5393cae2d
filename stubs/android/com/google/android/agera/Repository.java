// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

/**
 * An Observable that holds a value: get() gives the latest one, and its Updatables are told
 * when it changes.
 */
public interface Repository<T> extends Observable, Supplier<T> {
}
