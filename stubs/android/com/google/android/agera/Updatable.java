// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

/**
 * Told that something it observes has changed; it reads the new state itself.
 */
public interface Updatable {

    void update();
}
