package com.jalnoren.txchat.event;

import java.util.Observable;

/**
 * 刷新通知事件
 * Made when the IM login starts, so that it exists before any screen observes it.
 */
public class RefreshEvent extends Observable {

    private static RefreshEvent instance;

    private RefreshEvent() {
    }

    /**
     * Synchronized so two threads cannot make two instances, which would split observers from
     * notifications.
     */
    public static synchronized RefreshEvent getInstance() {
        if (instance == null) {
            instance = new RefreshEvent();
        }
        return instance;
    }
}
