// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

/**
 * Something that tells its Updatables when it changes. An Updatable is called on the Looper of
 * the thread that added it.
 */
public interface Observable {

    void addUpdatable(Updatable updatable);

    void removeUpdatable(Updatable updatable);
}
