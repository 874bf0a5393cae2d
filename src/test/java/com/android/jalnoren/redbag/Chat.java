package com.android.jalnoren.redbag;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.db.OwnerDao;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two users chatting in one app: switches the logged-in user (server session and IM login, as the
 * app's login stores them) and opens screens with controllers, so the chats are destroyed (and leave
 * the event bus) when done.
 */
public class Chat {
    private final StubServer server;
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    public Chat(StubServer server) {
        this.server = server;
    }

    /**
     * A new user on the server. The IM stand-in lives as long as the test JVM and ids restart with
     * each server, so his IM conversations left from earlier tests are deleted.
     */
    public State.User user(String mobile, String nick, long onion) throws Exception {
        // Every user gets the login password abc12345, which the other tests type.
        State.User u = server.state.addUser(mobile, "abc12345");
        u.nickname = nick;
        u.onion = onion;
        // Logging in comes first because the conversation cleanup runs as this user's IM login.
        as(u);
        TIMManager im = TIMManager.getInstance();
        // Always deletes index 0, since each delete shifts the remaining conversations down.
        while (im.getConversationCount() > 0) {
            TIMConversation c = im.getConversationByIndex(0);
            im.deleteConversationAndLocalMsgs(c.getType(), c.getPeer());
        }
        return u;
    }

    /** Logs the user in: the server session, the app's stored session, his owner data and the IM. */
    public void as(State.User u) throws Exception {
        // The server login comes first; it gives the session id and app key copied into the app
        // below.
        server.state.login(u);
        AlaApplication app = AlaApplication.getInstance();
        app.setSessionId(u.sessionId);
        app.setAppKey(u.appKey);
        app.setUserName(u.mobile);
        app.setUserId(u.id);
        app.setUserStatus(u.status);
        // Cleared before the new nickname and balance are set, so nothing from the previous user
        // remains.
        OwnerDao.getInstance().clear();
        OwnerDao.getInstance().setNickName(u.nickname);
        OwnerDao.getInstance().setOnionCount(String.valueOf(u.onion));
        // The previous user's IM login is ended, and awaited, before the next user logs in.
        if (TxLoginBusiness.isLogin()) {
            TxLoginBusiness.logout(null);
            Backend.until(() -> !TxLoginBusiness.isLogin());
        }
        // The signature is stored before the IM login, as the app's login stores it.
        app.setImSign("sig-" + u.id);
        TxLoginBusiness.loginIm(u.id);
        Backend.until(TxLoginBusiness::isLogin);
    }

    /** The C2C chat with the peer, opened as the friend list opens it. */
    public Activity open(State.User peer) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxChatActivity.class);
        intent.putExtra("identify", peer.id);
        intent.putExtra("type", TIMConversationType.C2C);
        Activity a = start(intent);
        // The input box holds the focus when a chat opens on a device; Robolectric's activity reports only the focus set on its shadow.
        a.findViewById(R.id.edt).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.edt));
        return a;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the screen through create, start and resume. The controller is kept so
        // close() can destroy it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c.get();
    }

    public Intent peek(Activity from) {
        // Unlike next(), this leaves the started intent in place.
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Starts the screen the activity asked for last. */
    public Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Hands the result the finished screen set back to the one that started it. */
    public void deliver(Activity child, Activity parent) {
        // The child's own intent serves as the request, paired with the result code and data the
        // child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Destroys every screen opened so far. */
    public void close() {
        for (ActivityController<? extends Activity> c : open) {
            try {
                // A screen that was already finished throws here; it is skipped so the rest are
                // still destroyed.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        open.clear();
    }

    /** Clicks the nearest clickable view around the text view showing the text. */
    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs to the nearest ancestor with a click listener. If none has one, the topmost view
        // is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // GONE and INVISIBLE views are both skipped with their whole subtree, so hidden text never
        // matches. The search is depth-first and the first match wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
