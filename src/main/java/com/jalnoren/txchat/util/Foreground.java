package com.jalnoren.txchat.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.jalnoren.AlaApplication;

/**
 * Tells whether the app is in the foreground, counting its started activities, and how long its
 * last stay in the background lasted.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * 30 seconds in milliseconds, the same unit as elapsedRealtime.
     */
    private static final long BACKGROUND_TIME = 30 * 1000;

    private static Foreground instance;

    /**
     * Activities started and not yet stopped.
     */
    private int started;
    /**
     * 0 until the app first goes to the background.
     */
    private long backgroundSince;
    // Set when the app comes back; true before it was ever in the background.
    private boolean longInBackground = true;

    /**
     * Registers with the application; get() does it on its first call when the application has
     * not done it in onCreate.
     */
    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return init(AlaApplication.getInstance());
    }

    public boolean isForeground() {
        return started > 0;
    }

    /**
     * True when the app came back after at least 30 seconds in the background, or has not been in
     * the background since it started.
     */
    public boolean isBackgroudLast30s() {
        return longInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the start that follows a count of 0 checks the gap. backgroundSince > 0 skips the
        // very first start. For example, stopped at 100000 ms and started at 125000 ms gives
        // 25000, which is under 30000, so the result is false.
        if (started++ == 0 && backgroundSince > 0) {
            // elapsedRealtime is not moved by wall-clock changes and counts deep sleep.
            longInBackground = SystemClock.elapsedRealtime() - backgroundSince >= BACKGROUND_TIME;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When registration came after an activity had already started, that activity's stop would
        // otherwise push the count below 0.
        if (started > 0 && --started == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
