/*
 * Drives the app's Tencent IM chat screens in Robolectric against a stub backend that setUp starts
 * and logs in as one phone number before MainActivity opens and the IM login completes. Each test
 * clicks through real screens and waits on Backend.until or the idle helper so background replies
 * reach the main looper before asserting. started follows screen-to-screen navigation by reading
 * the intents an activity asked for, and rows counts messages shown in a chat. The tests cover the
 * friend list to chat path, GIF sending, group creation and leaving, user search, and message
 * parsing.
 */
package com.android.jalnoren.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SearchUserActivity;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.activity.TxGroupDetailActivity;
import com.jalnoren.txchat.activity.TxGroupPickContactsActivity;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.jalnoren.txchat.message.GifMessage;
import com.jalnoren.txchat.message.GifOnlineMessage;
import com.jalnoren.txchat.message.MessageFactory;
import com.jalnoren.txchat.message.TextMessage;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.zenbeno.model.ImModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat on Tencent IM from the main screen's "消息" button: friends, single chat, GIFs, groups. */
@RunWith(RobolectricTestRunner.class)
public class TxChatTest {

    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server, and tearDown stops it so no state carries into the
        // next test.
        server = Backend.start();
        Backend.loggedIn(server, "13800000001");
        main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // IM calls made before the SDK login finishes would fail, so every test begins only once
        // the login reports done.
        Backend.until(TxLoginBusiness::isLogin);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round runs 100 ms of queued main-looper work, then sleeps 20 ms of real time so server
     * and SDK threads can answer; idle(5) thus advances the looper 500 ms over about 100 ms of
     * wall time.
     */
    static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The last screen that the app asked for of that class (the main screen's ad may open meanwhile). */
    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Backend.until(() -> {
            // Intents for other screens are popped and dropped, and a matching one is only peeked
            // so that it stays queued; an empty queue returns false and the check is retried. For
            // example, a queue of [ad screen, MsgFriendActivity] loses the ad intent and keeps the
            // second.
            for (Intent i; (i = shadowOf(from).peekNextStartedActivity()) != null; shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    return true;
                }
            }
            return false;
        });
        // This pops the matching intent that the loop left at the head of the queue.
        return shadowOf(from).getNextStartedActivity();
    }

    private static int rows(Activity chat) {
        // R.id.lv is the chat's message list, so the adapter count is the number of messages
        // shown.
        return ((ListView) chat.findViewById(R.id.lv)).getAdapter().getCount();
    }

    /** The friend list as the login leaves it in the app. */
    private void contactsLoaded() throws Exception {
        // Called before opening the contact picker, which builds its rows from this list.
        Backend.first(ImModel.getInstance().getContactList(null, true));
    }

    @Test
    public void friendListOpensAChatWhoseTextShowsInTheConversationList() throws Exception {
        main.findViewById(R.id.tab_msg).performClick();
        // The tab click only records an intent, so the message screen is started by hand from that
        // intent.
        final Activity msg = Screens.start(started(main, com.android.jalnoren.MsgFriendActivity.class));
        msg.findViewById(R.id.btn_friend).performClick();
        // 小葱 and 大蒜 are the friends the stub server returns for this account; they appear only
        // once the fetch completes.
        Backend.until(() -> Screens.texts(msg).contains("小葱"));
        assertTrue(Screens.texts(msg).contains("大蒜"));

        ListView friends = (ListView) msg.findViewById(R.id.list);
        // Takes the first friend's name from the adapter rather than assuming an order, so the
        // chat title can be checked against it.
        String name = ((com.zenbeno.model.bean.ImContactBean) friends.getAdapter().getItem(0)).getName();
        friends.performItemClick(null, 0, 0);
        Activity chat = Screens.start(started(msg, TxChatActivity.class));
        assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains(name));
        ((EditText) chat.findViewById(R.id.edt)).setText("晚上好");
        chat.findViewById(R.id.btn_send).performClick();
        idle(5);
        assertTrue(Screens.texts(chat).contains("晚上好"));

        msg.findViewById(R.id.btn_msg).performClick();
        // A new instance of the same screen is started so the conversation list is built again
        // after the message was sent.
        Activity again = Screens.start(new Intent(main, msg.getClass()));
        idle(5);
        assertTrue(Screens.texts(again).contains("晚上好"));
        assertTrue(Screens.texts(again).contains(name));
    }

    @Test
    public void builtInAndOnlineGifsAreSentFromTheEmojiPanel() throws Exception {
        Intent i = new Intent(main, TxChatActivity.class);
        i.putExtra("identify", "10002");
        // Opening a C2C chat directly by extras skips the friend list; identify is the peer's id.
        i.putExtra("type", TIMConversationType.C2C);
        FragmentActivity chat = (FragmentActivity) Screens.start(i);
        int before = rows(chat);
        // Robolectric's activity keeps no current focus of its own; on a device it is the focused view.
        shadowOf(chat).setCurrentFocus(chat.getWindow().getCurrentFocus());
        chat.findViewById(R.id.btnEmoji).performClick();
        idle(3);
        AdapterView<?> tabs = (AdapterView<?>) chat.findViewById(R.id.gv_list);
        // Tab 1 shows the built-in GIF fragment tagged fm_2 and tab 2 the online GIF fragment
        // tagged fm_3, each made only once its tab is chosen.
        tabs.performItemClick(null, 1, 1);
        idle(3);
        GridView faces = (GridView) chat.getSupportFragmentManager().findFragmentByTag("fm_2").getView()
                .findViewById(R.id.gridview_head_01);
        faces.performItemClick(null, 5, 5);
        idle(5);
        tabs.performItemClick(null, 2, 2);
        idle(3);
        ViewPager online = (ViewPager) chat.getSupportFragmentManager().findFragmentByTag("fm_3").getView()
                .findViewById(R.id.vp_Emoji);
        ((GridView) online.getChildAt(0)).performItemClick(null, 0, 0);
        idle(5);

        // Each GIF tap adds one row, in the order sent: the built-in GIF first, then the online
        // one.
        assertEquals(before + 2, rows(chat));
        ListView lv = (ListView) chat.findViewById(R.id.lv);
        assertTrue(lv.getAdapter().getItem(before) instanceof GifMessage);
        assertTrue(lv.getAdapter().getItem(before + 1) instanceof GifOnlineMessage);
        // An empty input sends nothing.
        chat.findViewById(R.id.btn_send).performClick();
        idle(2);
        assertEquals(before + 2, rows(chat));
    }

    @Test
    public void aGroupOfPickedContactsListsItsMembersAndCanBeLeft() throws Exception {
        contactsLoaded();
        Intent i = new Intent(main, TxGroupPickContactsActivity.class);
        i.putExtra("groupName", "群聊");
        i.putExtra("from", "help");
        Activity pick = Screens.start(i);
        ListView lv = (ListView) pick.findViewById(R.id.list);
        // Two rows picked, so the group will have three members counting the creator, as the 3/500
        // check below expects.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        pick.findViewById(R.id.btn_confirm).performClick();
        // Confirming first asks for a group name in a dialog; the name typed there becomes the
        // chat title.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_nickname)).setText("帮帮忙");
        ask.findViewById(R.id.btn_confirm).performClick();
        Activity chat = Screens.start(started(pick, TxChatActivity.class));
        idle(5);
        assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("帮帮忙"));

        chat.findViewById(R.id.ivRight).performClick();
        final Activity detail = Screens.start(started(chat, TxGroupDetailActivity.class));
        assertTrue(String.valueOf(detail), detail instanceof TxGroupDetailActivity);
        Backend.until(() -> Screens.texts(detail).contains("小葱"));
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).containsAll(java.util.Arrays.asList("3/500", "大蒜", "添加成员")));

        detail.findViewById(R.id.btnExit).performClick();
        idle(2);
        List<android.support.v4.app.Fragment> fms = ((FragmentActivity) detail).getSupportFragmentManager().getFragments();
        ((DialogFragment) fms.get(fms.size() - 1)).getView().findViewById(R.id.btnOk).performClick();
        Backend.until(detail::isFinishing);
        // A member no more: the group refuses his messages.
        final String[] error = {null};
        TIMMessage m = new TextMessage("还在吗").getMessage();
        // The message is sent straight through the SDK to the group that the chat screen was
        // opened for, bypassing the UI; the test ends once onError fires.
        com.tencent.TIMManager.getInstance().getConversation(TIMConversationType.Group, chat.getIntent().getStringExtra("identify"))
                .sendMessage(m, new com.tencent.TIMValueCallBack<TIMMessage>() {
                    public void onError(int code, String desc) { error[0] = desc; }
                    public void onSuccess(TIMMessage msg) { }
                });
        Backend.until(() -> error[0] != null);
    }

    @Test
    public void aUserFoundByPhoneIsAddedAndAnUnknownPhoneIsRefused() throws Exception {
        // The stranger exists on the server but is not a friend, so only the phone search can find
        // him.
        State.User stranger = server.state.addUser("13700000009", "abc12345");
        stranger.nickname = "路人甲";
        contactsLoaded();
        Activity pick = Screens.start(new Intent(main, TxGroupPickContactsActivity.class));
        pick.findViewById(R.id.layout_search).performClick();
        Intent toSearch = started(pick, SearchUserActivity.class);
        final Activity search = Screens.start(toSearch);
        assertTrue(search instanceof SearchUserActivity);

        ((EditText) search.findViewById(R.id.et_num)).setText("13700000000");
        search.findViewById(R.id.layout_search).performClick();
        Backend.until(() -> ShadowToast.showedToast("该用户不存在"));

        ((EditText) search.findViewById(R.id.et_num)).setText("13700000009");
        search.findViewById(R.id.layout_search).performClick();
        Backend.until(() -> Screens.texts(search).contains("路人甲"));
        search.findViewById(R.id.layout_result).performClick();
        assertTrue(search.isFinishing());
        // Robolectric does not route the search screen's result back, so it is handed to the
        // picker with the code and intent the search set.
        shadowOf(pick).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(Screens.texts(pick).contains("确定(1)"));

        // Counts the existing messages with the stranger so that the single greeting sent on
        // confirm can be checked as one more.
        int before = com.tencent.TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, stranger.id).getLastMsgs(100).size();
        pick.findViewById(R.id.btn_confirm).performClick();
        Intent chat = started(pick, TxChatActivity.class);
        assertEquals(chat.toString(), stranger.id, chat.getStringExtra("identify"));
        assertEquals(before + 1, com.tencent.TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, stranger.id).getLastMsgs(100).size());
    }

    @Test
    public void aCustomMessageOfAnUnknownTypeIsNotShown() throws Exception {
        TIMMessage known = new TextMessage("你好").getMessage();
        assertTrue(MessageFactory.getMessage(known) instanceof TextMessage);
        TIMMessage unknown = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("?");
        TIMCustomElem custom = new TIMCustomElem();
        // The custom element carries a type number that MessageFactory does not know, so the whole
        // message maps to null and is not shown.
        custom.setData("{\"kChatMsgExTypeKey\":99}".getBytes());
        unknown.addElement(text);
        unknown.addElement(custom);
        assertNull(MessageFactory.getMessage(unknown));
    }
}
