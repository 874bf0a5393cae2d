/*
 * Drives the account tab under Robolectric against a stub server that is started fresh for each
 * test. Each test seeds a logged-in user's figures or records in the server's state and opens the
 * tab through Flow.accountTab. It then waits for texts with Flow.shows and asserts on
 * Screens.texts. The tests cover the totals and notice on the tab, the money detail list and its
 * empty view, the re-login dialog once the session is gone, and pull-to-refresh with a good answer
 * and then a failing one. The pull helper reads the tab's presenter and refresh layout by
 * reflection, so each drag starts only once the previous load has ended.
 */
package com.android.jalnoren.account;

import android.app.Activity;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.MoneyDetailActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account tab and the screens it opens on the assets and profits. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so users and records set in one test never reach the
        // next; tearDown stops it again.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountTabShowsBalancesAndNotice() throws Exception {
        State.User u = Backend.loggedIn(server, "13800000001");
        // The figures go on the server's user before the tab opens, because the tab reads them
        // when it loads; later changes show only after a refresh, as the last test relies on.
        u.balance = 1234.5;
        u.huoqi = 1000;
        final Activity main = Flow.accountTab();
        Flow.shows(main, "1,234.50");
        Flow.shows(main, "春节期间提现安排");
        List<String> texts = Screens.texts(main);
        // The total line adds balance and current investing, 1234.5 + 1000 = 2234.5, shown as
        // 2,234.50 together with its label and line breaks in one text.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("资产总额 >\n\n2,234.50元",
                "1,000.00", "春节期间提现安排")));
    }

    @Test
    public void moneyDetailListsTheRecordsPendingFirst() throws Exception {
        State.User u = Backend.loggedIn(server, "13800000001");
        server.state.record(u, "recharge", "充值", 1, 100, 1);
        server.state.record(u, "withdraw", "提现", 0, 50, -1);
        Activity main = Flow.accountTab();
        main.findViewById(R.id.vgRecord).performClick();
        Activity detail = Flow.open(main, MoneyDetailActivity.class);
        Flow.shows(detail, "+100.00");
        List<String> texts = Screens.texts(detail);
        // The withdrawal is recorded second but must head the list: subList(0, 3) pins its status
        // label, type and signed amount as the first row's texts.
        assertEquals(Arrays.asList("处理中", "提现", "-50.00"), texts.subList(0, 3));
        assertTrue(texts.containsAll(Arrays.asList("充值", "+100.00", "成功")));
    }

    @Test
    public void noRecordsShowTheEmptyViewAndLoggedOutAsksToLogIn() throws Exception {
        Backend.loggedIn(server, "13800000001");
        Activity main = Flow.accountTab();
        main.findViewById(R.id.vgRecord).performClick();
        Activity detail = Flow.open(main, MoneyDetailActivity.class);
        Flow.shows(detail, "暂无资金明细");
        // With the session id emptied and Backend.freshProcess called, switching to home and back
        // to account makes the tab load again, and that load must end in the common dialog whose
        // text is compared.
        AlaApplication.getInstance().setSessionId("");
        Backend.freshProcess();
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_account).performClick();
        assertTrue(Flow.dialogOk(main).equals("用户数据过期，请重新登录"));
    }

    @Test
    public void pullToRefreshShowsNewFiguresAndAFailedAnswerKeepsTheOld() throws Exception {
        State.User u = Backend.loggedIn(server, "13800000001");
        u.balance = 1234.5;
        Activity main = Flow.accountTab();
        Flow.shows(main, "1,234.50");
        u.balance = 2000;
        pull(main);
        Flow.shows(main, "2,000.00");
        // From here every simpledata query answers with a failure, so the raised balance of 3000
        // must never appear and the 2,000.00 from the good refresh must stay.
        server.on("ala.onion.query.user.simpledata", req -> {
            throw new StubServer.Fail("1", "系统繁忙");
        });
        u.balance = 3000;
        // Resetting the toasts makes the wait below see only a toast raised by this second pull.
        org.robolectric.shadows.ShadowToast.reset();
        pull(main);
        Backend.until(() -> org.robolectric.shadows.ShadowToast.showedToast("系统繁忙"));
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.contains("2,000.00") && !texts.toString().contains("3,000.00"));
    }

    /**
     * Waits until the tab's refresh has ended and its header has gone back up, as a user lets the
     * screen settle, then drags the tab's refresh layout down with a finger and lets go.
     */
    private static void pull(Activity main) throws Exception {
        // The tab fragment is looked up by its class-name tag; its presenter sits in the private
        // mPresent field of FmBasePresent, and the presenter's isLoading flag is private too,
        // hence the reflection.
        android.support.v4.app.Fragment tab = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(com.android.jalnoren.FmAccount.class.getName());
        java.lang.reflect.Field present = com.jalnoren.base.FmBasePresent.class.getDeclaredField("mPresent");
        present.setAccessible(true);
        Object presenter = present.get(tab);
        java.lang.reflect.Field loading = presenter.getClass().getDeclaredField("isLoading");
        loading.setAccessible(true);
        in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) tab.getView().findViewById(R.id.vgPtr);
        // All three must hold before the drag: no load running, no refresh shown, and the content
        // back at top 0.
        Backend.until(() -> !loading.getBoolean(presenter) && !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
        long t = android.os.SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves run from y 40 to 1000 in steps of 30, which is 33 events, each stamped y ms
        // after the down, before the finger is lifted at 1000.
        for (int y = 40; y <= 1000; y += 30) {
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
    }
}
