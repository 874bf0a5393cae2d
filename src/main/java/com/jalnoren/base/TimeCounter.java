/*
 * Counts seconds with delayed messages on a main-looper Handler. Each tick fires one second after
 * the previous one, moves the value by one, reports it through Listener.onCount and schedules the
 * next tick, until the value passes the limit; then onStop runs and the value resets. UP counts
 * from 0 toward maxValue and DOWN from maxValue toward 0. Pausing removes the pending tick, and
 * resuming schedules a new one a full second later.
 */
package com.jalnoren.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimeCounter {

    public enum Type {
        UP,     // 往上
        DOWN    // 往下
    }

    public interface Listener {
        void onCount(long secs);

        void onStop();
    }

    private Listener mListener;    // 监听回调
    private long initValue;      // 当前值 (秒)
    private long maxCount;       // 最大值 (计时达到值)
    private long limitValue;      // 终止值 (计时结束值)
    private Type type;           // 类型 (倒计时正计数)
    private boolean isPaused = false;

    public TimeCounter(long maxValue, Type type, Listener listener) {
        this.maxCount = maxValue;
        this.mListener = listener;
        this.type = type;
        if (type == Type.UP) {
            this.initValue = 0;
            this.limitValue = maxValue;
        } else {
            this.initValue = maxValue;
            this.limitValue = 0;
        }
    }


    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread created
     * the counter.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (type == Type.UP) countUp();
                    else countDown();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void countUp() {
        initValue++;
        // Example with maxValue 3: the ticks report 1, 2 and 3, and on the fourth tick 4 > 3, so
        // the counter stops.
        if (initValue > limitValue) stopCounter();
        else {
            mListener.onCount(initValue);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void countDown() {
        initValue--;
        // Example with maxValue 3 counting DOWN: the ticks report 2, 1 and 0, then -1 < 0 stops
        // it, so the start value 3 is never reported.
        if (initValue < limitValue) stopCounter();
        else {
            mListener.onCount(initValue);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void startCounter() {
        // The first value is reported one second after this call.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopCounter() {
        handler.removeMessages(1);
        mListener.onStop();
        if (type == Type.UP) {
            initValue = 0;
        } else {
            initValue = maxCount;
        }
    }

    /**
     * Removes the pending tick without calling onStop or resetting the value.
     */
    public void destroy() {
        handler.removeMessages(1);
    }

    /**
     * 暂停
     */
    public void pauseCounter() {
        isPaused = true;
        handler.removeMessages(1);
    }

    public void resumeCounter() {
        // Acts only after pauseCounter and otherwise does nothing, so it cannot restart a counter
        // that has stopped.
        if (isPaused) {
            isPaused = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

}
