/*
 * Exercises red packets in a chat against the stub server: the sender enters an amount and
 * greeting and confirms with the pay password dialog, and the receiver unpacks the packet and
 * reads the detail. setUp gives the sender 100 onions and a pay password, and the receiver 0. The
 * tests check balances on the server's State.User after each step. sendRedbag and password run in
 * that order, because the password dialog exists only after the send button has been clicked.
 */
package com.android.jalnoren.redbag;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.RedbagDetailActivity;
import com.android.jalnoren.RedbagUnpackActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.jalnoren.txchat.activity.TxPareRedBagActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static com.android.jalnoren.redbag.Chat.*;
import static org.junit.Assert.*;

/** Red packets in a chat: send with the pay password, unpack, see who got how much. */
@RunWith(RobolectricTestRunner.class)
public class RedbagTest {

    private StubServer server;
    private Chat chat;
    private State.User me, friend;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        chat = new Chat(server);
        me = chat.user("13800000001", "小明", 100);
        // The password the dialog must match. The refusal test types a different one.
        me.payPassword = "123456";
        friend = chat.user("13800000002", "小红", 0);
    }

    @After
    public void tearDown() {
        chat.close();
        server.stop();
    }

    /** From the chat's red packet button: the pay password dialog, then the packet is sent into the chat. */
    private Activity sendRedbag(Activity chatScreen, String amount, String password) throws Exception {
        // The red packet button sits in the more panel, which has to be open first.
        chatScreen.findViewById(R.id.btn_more).performClick();
        chatScreen.findViewById(R.id.btn_send_redbag).performClick();
        Activity send = chat.next(chatScreen);
        assertTrue(send instanceof TxPareRedBagActivity);
        // The send screen shows the balance it loaded, 100 from setUp. The refusal test relies on
        // this value going stale once the server's balance is lowered.
        assertEquals("100", ((TextView) send.findViewById(R.id.tv_onion_total)).getText().toString());
        ((EditText) send.findViewById(R.id.et_single_amount)).setText(amount);
        ((EditText) send.findViewById(R.id.et_word)).setText(WORDS);
        // Clicks the view whose text is 塞进红包. When the amount is accepted, this brings up the
        // password dialog.
        click(send, "塞进红包");
        password(send, password);
        return send;
    }

    /**
     * The dialog is found by its class name used as the fragment tag, after waiting, because it is
     * added only once the click is handled. Then the password is typed and OK is pressed.
     */
    private static void password(Activity screen, String password) throws Exception {
        final FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
        Backend.until(() -> fm.findFragmentByTag(FmDlgPassword.class.getName()) != null);
        FmDlgPassword dlg = (FmDlgPassword) fm.findFragmentByTag(FmDlgPassword.class.getName());
        ((EditText) dlg.getView().findViewById(R.id.edtPassword)).setText(password);
        dlg.getView().findViewById(R.id.btnOk).performClick();
    }

    /**
     * The greeting is also the text the tests look for when locating the packet in a chat.
     */
    static final String WORDS = "新春快乐";

    @Test
    public void redPacketSentToAFriendIsUnpackedAndTheDetailShowsTheAmount() throws Exception {
        chat.as(me);
        Activity mine = chat.open(friend);
        // Sending 30 of the sender's 100 should leave 70.
        final Activity send = sendRedbag(mine, "30", "123456");
        Backend.until(send::isFinishing);
        // Only after the send screen's outcome is passed to the chat screen does the packet show
        // up there.
        chat.deliver(send, mine);
        Backend.until(() -> Screens.texts(mine).contains(WORDS));
        // The 30 are taken at send time, before anyone unpacks the packet.
        assertEquals(70.0, me.onion, 0);
        click(mine, WORDS);
        Backend.until(() -> chat.peek(mine) != null);
        // The sender tapping his own packet sees it still waiting to be received.
        assertTrue(Screens.texts(chat.next(mine)).contains("红包等待被领取"));
        chat.close();

        chat.as(friend);
        final Activity theirs = chat.open(me);
        Backend.until(() -> Screens.texts(theirs).contains(WORDS));
        click(theirs, WORDS);
        Backend.until(() -> chat.peek(theirs) != null);
        Activity unpack = chat.next(theirs);
        assertTrue(String.valueOf(unpack), unpack instanceof RedbagUnpackActivity);
        assertTrue(Screens.texts(unpack).toString(), Screens.texts(unpack).contains("小明"));
        unpack.findViewById(R.id.tv_open).performClick();
        Backend.until(() -> chat.peek(unpack) != null);
        Activity detail = chat.next(unpack);
        assertTrue(detail instanceof RedbagDetailActivity);
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("我获得了30个洋葱"));
        assertTrue(Screens.texts(detail).contains("小红"));
        // The receiver goes from 0 to 30.
        assertEquals(30.0, friend.onion, 0);

        // Passing the unpack screen's outcome to the chat is what brings the received notice into
        // the conversation.
        chat.deliver(unpack, theirs);
        Backend.until(() -> Screens.texts(theirs).contains("小红领取了小明的红包"));

        // Tapped again: already received, so the detail shows what he got and nothing is paid twice.
        click(theirs, WORDS);
        Backend.until(() -> chat.peek(theirs) != null);
        Activity again = chat.next(theirs);
        assertTrue(again instanceof RedbagDetailActivity);
        assertTrue(Screens.texts(again).contains("我获得了30个洋葱"));
        assertEquals(30.0, friend.onion, 0);
        // Both balances match the first payment: 30 received, and 70 left for the sender.
        assertEquals(70.0, me.onion, 0);
    }

    @Test
    public void aWrongPayPasswordOrAnAmountAboveTheBalanceIsRefused() throws Exception {
        chat.as(me);
        Activity mine = chat.open(friend);
        // 150 is above the balance of 100, and the password is wrong.
        Activity send = sendRedbag(mine, "150", "000000");
        // The screen rewrites the amount to the 100 it knows as the balance.
        assertEquals("100", ((EditText) send.findViewById(R.id.et_single_amount)).getText().toString());
        Backend.until(() -> ShadowToast.showedToast("支付密码错误"));
        // Nothing was sent: the screen is still open and the balance is untouched.
        assertFalse(send.isFinishing());
        assertEquals(100.0, me.onion, 0);

        // The balance the screen knows is older than the server's.
        me.onion = 20;
        // With the right password, the capped 100 is now above the server's 20, so the server
        // refuses with the balance toast.
        click(send, "塞进红包");
        password(send, "123456");
        Backend.until(() -> ShadowToast.showedToast("洋葱余额不足"));
        assertFalse(send.isFinishing());
        assertEquals(20.0, me.onion, 0);
    }

    @Test
    public void anAmountBeyondAnyNumberIsAskedForAgainAndNothingIsSent() throws Exception {
        chat.as(me);
        Activity mine = chat.open(friend);
        mine.findViewById(R.id.btn_more).performClick();
        mine.findViewById(R.id.btn_send_redbag).performClick();
        Activity send = chat.next(mine);
        ((EditText) send.findViewById(R.id.et_single_amount)).setText("99999999999");
        click(send, "塞进红包");
        assertEquals("请输入洋葱个数", ShadowToast.getTextOfLatestToast());
        // No password dialog was added, the screen stays open, and no onions moved.
        assertNull(((FragmentActivity) send).getSupportFragmentManager().findFragmentByTag(FmDlgPassword.class.getName()));
        assertFalse(send.isFinishing());
        assertEquals(100.0, me.onion, 0);
    }
}
