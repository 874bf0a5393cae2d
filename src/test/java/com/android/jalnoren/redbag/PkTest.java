/*
 * Drives the PK challenge in a chat through Robolectric against a stub server: one user sends a PK
 * from the prepare screen, then the other user opens the same chat, accepts it and later opens its
 * result. setUp starts a fresh server and two users, and the Chat helper picks the acting user
 * with as() before open(). close() is called between the two sides of a test. Assertions read the
 * server's State.User fields directly, so pkTimes and onion show what the server recorded, not
 * what a screen displayed.
 */
package com.android.jalnoren.redbag;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.android.jalnoren.Backend;
import com.android.jalnoren.PkGoActivity;
import com.android.jalnoren.PkInitActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.jalnoren.txchat.activity.TxPkPrepareActivity;
import com.jalnoren.txchat.activity.TxPkResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.android.jalnoren.redbag.Chat.click;
import static org.junit.Assert.*;

/** The PK game in a chat: prepare with the times left, go, the result. */
@RunWith(RobolectricTestRunner.class)
public class PkTest {

    private StubServer server;
    private Chat chat;
    private State.User me, friend;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so pkTimes and onion set in one test never reach another.
        server = Backend.start();
        chat = new Chat(server);
        me = chat.user("13800000001", "阿强", 100);
        friend = chat.user("13800000002", "阿珍", 100);
    }

    @After
    public void tearDown() {
        // The chat is closed before the server stops. Tests that switch users have already called
        // close once, so it runs a second time here.
        chat.close();
        server.stop();
    }

    /** The chat's PK button opens the prepare screen with the times left. */
    private Activity prepare(Activity chatScreen) throws Exception {
        // The PK button is reached through the more panel, so the panel is opened first.
        chatScreen.findViewById(R.id.btn_more).performClick();
        chatScreen.findViewById(R.id.btn_send_pk).performClick();
        // The prepare screen is not started at once by the click, so this polls until the chat
        // screen has started an activity.
        Backend.until(() -> chat.peek(chatScreen) != null);
        Activity prepare = chat.next(chatScreen);
        assertTrue(prepare instanceof TxPkPrepareActivity);
        return prepare;
    }

    @Test
    public void aPkSentToAFriendIsGoneAndShowsItsResult() throws Exception {
        // The sender has 3 times and the receiver 1. The prepare screen shows the 3, sending
        // lowers it to 2, and accepting spends the receiver's only one, 1 → 0.
        me.pkTimes = 3;
        friend.pkTimes = 1;
        chat.as(me);
        Activity mine = chat.open(friend);
        Activity prepare = prepare(mine);
        assertTrue(Screens.texts(prepare).contains("3次"));
        // The times field starts at 1, not at the number left.
        assertEquals("1", ((EditText) prepare.findViewById(R.id.edtTimes)).getText().toString());
        prepare.findViewById(R.id.btnPk).performClick();
        Activity init = chat.next(prepare);
        assertTrue(init instanceof PkInitActivity);
        // PkInitActivity finishes by itself once the server has answered, so the test waits for
        // that before passing its outcome on.
        Backend.until(init::isFinishing);
        // Init's outcome is handed to prepare, which then finishes. Handing prepare's outcome on
        // to the chat screen in the same way makes the challenge message appear.
        chat.deliver(init, prepare);
        assertTrue(prepare.isFinishing());
        chat.deliver(prepare, mine);
        Backend.until(() -> Screens.texts(mine).contains("阿强发起了PK挑战"));
        assertEquals(2, me.pkTimes);
        chat.close();

        chat.as(friend);
        Activity theirs = chat.open(me);
        Backend.until(() -> Screens.texts(theirs).contains("阿强发起了PK挑战"));
        click(theirs, "阿强发起了PK挑战");
        Backend.until(() -> chat.peek(theirs) != null);
        Activity go = chat.next(theirs);
        // The chat screen's texts are added to the failure message, to show what was tapped when
        // no go screen opened.
        assertTrue(go + " " + Screens.texts(theirs), go instanceof PkGoActivity);
        // The go screen lists the receiver first and the challenger after.
        assertEquals("阿珍", Screens.texts(go).get(0));
        assertTrue(Screens.texts(go).contains("阿强"));
        assertEquals(0, friend.pkTimes);
        // The winner is not fixed, so the expected feedback is built from whoever ended above 100.
        // For example, friend.onion 110 gives won 10 and the text naming the friend as winner with
        // 10; otherwise won is the sender's gain.
        boolean friendWon = friend.onion > 100;
        long won = friendWon ? friend.onion - 100 : me.onion - 100;
        String feedback = friendWon ? "阿珍战胜了阿强，赢得了" + won + "个洋葱" : "阿强战胜了阿珍，赢得了" + won + "个洋葱";
        Backend.until(() -> Screens.texts(theirs).contains(feedback));

        // Tapping the same message after the PK is played opens the result screen instead of the
        // go screen.
        click(theirs, "阿强发起了PK挑战");
        Backend.until(() -> chat.peek(theirs) != null);
        Activity result = chat.next(theirs);
        assertTrue(result instanceof TxPkResultActivity);
        List<String> shown = Screens.texts(result);
        assertTrue(shown.toString(), shown.contains("阿强的pk"));
        // The result is worded from the receiver's side: "我赢得了" when the friend won, "我错失了"
        // otherwise, with the same amount.
        assertTrue(shown.contains((friendWon ? "我赢得了" : "我错失了") + won + "个洋葱"));
        assertTrue(shown.contains("已结束"));
    }

    @Test
    public void withNoPkTimesLeftNoPkCanBeSentOrTaken() throws Exception {
        // With one time, the single send below leaves none.
        me.pkTimes = 1;
        chat.as(me);
        Activity mine = chat.open(friend);
        Activity prepare = prepare(mine);
        prepare.findViewById(R.id.btnPk).performClick();
        Activity init = chat.next(prepare);
        Backend.until(init::isFinishing);
        chat.deliver(init, prepare);
        chat.deliver(prepare, mine);
        Backend.until(() -> Screens.texts(mine).contains("阿强发起了PK挑战"));

        // Opening prepare again shows 0 in both the text and the field, and the PK button is
        // disabled.
        Activity none = prepare(mine);
        assertTrue(Screens.texts(none).contains("0次"));
        assertEquals("0", ((EditText) none.findViewById(R.id.edtTimes)).getText().toString());
        assertFalse(none.findViewById(R.id.btnPk).isEnabled());
        chat.close();

        chat.as(friend);
        Activity theirs = chat.open(me);
        Backend.until(() -> Screens.texts(theirs).contains("阿强发起了PK挑战"));
        // The receiver's tap is answered with the common dialog, and no activity is started. Both
        // balances stay at their starting 100.
        click(theirs, "阿强发起了PK挑战");
        Backend.until(() -> ((FragmentActivity) theirs).getSupportFragmentManager()
                .findFragmentByTag(FmDlgCommon.class.getName()) != null);
        assertNull(chat.peek(theirs));
        assertEquals(100.0, friend.onion, 0);
        assertEquals(100.0, me.onion, 0);
    }
}
