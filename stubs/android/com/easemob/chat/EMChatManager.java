// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat server's accounts and each user's conversations, kept in this process. The current user
 * is whoever logged in last. A sent message is stored in the sender's conversation and a copy is
 * delivered to the receiver's (or to every other group member's), raising its unread count; the
 * listeners registered while a receiver was the current user are told on the main thread.
 */
public class EMChatManager {

    /** Error code of an account that already exists. */
    public static final int USER_ALREADY_EXISTS = -1015;
    /** Error code of a wrong user name or password. */
    public static final int INVALID_PASSWORD_USERNAME = -1005;
    /** Error code of a call that needs a login, or a group the user is not in. */
    public static final int NO_PERMISSION = -1021;
    /** Error code of a message without a receiver, or a group message to no known group. */
    public static final int MESSAGE_INVALID = -1030;
    /** Error code of a message attribute that is missing or of another type. */
    public static final int ATTRIBUTE_NOT_FOUND = -1031;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<String, String>();
    /** user name -> (other user name or group id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations =
            new HashMap<String, Map<String, EMConversation>>();
    /** listener -> the user that was current when it was registered */
    private final Map<EMEventListener, String> listeners = new LinkedHashMap<EMEventListener, String>();
    private String currentUser;
    private Handler mainHandler;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            throw new EaseMobException(INVALID_PASSWORD_USERNAME, "user name and password must not be empty");
        }
        if (accounts.containsKey(user)) {
            throw new EaseMobException(USER_ALREADY_EXISTS, "user already exists");
        }
        accounts.put(user, password);
    }

    /**
     * Checks the account and reports on a background thread, as the SDK does.
     */
    public void login(final String user, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (EMChatManager.this) {
                    ok = password != null && password.equals(accounts.get(user));
                    if (ok) {
                        currentUser = user;
                    }
                }
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(INVALID_PASSWORD_USERNAME, "invalid user name or password");
                }
            }
        }).start();
    }

    public void logout(EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The conversations are always in memory here. */
    public void loadAllConversations() {
    }

    public void activityResumed() {
    }

    /**
     * Sends from the current user and returns once the message is stored and delivered.
     */
    public void sendMessage(EMMessage message) throws EaseMobException {
        message.status = EMMessage.Status.INPROGRESS;
        try {
            deliver(message, getCurrentUser());
        } catch (EaseMobException e) {
            message.status = EMMessage.Status.FAIL;
            throw e;
        }
        message.status = EMMessage.Status.SUCCESS;
    }

    /**
     * Sends from the current user on a background thread and reports there, as the SDK does.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        final String from = getCurrentUser();
        message.status = EMMessage.Status.INPROGRESS;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(message, from);
                } catch (EaseMobException e) {
                    message.status = EMMessage.Status.FAIL;
                    if (callBack != null) {
                        callBack.onError(e.getErrorCode(), e.getMessage());
                    }
                    return;
                }
                message.status = EMMessage.Status.SUCCESS;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        }).start();
    }

    private void deliver(EMMessage message, String from) throws EaseMobException {
        if (from == null) {
            throw new EaseMobException(NO_PERMISSION, "not logged in");
        }
        String to = message.getTo();
        if (to == null) {
            throw new EaseMobException(MESSAGE_INVALID, "no receiver");
        }
        Map<EMMessage, List<EMEventListener>> told = new LinkedHashMap<EMMessage, List<EMEventListener>>();
        List<String> receivers = new ArrayList<String>();
        synchronized (this) {
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            if (group) {
                EMGroup emGroup = EMGroupManager.getInstance().getGroup(to);
                if (emGroup == null) {
                    throw new EaseMobException(MESSAGE_INVALID, "no such group: " + to);
                }
                if (!emGroup.hasMember(from)) {
                    throw new EaseMobException(NO_PERMISSION, from + " is not in group " + to);
                }
                receivers.addAll(emGroup.getMembers());
                receivers.remove(from);
            } else {
                receivers.add(to);
            }
            message.setFrom(from);
            message.setMsgTime(System.currentTimeMillis());
            conversation(from, to, group).addMessage(message, false);
            for (String receiver : receivers) {
                EMMessage copy = message.copyForReceiver();
                conversation(receiver, group ? to : from, group).addMessage(copy, true);
                List<EMEventListener> targets = new ArrayList<EMEventListener>();
                for (Map.Entry<EMEventListener, String> entry : listeners.entrySet()) {
                    if (receiver.equals(entry.getValue())) {
                        targets.add(entry.getKey());
                    }
                }
                if (!targets.isEmpty()) {
                    told.put(copy, targets);
                }
            }
        }
        for (Map.Entry<EMMessage, List<EMEventListener>> entry : told.entrySet()) {
            notifyListeners(entry.getValue(), entry.getKey());
        }
    }

    /** Posts the new message to the listeners on the main thread, skipping any unregistered by then. */
    private void notifyListeners(final List<EMEventListener> targets, final EMMessage copy) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : targets) {
                    synchronized (EMChatManager.this) {
                        if (!listeners.containsKey(listener)) {
                            continue;
                        }
                    }
                    listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, copy));
                }
            }
        });
    }

    /** The conversation of user with other, made when missing. Called holding this lock. */
    private EMConversation conversation(String user, String other, boolean group) {
        Map<String, EMConversation> mine = conversations.get(user);
        if (mine == null) {
            mine = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, mine);
        }
        EMConversation conversation = mine.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other, group);
            mine.put(other, conversation);
        }
        return conversation;
    }

    /**
     * The current user's conversation with a user or a group, made when missing; with no one logged
     * in, an empty one that is not kept.
     */
    public EMConversation getConversation(String username) {
        boolean group = EMGroupManager.getInstance().isGroup(username);
        synchronized (this) {
            if (currentUser == null) {
                return new EMConversation(username, group);
            }
            return conversation(currentUser, username, group);
        }
    }

    /** The current user's conversations by user name or group id; empty when no one is logged in. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> table = new Hashtable<String, EMConversation>();
        Map<String, EMConversation> mine = currentUser == null ? null : conversations.get(currentUser);
        if (mine != null) {
            table.putAll(mine);
        }
        return table;
    }

    /** Drops the current user's conversation and its messages. */
    public synchronized boolean deleteConversation(String username, boolean isGroup) {
        Map<String, EMConversation> mine = currentUser == null ? null : conversations.get(currentUser);
        return mine != null && mine.remove(username) != null;
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        if (currentUser != null) {
            listeners.put(listener, currentUser);
        }
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }
}
