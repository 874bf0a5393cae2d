// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM client and, since its server can't be had, the server too: every user's conversations
 * are kept here in the process, and the user logged in last is the one this client speaks for.
 * Answers come later on the main thread, as from a server.
 */
public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 1001;
    static final int ERR_BAD_LOGIN = 1002;
    static final int ERR_NOT_MEMBER = 1003;
    static final int ERR_NOT_OWNER = 1004;

    private static final TIMManager instance = new TIMManager();

    /** Each user's conversations by type and peer, in the order they were opened. */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Succeeds for a non-empty identifier and sig. Logging in as another user while one is logged
     * in puts the first offline.
     */
    public void login(int appId, final TIMUser user, final String userSig, final TIMCallBack callBack) {
        // appId is ignored, and the sig is only checked for being non-empty; the real SDK has the
        // server verify the sig for that app.
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.identifier == null || user.identifier.isEmpty()
                        || userSig == null || userSig.isEmpty()) {
                    callBack.onError(ERR_BAD_LOGIN, "identifier and userSig are required");
                    return;
                }
                if (loginUser != null && !loginUser.equals(user.identifier) && userStatusListener != null) {
                    userStatusListener.onForceOffline();
                }
                loginUser = user.identifier;
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                loginUser = null;
                callBack.onSuccess();
            }
        });
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    private Map<String, TIMConversation> loginUserConversations() {
        return loginUser == null ? Collections.<String, TIMConversation>emptyMap() : conversationsOf(loginUser);
    }

    private Map<String, TIMConversation> conversationsOf(String user) {
        Map<String, TIMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    private TIMConversation conversationOf(String user, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = conversationsOf(user);
        TIMConversation c = map.get(type + "/" + peer);
        if (c == null) {
            c = new TIMConversation(user, type, peer);
            map.put(type + "/" + peer, c);
        }
        return c;
    }

    /** The logged-in user's conversation, or null when no one is logged in. */
    TIMConversation loginUserConversation(TIMConversationType type, String peer) {
        return loginUser == null ? null : conversationOf(loginUser, type, peer);
    }

    public long getConversationCount() {
        return loginUserConversations().size();
    }

    public TIMConversation getConversationByIndex(long index) {
        return new ArrayList<>(loginUserConversations().values()).get((int) index);
    }

    /**
     * The logged-in user's conversation, opened if new; before any login, one that follows
     * whoever logs in.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = loginUserConversation(type, peer);
        return c != null ? c : new TIMConversation(null, type, peer);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMConversation c = loginUserConversations().remove(type + "/" + peer);
        if (c == null) {
            return false;
        }
        c.messages.clear();
        c.unread = 0;
        return true;
    }

    /**
     * The server's delivery: a copy of the message goes into the user's conversation with the peer,
     * unread unless he sent it, and to the message listeners when he is the one logged in.
     */
    void receive(String user, TIMConversationType type, String peer, TIMMessage sent) {
        TIMConversation c = conversationOf(user, type, peer);
        TIMMessage copy = new TIMMessage(sent, c);
        c.messages.add(copy);
        if (!copy.self) {
            c.unread++;
        }
        if (user.equals(loginUser)) {
            List<TIMMessage> batch = Collections.singletonList(copy);
            for (TIMMessageListener listener : new ArrayList<>(messageListeners)) {
                if (listener.onNewMessages(batch)) {
                    break;
                }
            }
        }
    }
}
