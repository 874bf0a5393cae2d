/*
 * Covers group and single-chat flows on the Tencent IM screens, each running as one of three stub
 * users made in setUp. The Chat helper owns the screens: open and start launch chats, next and
 * peek follow the intents a screen asked for, deliver passes a finished screen's result to its
 * caller, and as switches the logged-in user, with close ending the current screens before a
 * switch. makeGroup and members call the group presenter directly and wait on its callbacks, while
 * groupChat and detail reach a group's screens the way a user would. Tests that change balances or
 * PK counts check them on the server's State.User records afterwards.
 */
package com.android.jalnoren.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.PkGoActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RedbagDetailActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.redbag.Chat;
import com.jalnoren.mychat.activity.EditActivity;
import com.jalnoren.mychat.activity.UserDetailInfoActivity;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.jalnoren.txchat.activity.TxGroupDetailActivity;
import com.jalnoren.txchat.activity.TxGroupPickActivity;
import com.jalnoren.txchat.activity.TxPkPrepareActivity;
import com.jalnoren.txchat.activity.TxPkResultActivity;
import com.jalnoren.txchat.contract.GroupManagerContract;
import com.jalnoren.txchat.message.ImageMessage;
import com.tencent.TIMConversationType;
import com.zenbeno.contract.GroupPickContract;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.android.jalnoren.chat.TxChatTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the Tencent IM chat screens: a friend's detail, a group's detail (rename, add and remove
 * members), voice input and pictures, and red packets and PKs in a group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TxGroupTest {

    private StubServer server;
    private Chat chat;
    private State.User me, friend, other;

    @Before
    public void setUp() throws Exception {
        // Screens of earlier test classes that were never destroyed stay on the (static) event bus,
        // and their chat presenters would answer this test's PK and red packet events too.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default makes the next EventBus.getDefault() build a new bus with no
        // old subscribers.
        bus.set(null, null);
        server = Backend.start();
        chat = new Chat(server);
        other = chat.user("13800000003", "小刚", 0);
        friend = chat.user("13800000002", "小红", 0);
        // The red packet test expects this user's onion to drop from the 100 given here to 70
        // after sending 30.
        me = chat.user("13800000001", "小明", 100);
    }

    @After
    public void tearDown() {
        chat.close();
        server.stop();
    }

    /** A group the logged-in user makes with the members (as the contact picker makes it). */
    private String makeGroup(String name, State.User... members) throws Exception {
        // Stays null until onSuccess, so an error leaves the wait in place rather than returning a
        // wrong id.
        final String[] id = {null};
        List<String> ids = new ArrayList<>();
        for (State.User u : members) {
            ids.add(u.id);
        }
        // The creator is the logged-in user and is not in ids; a group made with one member
        // therefore shows 2/500 on its detail screen.
        GroupManagerContract.Presenter.createGroup(name, "Private", ids, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) { }
            public void onSuccess(String groupId) { id[0] = groupId; }
        });
        Backend.until(() -> id[0] != null);
        return id[0];
    }

    /** The group's chat, opened as its conversation row opens it. */
    private Activity groupChat(String groupId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TxChatActivity.class);
        i.putExtra("identify", groupId);
        i.putExtra("type", TIMConversationType.Group);
        Activity a = chat.start(i);
        // Focus is given to the input and also set on the shadow, which tracks no focus of its
        // own; the chat's panels read the current focus.
        a.findViewById(R.id.edt).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.edt));
        return a;
    }

    private Activity detail(Activity groupChat) throws Exception {
        groupChat.findViewById(R.id.ivRight).performClick();
        Activity detail = chat.next(groupChat);
        assertTrue(detail instanceof TxGroupDetailActivity);
        // 小红 is a member of every group these tests make, so her name showing means the member
        // list has loaded.
        Backend.until(() -> Screens.texts(detail).contains("小红"));
        return detail;
    }

    private static int members(String groupId) throws Exception {
        // -1 marks no answer yet, because a count of 0 would be a valid reply.
        final int[] n = {-1};
        GroupManagerContract.Presenter.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            public void onError(int code, String desc) { }
            public void onSuccess(List<TIMGroupMemberInfo> list) { n[0] = list.size(); }
        });
        Backend.until(() -> n[0] >= 0);
        return n[0];
    }

    private static void password(Activity screen, String password) throws Exception {
        final FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
        // The dialog is looked up by the tag it is added with, its class name, and may appear only
        // after a server round trip.
        Backend.until(() -> fm.findFragmentByTag(FmDlgPassword.class.getName()) != null);
        Fragment dlg = fm.findFragmentByTag(FmDlgPassword.class.getName());
        ((EditText) dlg.getView().findViewById(R.id.edtPassword)).setText(password);
        dlg.getView().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void theSingleChatsTitleBarButtonShowsTheFriendsDetailWhichOpensTheChat() throws Exception {
        Activity c = chat.open(friend);
        c.findViewById(R.id.ivRight).performClick();
        Activity detail = chat.next(c);
        assertTrue(String.valueOf(detail), detail instanceof UserDetailInfoActivity);
        Backend.until(() -> Screens.texts(detail).contains("小红"));
        detail.findViewById(R.id.user_info_chat_btn).performClick();
        // Only the intent is checked; the chat it asks for is not started.
        Intent again = chat.peek(detail);
        assertEquals(TxChatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(friend.id, again.getStringExtra("identify"));
    }

    @Test
    public void theOwnerRenamesTheGroupAndAddsAMemberFromItsDetail() throws Exception {
        String gid = makeGroup("小明、小红", friend);
        Activity c = groupChat(gid);
        Activity detail = detail(c);
        // One added member plus the creator gives 2.
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("2/500"));

        detail.findViewById(R.id.tvGroupName).performClick();
        Activity edit = chat.next(detail);
        assertTrue(edit instanceof EditActivity);
        assertEquals("小明、小红", ((EditText) edit.findViewById(R.id.et_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_text)).setText("周末聚餐");
        edit.findViewById(R.id.btn_save).performClick();
        // The edit screen's result goes back to the detail screen, which renames the group; the
        // open chat's title then follows.
        chat.deliver(edit, detail);
        Backend.until(() -> Screens.texts(c).contains("周末聚餐"));

        GridView grid = (GridView) detail.findViewById(R.id.grid);
        // The add tile is the last grid item, after the member tiles.
        int plus = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, plus, plus);
        Activity pick = chat.next(detail);
        assertTrue(pick instanceof TxGroupPickActivity);
        Backend.until(() -> Screens.texts(pick).contains("大蒜"));
        assertFalse("a member is no candidate", Screens.texts(pick).contains("小红"));
        ListView candidates = (ListView) pick.findViewById(R.id.lv);
        for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
            // Candidates are matched by name, since the list order is not fixed and current
            // members are left out.
            if ("小葱".equals(((GroupPickContract.SelectContact) candidates.getAdapter().getItem(i)).contact.getName())) {
                candidates.performItemClick(null, i, i);
            }
        }
        idle(2);
        assertTrue(Screens.texts(pick).contains("确定(1)"));
        pick.findViewById(R.id.tvRight).performClick();
        assertTrue(pick.isFinishing());
        chat.deliver(pick, detail);
        // The detail screen reloads from the server after the pick's result, and the chat shows a
        // join notice for the new member.
        Backend.until(() -> Screens.texts(detail).containsAll(java.util.Arrays.asList("3/500", "小葱")));
        assertEquals(3, members(gid));
        Backend.until(() -> Screens.texts(c).contains("小葱 加入群"));
    }

    @Test
    public void onlyTheOwnerRenamesAndRemovesAndATooLongNameIsRefused() throws Exception {
        String gid = makeGroup("三人行", friend, other);
        Activity c = groupChat(gid);
        Activity detail = detail(c);
        detail.findViewById(R.id.tvGroupName).performClick();
        Activity edit = chat.next(detail);
        ((EditText) edit.findViewById(R.id.et_text)).setText("一二三四五六七八九十");
        edit.findViewById(R.id.btn_save).performClick();
        chat.deliver(edit, detail);
        assertEquals("修改群名称失败,群名称过长", ShadowToast.getTextOfLatestToast());
        idle(3);
        assertTrue(Screens.texts(c).contains("三人行"));

        // A long press on a member asks, then removes him.
        GridView grid = (GridView) detail.findViewById(R.id.grid);
        // Position 2 is the third tile, which the check below shows is 小刚; the listener is called
        // directly because a long press can't be performed on a grid item.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
        idle(2);
        List<Fragment> fms = ((FragmentActivity) detail).getSupportFragmentManager().getFragments();
        ((DialogFragment) fms.get(fms.size() - 1)).getView().findViewById(R.id.btnOk).performClick();
        Backend.until(() -> Screens.texts(detail).contains("2/500") && !Screens.texts(detail).contains("小刚"));
        assertEquals(2, members(gid));
        // Closing the owner's screens before switching users keeps them from handling the next
        // user's events.
        chat.close();

        // A member sees neither the rename row nor the add tile.
        chat.as(friend);
        Activity theirs = detail(groupChat(gid));
        // The same detail screen, opened by a non-owner, hides the controls the owner used above.
        assertEquals(View.GONE, theirs.findViewById(R.id.tvGroupName).getVisibility());
        assertFalse(Screens.texts(theirs).contains("添加成员"));
    }

    @Test
    public void voiceInputSwitchesItsLabelAndAPictureFromTheGalleryIsSent() throws Exception {
        Activity c = chat.open(friend);
        ListView lv = (ListView) c.findViewById(R.id.lv);
        int before = lv.getAdapter().getCount();
        // Voice: the button turns the input into "hold to talk"; the app records and sends nothing.
        c.findViewById(R.id.btnVoice).performClick();
        View talk = c.findViewById(R.id.tvVoice);
        assertTrue(Screens.texts(c).contains("按住说话"));
        // Touch down switches the label and touch up switches it back; the count check below shows
        // no message is added.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(Screens.texts(c).contains("松开结束"));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(Screens.texts(c).contains("按住说话"));
        idle(2);
        assertEquals(before, lv.getAdapter().getCount());

        // Picture: without a gallery app nothing opens.
        c.findViewById(R.id.btn_more).performClick();
        c.findViewById(R.id.btn_picture).performClick();
        assertEquals("您没有安装图库软件,无法选择图片", ShadowToast.getTextOfLatestToast());
        // With no app registered for ACTION_PICK the button only shows a toast and asks for no
        // screen.
        assertNull(chat.peek(c));
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery";
        info.activityInfo.name = "Gallery";
        // Registering a resolver for this exact intent lets the next tap start the picker, whose
        // result is then supplied by hand.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, info);

        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png");
        c.findViewById(R.id.btn_picture).performClick();
        // A result pointing at a file that does not exist is refused with a toast and adds no row.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertEquals("文件不存在,发送失败", ShadowToast.getTextOfLatestToast());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        // Three bytes are enough for a file that exists; the chat then adds one image row.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        c.findViewById(R.id.btn_picture).performClick();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Backend.until(() -> lv.getAdapter().getCount() == before + 1);
        assertTrue(lv.getAdapter().getItem(before) instanceof ImageMessage);
    }

    @Test
    public void aRedPacketInAGroupIsSplitAmongTheMembersWhoOpenIt() throws Exception {
        me.payPassword = "123456";
        String gid = makeGroup("三人行", friend, other);
        Activity c = groupChat(gid);
        c.findViewById(R.id.btn_more).performClick();
        c.findViewById(R.id.btn_send_redbag).performClick();
        Activity send = chat.next(c);
        // The send screen shows the group's member count, 3 here, once it has loaded.
        Backend.until(() -> Screens.texts(send).contains("本群共3人"));
        ((EditText) send.findViewById(R.id.et_single_amount)).setText("2");
        ((EditText) send.findViewById(R.id.et_group_account)).setText("3");
        ((EditText) send.findViewById(R.id.et_word)).setText("大家分");
        Chat.click(send, "塞进红包");
        // The first entry is refused with this toast before any password is asked for.
        assertEquals("洋葱不足", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_single_amount)).setText("30");
        ((EditText) send.findViewById(R.id.et_group_account)).setText("2");
        Chat.click(send, "塞进红包");
        password(send, "123456");
        Backend.until(send::isFinishing);
        chat.deliver(send, c);
        Backend.until(() -> Screens.texts(c).contains("大家分"));
        // The accepted packet costs 30 onions, taking 100 down to 70.
        assertEquals(70.0, me.onion, 0);
        chat.close();

        List<String> shown = null;
        // Each member in turn logs in, opens the packet from the group chat and reads the detail
        // screen; that member's onion is compared with the amount the detail shows.
        for (State.User u : new State.User[]{friend, other}) {
            chat.as(u);
            Activity theirs = groupChat(gid);
            Backend.until(() -> Screens.texts(theirs).contains("大家分"));
            Chat.click(theirs, "大家分");
            Backend.until(() -> chat.peek(theirs) != null);
            Activity unpack = chat.next(theirs);
            unpack.findViewById(R.id.tv_open).performClick();
            Backend.until(() -> chat.peek(unpack) != null);
            Activity detail = chat.next(unpack);
            assertTrue(detail instanceof RedbagDetailActivity);
            shown = Screens.texts(detail);
            assertTrue(shown.toString(), shown.contains("我获得了" + u.onion + "个洋葱"));
            chat.deliver(unpack, theirs);
            // After the result returns, the group chat shows a notice naming the member who opened
            // the packet.
            Backend.until(() -> Screens.texts(theirs).contains(u.nickname + "领取了小明的红包"));
            chat.close();
        }
        assertTrue(friend.onion >= 1 && other.onion >= 1);
        // The two shares add up to the 30 sent, and each is at least 1.
        assertEquals(30.0, friend.onion + other.onion, 0);
        // shown is the last detail screen, which lists both members who opened the packet.
        assertTrue(shown.containsAll(java.util.Arrays.asList("小红", "小刚")));
    }

    @Test
    public void aPkInAGroupIsTakenByItsMembersUntilItsTimesAreUsed() throws Exception {
        me.pkTimes = 3;
        friend.pkTimes = 3;
        other.pkTimes = 3;
        String gid = makeGroup("三人行", friend, other);
        Activity c = groupChat(gid);
        c.findViewById(R.id.btn_more).performClick();
        c.findViewById(R.id.btn_send_pk).performClick();
        Backend.until(() -> chat.peek(c) != null);
        Activity prepare = chat.next(c);
        assertTrue(prepare instanceof TxPkPrepareActivity);
        assertTrue(Screens.texts(prepare).contains("3次"));
        ((EditText) prepare.findViewById(R.id.edtTimes)).setText("0");
        prepare.findViewById(R.id.btnPk).performClick();
        // Zero times is refused with a toast and no screen is started.
        assertEquals("pk次数至少为1", ShadowToast.getTextOfLatestToast());
        assertNull(chat.peek(prepare));
        ((EditText) prepare.findViewById(R.id.edtTimes)).setText("2");
        prepare.findViewById(R.id.btnPk).performClick();
        // The screen started here finishes by itself; its result and then the prepare screen's
        // result are delivered back in turn so the chat shows the challenge.
        Activity init = chat.next(prepare);
        Backend.until(init::isFinishing);
        chat.deliver(init, prepare);
        chat.deliver(prepare, c);
        Backend.until(() -> Screens.texts(c).contains("小明发起了PK挑战"));
        // Choosing 2 times takes 2 of the sender's 3, leaving 1.
        assertEquals(1, me.pkTimes);
        chat.close();

        // 小红 tries twice: the first two tries use up both times, so her second try finds the PK
        // over.
        State.User[] takers = {friend, other, friend};
        for (int i = 0; i < takers.length; i++) {
            State.User u = takers[i];
            chat.as(u);
            Activity theirs = groupChat(gid);
            Backend.until(() -> Screens.texts(theirs).contains("小明发起了PK挑战"));
            Chat.click(theirs, "小明发起了PK挑战");
            Backend.until(() -> chat.peek(theirs) != null);
            Activity next = chat.next(theirs);
            if (i < 2) {
                assertTrue(String.valueOf(next), next instanceof PkGoActivity);
                assertEquals(u.nickname, Screens.texts(next).get(0));
                // Either side may win, so both possible result lines are accepted.
                Backend.until(() -> Screens.texts(theirs).toString().matches(".*(" + u.nickname + "战胜了小明|小明战胜了" + u.nickname + ").*"));
            } else {
                // Taken already: the result lists both takers.
                assertTrue(String.valueOf(next), next instanceof TxPkResultActivity);
                List<String> shown = Screens.texts(next);
                assertTrue(shown.toString(), shown.contains("小明的pk") && shown.contains("已结束"));
                assertTrue(shown.toString().matches(".*(小红战胜了小明|小明战胜了小红).*") && shown.toString().matches(".*(小刚战胜了小明|小明战胜了小刚).*"));
            }
            chat.close();
        }
        // Each taker spent one PK time; 小红's second try, which found the PK over, took none.
        assertEquals(2, friend.pkTimes);
        assertEquals(2, other.pkTimes);
    }
}
