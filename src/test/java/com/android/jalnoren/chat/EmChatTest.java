/*
 * Tests the app's use of the Easemob chat library with a stub server behind the app. A user logs
 * in either through the real login screen (logIn) or with a stored session (loggedIn). After that,
 * the test runs the Login2HXService the app asked for and checks the chat login state in the
 * library and in the app. Start requests from the shadow application are collected in the seen
 * list, so each test can pick out the screen it wants among others started on the way. To receive
 * messages, sendAs logs into the library as another account, sends, and logs the app's user back
 * in.
 */
package com.android.jalnoren.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.LoginActivity26;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SettingsActivity;
import com.android.jalnoren.service.Login2HXService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.jalnoren.mychat.DemoHXSDKHelper;
import com.jalnoren.mychat.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat on Easemob as the app reaches it: the chat login after the app's login, and the customer service chat of the settings. */
@RunWith(RobolectricTestRunner.class)
public class EmChatTest {

    private static final String PHONE = "13900000005";
    private StubServer server;
    private State.User user;
    /**
     * getNextStartedActivity hands out each start request only once, so the drained requests are
     * kept here; peek searches them and started also clears them.
     */
    private final java.util.List<Intent> seen = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // as in a new process: logged out of the chat server stand-in
        EMChatManager.getInstance().logout(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's login screen, then the main screen it leads to. */
    private Activity logIn() throws Exception {
        user = server.state.addUser(PHONE, "abc12345");
        user.name = "张三";
        user.payPassword = "123456";
        // navTothis only asks for the login screen; started takes that request and Screens.start
        // builds the activity from it.
        LoginActivity26.navTothis(RuntimeEnvironment.getApplication(), PHONE);
        Activity login = Screens.start(started(LoginActivity26.class));
        ((EditText) login.findViewById(R.id.edtPassword)).setText("abc12345");
        login.findViewById(R.id.btnLogin).performClick();
        // The main screen is asked for only after the server has answered the login, so the test
        // waits for that request.
        Backend.until(() -> peek(MainActivity.class) != null);
        return Screens.start(started(MainActivity.class));
    }

    /**
     * A session stored as the login stores it, with the chat account the server hands out, and the
     * main screen.
     */
    private Activity loggedIn() throws Exception {
        user = Backend.loggedIn(server, PHONE);
        // Account and password are built from the user id, e.g. id 7 gives ala7 and em7, and
        // ala10000 is the account that the settings' chat opens, as the second test checks.
        AlaApplication.getInstance().setEasemobId("ala" + user.id);
        AlaApplication.getInstance().setEasemobPsw("em" + user.id);
        AlaApplication.getInstance().setOnionId("ala10000");
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Runs the chat login service the app asked for last. */
    private static void runChatLogin() throws Exception {
        Intent i = null;
        // Every pending service start is drained and the last Login2HXService one is kept, so
        // older requests are passed over.
        for (Intent k; (k = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (k.getComponent().getClassName().equals(Login2HXService.class.getName())) {
                i = k;
            }
        }
        assertNotNull("no chat login asked for", i);
        // get() returns the built service; the chat login it starts ends later, hence the wait on
        // the app's flag.
        Robolectric.buildService(Login2HXService.class, i).create().startCommand(0, 1).get();
        // the service marks the login in the app once the chat server took it
        Backend.until(() -> AlaApplication.getInstance().getIsHxLogined());
    }

    private Activity settings(Activity main) throws Exception {
        main.findViewById(R.id.tab_account).performClick();
        Backend.until(() -> main.findViewById(R.id.ivSetting) != null);
        main.findViewById(R.id.ivSetting).performClick();
        return Screens.start(started(SettingsActivity.class));
    }

    /** The last screen of that class the app started (passing over others, such as ads). */
    private Intent peek(Class<?> cls) {
        // After draining, the whole kept list is searched and the last match wins, so a screen
        // started twice yields its newest intent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            seen.add(i);
        }
        Intent found = null;
        for (Intent i : seen) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        return found;
    }

    private Intent started(Class<?> cls) {
        Intent found = peek(cls);
        // Clearing after each take makes the next started() see only later requests, while peek
        // alone leaves them in place.
        seen.clear();
        return found;
    }

    /** Another chat user (made when missing) sends a text to the given one; the app's user is logged in again after. */
    private static void sendAs(String from, String to, String text) throws Exception {
        EMChatManager cm = EMChatManager.getInstance();
        // The current chat user is remembered so the app's user can be logged in again after
        // sending as someone else.
        String me = cm.getCurrentUser();
        try {
            cm.createAccountOnServer(from, "pw");
        } catch (EaseMobException e) {
            // made by an earlier test
        }
        chatLogin(from, "pw");
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The un attribute carries the sender name the chat screen shows, which the second test
        // expects to find among the texts.
        m.setAttribute("un", "洋葱客服");
        m.addBody(new TextMessageBody(text));
        m.setReceipt(to);
        cm.sendMessage(m);
        // Logs back in with the app's stored chat password, which logIn or loggedIn has set.
        chatLogin(me, AlaApplication.getInstance().getEasemobPsw());
    }

    private static void chatLogin(String user, String password) throws Exception {
        // The latch turns the callback login into a blocking one; onError never counts down, so a
        // refused login fails the five-second await.
        CountDownLatch done = new CountDownLatch(1);
        EMChatManager.getInstance().login(user, password, new EMCallBack() {
            public void onSuccess() { done.countDown(); }
            public void onError(int code, String message) { }
            public void onProgress(int progress, String status) { }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static int rows(Activity chat) {
        return ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void theAppsLoginLogsIntoTheChatServerAndItsLogoutLogsOut() throws Exception {
        Activity main = logIn();
        runChatLogin();
        assertEquals("ala" + user.id, EMChatManager.getInstance().getCurrentUser());
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());

        // The exit button must log out of the chat as well and ask for the login screen.
        settings(main).findViewById(R.id.btn_exit).performClick();
        Backend.until(() -> peek(LoginActivity26.class) != null);
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void theCustomerServiceChatOfTheSettingsSendsAndReceives() throws Exception {
        Activity main = logIn();
        runChatLogin();
        settings(main).findViewById(R.id.layout_contact_onion).performClick();
        Intent toChat = started(ChatActivity.class);
        assertEquals("ala10000", toChat.getStringExtra("userId"));
        Activity chat = Screens.start(toChat);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("怎么提现？");
        chat.findViewById(R.id.btn_send).performClick();
        Backend.until(() -> Screens.texts(chat).contains("怎么提现？"));

        sendAs("ala10000", "ala" + user.id, "您好，请在账户页点提现");
        Backend.until(() -> Screens.texts(chat).contains("您好，请在账户页点提现"));
        assertTrue(Screens.texts(chat).contains("洋葱客服"));
        // The reply arrives while its conversation is open on screen, so it leaves no unread
        // message.
        assertEquals(0, EMChatManager.getInstance().getConversation("ala10000").getUnreadMsgCount());
    }

    @Test
    public void theServiceIsBusyBeforeTheChatLoginAndBlankTextsAreNotSent() throws Exception {
        Activity settings = settings(loggedIn());
        settings.findViewById(R.id.layout_contact_onion).performClick();
        // Before the chat login the tap only shows the busy toast and starts no chat screen.
        assertEquals("在线客服繁忙，请稍后联系！", ShadowToast.getTextOfLatestToast());
        assertNull(peek(ChatActivity.class));
        // the tap asked for the chat login again; once it ran, the tap opens the chat
        runChatLogin();
        String me = "ala" + user.id;
        sendAs("ala10000", me, "有新活动");
        // With no chat screen open the incoming message stays unread (1), and opening the chat
        // below brings the count to 0.
        assertEquals(1, EMChatManager.getInstance().getConversation("ala10000").getUnreadMsgCount());
        settings.findViewById(R.id.layout_contact_onion).performClick();
        Activity chat = Screens.start(started(ChatActivity.class));
        assertTrue(Screens.texts(chat).contains("有新活动"));
        assertEquals(0, EMChatManager.getInstance().getConversation("ala10000").getUnreadMsgCount());

        // A message of three spaces must add neither a list row nor a message to the conversation;
        // TxChatTest.idle gives any send the time to show first.
        int before = rows(chat);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        TxChatTest.idle(3);
        assertEquals(before, rows(chat));
        assertEquals(before, EMChatManager.getInstance().getConversation("ala10000").getMsgCount());
    }

    @Test
    public void aWrongChatPasswordIsRefused() throws Exception {
        loggedIn();
        try {
            // The account is created with the right password, so the refusal can only come from
            // the wrong stored one.
            EMChatManager.getInstance().createAccountOnServer("ala" + user.id, "em" + user.id);
        } catch (EaseMobException e) {
            // made by an earlier test
        }
        AlaApplication.getInstance().setIsEasemobRegistered(1);
        AlaApplication.getInstance().setEasemobPsw("wrong");
        // There is no get() here; idling lets the failed login's callback come in before both
        // flags are checked.
        Robolectric.buildService(Login2HXService.class, new Intent()).create().startCommand(0, 1);
        TxChatTest.idle(10);
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
        assertFalse(AlaApplication.getInstance().getIsHxLogined());
    }
}
