/*
 * Robolectric tests for the shop on the market tab: ordering a good with a delivery address, a
 * slow order, the help-a-friend path and the refusals. setUp logs a user in on a fresh stub
 * server, sets status "3" on both the server record and the application, and sets the pay password
 * that the tests type. The static helpers chain together: marketTab opens the tab and clears
 * earlier screen starts, openGood taps a grid cell and returns the detail screen, tap and click
 * find a view by its exact text, and payPassword fills the password dialog that dialog locates.
 * The tests check the server user's onion count after each step, waiting with Backend.until
 * because the calls are asynchronous.
 */
package com.android.jalnoren.coupon;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.GoodConfirmActivity;
import com.android.jalnoren.GoodDetailActivity;
import com.android.jalnoren.GoodExchangeHistoryActivity;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.jalnoren.mychat.db.OwnerDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop on the market tab: goods, a good's detail, an order with its address, the history. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Both fields are reassigned in setUp for every test.
     */
    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.status = "3";
        user.payPassword = "123456";
        // The application's status is set as well as the server record's, so both agree on "3".
        AlaApplication.getInstance().setUserStatus("3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main screen and taps the market tab. */
    static Activity marketTab() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        final Activity main = Screens.start(i);
        main.findViewById(R.id.tab_market).performClick();
        // The first good's name appearing means the goods list has loaded from the server.
        Backend.until(() -> Screens.texts(main).contains("洋葱抱枕"));
        // Each call removes one started activity from the queue, so the loop drains everything the
        // home tab started and Screens.next(main) later sees only the detail screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the home tab's ad screens, started before the tap
        }
        return main;
    }

    /** Taps the grid's good at the position and starts its detail screen. */
    static Activity openGood(Activity main, int position) throws Exception {
        GridView gv = (GridView) main.findViewById(R.id.gv);
        // Builds a fresh item view from the adapter and passes the position as the row id too,
        // which triggers the grid's item-click listener.
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof GoodDetailActivity);
        return detail;
    }

    /** Clicks the view showing exactly this text. */
    static void tap(Activity a, String text) {
        // The search starts from the decor view, so views anywhere in the window are found.
        click(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search: a TextView, or a subclass such as Button, whose text matches exactly is
     * clicked. If its performClick returns false, the search continues with the later siblings.
     */
    static boolean click(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types the pay password into the dialog the screen shows and confirms it. */
    static void payPassword(Activity a, String password) throws Exception {
        final FragmentActivity fa = (FragmentActivity) a;
        // Waits until the password dialog fragment exists and has created its view.
        Backend.until(() -> dialog(fa) != null);
        View v = dialog(fa).getView();
        ((EditText) v.findViewById(R.id.edtPassword)).setText(password);
        v.findViewById(R.id.btnOk).performClick();
    }

    /** The texts of the common dialog the screen shows. */
    static List<String> dialogText(Activity a) {
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // Runs pending transactions so that a dialog committed just before is already findable by
        // its tag.
        fm.executePendingTransactions();
        android.support.v4.app.Fragment f = fm.findFragmentByTag(com.android.jalnoren.dialog.FmDlgCommon.class.getName());
        // With no dialog shown, the result is an empty list, so a contains check fails instead of
        // throwing.
        return f == null ? new java.util.ArrayList<String>() : Screens.texts(f.getView());
    }

    static DialogFragment dialog(FragmentActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        List<android.support.v4.app.Fragment> fs = a.getSupportFragmentManager().getFragments();
        // The support FragmentManager can return null here when no fragment has been added.
        if (fs == null) return null;
        for (android.support.v4.app.Fragment f : fs) {
            // Only a password dialog whose view already exists is returned; without the view there
            // is nothing to type into.
            if (f instanceof com.android.jalnoren.dialog.FmDlgPassword && f.getView() != null) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void goodsOrderWithAddressLowersPointsAndShowsInHistory() throws Exception {
        user.onion = 800;
        Activity main = marketTab();
        // The first good costs 500, shown as "500个洋葱".
        assertTrue(Screens.texts(main).contains("500个洋葱"));

        final Activity detail = openGood(main, 0);
        assertTrue(Screens.texts(detail).containsAll(java.util.Arrays.asList("洋葱抱枕", "59", "¥5")));
        // Waits until the app's local onion count matches the server's 800 before tapping.
        Backend.until(() -> "800".equals(OwnerDao.getInstance().getOnionCount()));
        tap(detail, "立即兑换");
        final Activity confirm = Screens.next(detail);
        assertTrue(confirm instanceof GoodConfirmActivity);
        // Waits until the loading dialog is dismissed before the confirm screen's texts are read.
        Backend.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(confirm).containsAll(java.util.Arrays.asList("洋葱抱枕", "500", "800")));
        ((EditText) confirm.findViewById(R.id.et_name)).setText("张三");
        ((EditText) confirm.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) confirm.findViewById(R.id.et_local_detail)).setText("北京市海淀区1号");
        tap(confirm, "确认兑换");
        payPassword(confirm, "123456");
        // 800 - 500 = 300 once the order goes through.
        Backend.until(() -> user.onion == 300);
        Backend.until(() -> Screens.texts(confirm).contains("北京市海淀区1号"));

        Activity history = Screens.start(new Intent(main, GoodExchangeHistoryActivity.class));
        final ListView list = (ListView) history.findViewById(R.id.listview);
        // A single order leaves exactly one history row.
        Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        List<String> row = Screens.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.contains("洋葱抱枕") && row.contains("500") && row.contains("下单成功"));
    }

    @Test
    public void aSlowOrderKeepsItsProgressShownUntilTheServerAnswers() throws Exception {
        user.onion = 800;
        // The original handler is kept so the blocking wrapper can still hand the request on to
        // it.
        final StubServer.Method buy = server.handler("ala.onion.shop.user.buy");
        final java.util.concurrent.Semaphore answer = new java.util.concurrent.Semaphore(0);
        final java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        // The semaphore starts with zero permits, so the request blocks until release; asked is
        // set first so the test knows the request has arrived.
        server.on("ala.onion.shop.user.buy", req -> {
            asked.set(true);
            answer.acquireUninterruptibly();
            return buy.call(req);
        });
        final Activity detail = openGood(marketTab(), 0);
        Backend.until(() -> "800".equals(OwnerDao.getInstance().getOnionCount()));
        tap(detail, "立即兑换");
        final Activity confirm = Screens.next(detail);
        Backend.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) confirm.findViewById(R.id.et_name)).setText("张三");
        ((EditText) confirm.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) confirm.findViewById(R.id.et_local_detail)).setText("北京市海淀区1号");
        tap(confirm, "确认兑换");
        payPassword(confirm, "123456");
        Backend.until(asked::get);
        // Runs the pending main-thread work; the progress dialog must still be showing while the
        // server has not yet answered.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Releases the request, which lets the original handler deduct 500 from 800.
        answer.release();
        Backend.until(() -> user.onion == 300);
    }

    @Test
    public void helpPickerListsThePartnersLoadedAtLogin() throws Exception {
        user.onion = 600;
        // the friend list as the login leaves it in the app
        Backend.first(com.zenbeno.model.ImModel.getInstance().getContactList(null, true));
        // The good at position 1 cannot be bought with 600 onions here, so the tap opens the help
        // dialog.
        final Activity card = openGood(marketTab(), 1);
        Backend.until(() -> "600".equals(OwnerDao.getInstance().getOnionCount()));
        tap(card, "立即兑换");
        ((FragmentActivity) card).getSupportFragmentManager().executePendingTransactions();
        // "求助好友" is inside the common dialog, so the search starts from that fragment's view.
        click(((FragmentActivity) card).getSupportFragmentManager().findFragmentByTag(com.android.jalnoren.dialog.FmDlgCommon.class.getName()).getView(), "求助好友");
        Activity picker = Screens.next(card);
        assertTrue(picker instanceof com.jalnoren.txchat.activity.TxGroupPickContactsActivity);
        ListView list = (ListView) picker.findViewById(R.id.list);
        // The stub serves two partners; the first row must show one of their names.
        assertEquals(2, list.getAdapter().getCount());
        String row = Screens.texts(list.getAdapter().getView(0, null, list)).toString();
        assertTrue(row, row.matches(".*(小葱|大蒜).*"));
    }

    @Test
    public void notEnoughPointsNoAddressAndWrongPayPasswordAreRefused() throws Exception {
        user.onion = 600;
        Activity main = marketTab();
        final Activity card = openGood(main, 1);
        Backend.until(() -> "600".equals(OwnerDao.getInstance().getOnionCount()));
        tap(card, "立即兑换");
        // No screen is started; the common dialog offering help from friends appears instead.
        assertNull(shadowOf(card).peekNextStartedActivity());
        assertTrue(dialogText(card).contains("求助好友"));

        // The same main screen is reused; the first good costs 500, which 600 covers.
        final Activity detail = openGood(main, 0);
        Backend.until(() -> "600".equals(OwnerDao.getInstance().getOnionCount()));
        tap(detail, "立即兑换");
        final Activity confirm = Screens.next(detail);
        Backend.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        tap(confirm, "确认兑换");
        // The receiver's name is checked before the address, so each missing field gives its own
        // toast in turn.
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.et_name)).setText("张三");
        ((EditText) confirm.findViewById(R.id.et_phone)).setText("13800000001");
        tap(confirm, "确认兑换");
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.et_local_detail)).setText("北京市海淀区1号");
        tap(confirm, "确认兑换");
        // With a wrong password, no onions are taken, so the count stays at 600.
        payPassword(confirm, "654321");
        Backend.until(() -> ShadowToast.showedToast("支付密码错误"));
        assertEquals(600, user.onion);
        // The same screen accepts a retry: 600 - 500 = 100.
        tap(confirm, "确认兑换");
        payPassword(confirm, "123456");
        Backend.until(() -> user.onion == 100);
    }
}
