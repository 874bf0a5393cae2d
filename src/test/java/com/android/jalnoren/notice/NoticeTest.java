/*
 * Drives the message centre, the account tab's announcement and push messages through Robolectric,
 * against a stub server that each test starts with one user logged in. Tests reach a screen either
 * through accountTab or by starting its activity directly, then wait with Backend.until for text
 * that comes from the server. clickRow waits for list rows before clicking one. pushed feeds a
 * payload to the push manager and returns the intent behind the notification it raised, or null
 * when none was raised. SecurityTest reuses accountTab.
 */
package com.android.jalnoren.notice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.NoticeActivityActivity;
import com.android.jalnoren.NoticeActivityDetailActivity;
import com.android.jalnoren.NoticeCouponActivity;
import com.android.jalnoren.NoticeMsgActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RateActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SystemNoticeActivity;
import com.android.jalnoren.server.ServerProxy;
import com.zenbeno.model.MsgCenterModel;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, the notice screens and push messages, from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private StubServer server;
    private State.User user;

    /**
     * Each test gets its own server from Backend.start, with the first user logged in on it.
     */
    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
    }

    /**
     * JUnit runs this even when the test fails, so the server is stopped either way.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idling the main looper after the tab click runs the work the click posted, so callers can
     * read the account tab's views at once.
     */
    static Activity accountTab() throws Exception {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tab_account).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The list fills only after the server answers, so this waits for an adapter and for more than
     * row child views. Row counts visible children, and it is passed as both position and id: row
     * 1 is the second visible row.
     */
    static void clickRow(Activity a, int row) throws Exception {
        ListView lv = (ListView) a.findViewById(R.id.listview);
        Backend.until(() -> lv.getAdapter() != null && lv.getChildCount() > row);
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    @Test
    public void centreListsTheMessagesAndTheBadgeCountsThoseNotYetServed() throws Exception {
        final Activity main = accountTab();
        // Waits for a screen text equal to "4", the unread badge before any message is served.
        Backend.until(() -> Screens.texts(main).contains("4"));
        main.findViewById(R.id.ivUnread).performClick();
        final Activity centre = Screens.next(main);
        assertTrue(centre instanceof NoticeMsgActivity);
        Backend.until(() -> Screens.texts(centre).contains("收益提升"));
        assertTrue(Screens.texts(centre).containsAll(java.util.Arrays.asList("消息通知", "洋葱到账")));
        // another user's message is not this user's
        assertFalse(Screens.texts(centre).contains("您已成功投资1000元"));
        // a message with a page opens it
        clickRow(centre, 1);
        // getNextStartedActivity also removes the intent, so later lookups of started screens
        // won't see it again.
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(NoticeActivityDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/notice/3002.html"));

        // back on the tab once its cached count has aged (a minute), the two messages served are read
        MsgCenterModel.getInstance().clearUnreadMsgCache();
        // Leaving the account tab and coming back makes it read the count again, now that the
        // cache was cleared; 4 unread less the 2 served gives the "2" waited for below.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_account).performClick();
        TextView count = (TextView) main.findViewById(R.id.tvUnread);
        Backend.until(() -> "2".equals(count.getText().toString()));
        // another user's count is his own
        Backend.loggedIn(server, "13900000011");
        // After the login switch, the query goes out in the other user's session, so his own
        // unread count of 3 comes back.
        assertTrue(ServerProxy.queryUnreadMsgStr().contains("\"systemUnRead\":3"));
    }

    @Test
    public void rateScreenFromARateMessage() throws Exception {
        // Set before the screen opens, so the rate screen shows it as "1000.0".
        user.huoqi = 1000;
        Activity centre = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NoticeMsgActivity.class));
        clickRow(centre, 0);
        final Activity rate = Screens.next(centre);
        assertTrue(rate instanceof RateActivity);
        Backend.until(() -> Screens.texts(rate).contains("年化收益率 5.80%"));
        assertTrue(Screens.texts(rate).contains("1000.0"));
    }

    @Test
    public void announcementOpensTheSystemNoticeScreen() throws Exception {
        final Activity main = accountTab();
        // The announcement title arrives from the server after the tab shows, hence the wait
        // before clicking it.
        Backend.until(() -> Screens.texts(main).contains("春节期间提现安排"));
        main.findViewById(R.id.vgNotice).performClick();
        Activity notice = Screens.next(main);
        assertTrue(notice instanceof SystemNoticeActivity);
        assertTrue(Screens.texts(notice).contains("春节期间提现将于节后第一个工作日到账。"));
    }

    /**
     * cancelAll first, so that notification 100 can only have been raised by this payload. The
     * payload is passed as UTF-8 bytes, and the looper is idled so the notification is posted
     * before the lookup. The result is the intent saved in the notification's content
     * PendingIntent.
     */
    private Intent pushed(String payload) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        PushManager.getInstance().deliver(app, payload.getBytes("UTF-8"));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(nm).getNotification(100);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void activityPushOpensTheActivityNotices() throws Exception {
        // The main screen is opened before the push arrives.
        accountTab();
        Intent open = pushed("{\"type\":\"2008\",\"msg\":{\"title\":\"双十一加息\",\"content\":\"投资即享加息1%\",\"createTime\":1}}");
        final Activity screen = Screens.start(open);
        assertTrue(screen instanceof NoticeActivityActivity);
        Backend.until(() -> Screens.texts(screen).contains("双十一加息"));
        // The screen lists the server's notices as well as the pushed one.
        assertTrue(Screens.texts(screen).contains("新手福利"));
        // a notice with a page opens it
        clickRow(screen, 0);
        assertEquals(NoticeActivityDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponPushOpensTheCouponNotices() throws Exception {
        accountTab();
        final Activity screen = Screens.start(pushed("{\"type\":\"2007\",\"msg\":{\"title\":\"获得加息券\",\"content\":\"一张1%加息券\",\"createTime\":1}}"));
        assertTrue(screen instanceof NoticeCouponActivity);
        Backend.until(() -> Screens.texts(screen).contains("一张1%加息券已放入账户"));
    }

    @Test
    public void systemPushCountsAndOtherTypesRaiseNothing() throws Exception {
        accountTab();
        AlaApplication.getInstance().setMsgCountNf(0);
        // This type raises no notification but adds one to the count, from 0 to 1.
        assertNull(pushed("{\"type\":\"2005\"}"));
        assertEquals(1, AlaApplication.getInstance().getMsgCountNf());
        // An unknown type and a payload that is not JSON both raise no notification.
        assertNull(pushed("{\"type\":\"9999\",\"msg\":{\"title\":\"x\",\"content\":\"y\",\"createTime\":1}}"));
        assertNull(pushed("not json"));
    }
}
