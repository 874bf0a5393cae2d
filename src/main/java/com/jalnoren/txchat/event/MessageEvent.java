package com.jalnoren.txchat.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件
 * Hands every message that the IM client receives, and every message the app sends, to its
 * observers one by one. A null message tells them that the status of a sent message changed.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static MessageEvent instance;

    private MessageEvent() {
        // Registered once per instance; clear() removes it again on logout.
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    /**
     * Returns false so that the listeners added after this one get the messages too.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            onNewMessage(item);
        }
        return false;
    }

    /**
     * Public so the app can pass the messages it sends through the same observers.
     */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        // Without setChanged, notifyObservers tells no one.
        notifyObservers(message);
    }

    /**
     * Stops listening; the next getInstance, after the next login, listens anew.
     */
    public void clear() {
        TIMManager.getInstance().removeMessageListener(this);
        // Drops the observers this instance holds; they must register again on the instance the
        // next getInstance makes.
        deleteObservers();
        // Same monitor as the static synchronized getInstance, so a concurrent getInstance cannot
        // see the field half reset.
        synchronized (MessageEvent.class) {
            instance = null;
        }
    }
}
