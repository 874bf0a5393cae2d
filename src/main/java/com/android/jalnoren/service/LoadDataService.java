package com.android.jalnoren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.db.UserDao;

import java.util.Timer;

/**
 * Runs LoadWork at once and then every PERIOD while the service lives, so the chat login is
 * tried again whenever the app is not logged in to the chat server.
 */
public class LoadDataService extends Service {

    /**
     * One minute, in milliseconds.
     */
    private static final long PERIOD = 60 * 1000;

    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // LoadWork makes its Handler when built, here on the main thread, where its work then runs.
        timer.schedule(new LoadWork(this, new UserDao(this), OwnerDao.getInstance()), 0, PERIOD);
    }

    @Override
    public void onDestroy() {
        // Stops further runs; without it, the timer thread would outlive the service.
        timer.cancel();
        super.onDestroy();
    }
}
