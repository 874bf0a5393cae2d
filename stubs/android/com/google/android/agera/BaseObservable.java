// Stand-in for the Agera library (com.google.android.agera), written from this app's calls.
package com.google.android.agera;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the Updatables of an Observable. Each Updatable is called on the Looper of the thread
 * that added it; dispatchUpdate may be called from any thread, and updates that arrive before an
 * Updatable has run are folded into one call. The first add activates the Observable and the
 * last remove deactivates it.
 */
public abstract class BaseObservable implements Observable {

    private final Object lock = new Object();
    private final Map<Updatable, Handler> handlers = new LinkedHashMap<>();
    private final Set<Updatable> pending = new HashSet<>();

    @Override
    public final void addUpdatable(Updatable updatable) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("An Updatable can only be added on a thread with a Looper");
        }
        boolean first;
        synchronized (lock) {
            if (handlers.containsKey(updatable)) {
                throw new IllegalStateException("The Updatable was already added");
            }
            first = handlers.isEmpty();
            handlers.put(updatable, new Handler(looper));
        }
        if (first) {
            // Here observableActivated, and observableDeactivated below, run at once on the
            // calling thread, unlike Agera, which posts both to the Looper of the thread that
            // created the observable.
            observableActivated();
        }
    }

    @Override
    public final void removeUpdatable(Updatable updatable) {
        boolean last;
        synchronized (lock) {
            if (handlers.remove(updatable) == null) {
                throw new IllegalStateException("The Updatable was not added");
            }
            pending.remove(updatable);
            last = handlers.isEmpty();
        }
        if (last) {
            observableDeactivated();
        }
    }

    /**
     * Tells every Updatable, each on its own Looper, that this Observable has changed.
     */
    protected final void dispatchUpdate() {
        synchronized (lock) {
            for (Map.Entry<Updatable, Handler> entry : handlers.entrySet()) {
                final Updatable updatable = entry.getKey();
                if (pending.add(updatable)) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                // Removed since the post: it no longer hears of this update.
                                if (!pending.remove(updatable)) {
                                    return;
                                }
                            }
                            updatable.update();
                        }
                    });
                }
            }
        }
    }

    /**
     * Called when the first Updatable is added.
     */
    protected void observableActivated() {
    }

    /**
     * Called when the last Updatable is removed.
     */
    protected void observableDeactivated() {
    }
}
