/*
 * Drives the coupon screens under Robolectric against a stub server, checking both what the
 * screens show and the coupon records the server returns through ServerProxy. setUp starts a fresh
 * server, logs a user in, and puts a coupon-package message in front of that user's seeded
 * notices. packageFromNotice, dialog and rows are static screen helpers, and coupons reads the
 * server's list directly. TicketTest.rows and TicketTest.row are reused for screens whose list has
 * the id lv. A test that needs a different seed stops the server and calls setUp again partway
 * through, so any seed change has to come after that restart.
 */
package com.android.jalnoren.coupon;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.CouponActivity;
import com.android.jalnoren.CouponListActivity;
import com.android.jalnoren.CouponPackageActivity;
import com.android.jalnoren.NoticeMsgActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.server.ServerProxy;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** Coupons (onion profit-increase tickets): a coupon package from the notices, the coupon list, using one. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        // A new stub server for every test, and tearDown stops it; loggedIn returns the
        // server-side user record for that mobile.
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        // a coupon package message on top of the user's messages
        JsonObject notices = server.state.seed.getAsJsonObject("notices");
        // This local user is a JsonArray and hides the field inside setUp. The package message is
        // added first and the seeded user notices after it, so the package becomes row 0 of the
        // message centre, the row packageFromNotice clicks.
        JsonArray user = new JsonArray();
        // Its attr 501 is the same number packageAddsTheChosenCouponOnce passes to
        // ServerProxy.getCoupon to try the package a second time.
        user.add(JsonParser.parseString("{\"id\":\"3009\",\"type\":\"601\",\"title\":\"收益提升券礼包\","
                + "\"content\":\"送您一个礼包\",\"attr\":\"501\",\"url\":\"\",\"image\":\"\",\"createTime\":1700000400000,\"system\":1}"));
        user.addAll(notices.getAsJsonArray("user"));
        notices.add("user", user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The coupon package screen, opened from its message in the message centre. */
    static Activity packageFromNotice() throws Exception {
        // Starts a new message centre on every call, so a test that calls this twice opens two
        // separate centres.
        Activity centre = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NoticeMsgActivity.class));
        final ListView lv = (ListView) centre.findViewById(R.id.listview);
        // Without an adapter and at least one laid-out child, getChildAt(0) below would return
        // null.
        Backend.until(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // peekNextStartedActivity leaves the intent queued, so Screens.next can still take it on
        // the next line.
        Backend.until(() -> org.robolectric.Shadows.shadowOf(centre).peekNextStartedActivity() != null);
        Activity pkg = Screens.next(centre);
        assertTrue(pkg instanceof CouponPackageActivity);
        return pkg;
    }

    /** The common dialog the screen shows, or null. */
    static View dialog(Activity a) {
        android.support.v4.app.FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // Runs any pending fragment transaction first, so a dialog whose show() was just committed
        // can already be found by its tag.
        fm.executePendingTransactions();
        android.support.v4.app.Fragment f = fm.findFragmentByTag(com.android.jalnoren.dialog.FmDlgCommon.class.getName());
        // Returns null until the FmDlgCommon fragment exists, so callers poll with dialog(x) !=
        // null.
        return f == null ? null : f.getView();
    }

    /**
     * Counts laid-out child views of R.id.listview, unlike TicketTest.rows, which counts adapter
     * items of R.id.lv; a row must be laid out before performItemClick can use getChildAt.
     */
    static ListView rows(final Activity a, int count) throws Exception {
        final ListView lv = (ListView) a.findViewById(R.id.listview);
        Backend.until(() -> lv.isShown() && lv.getAdapter() != null && lv.getChildCount() >= count);
        return lv;
    }

    JsonArray coupons() throws Exception {
        // Reads the coupon list straight from the server, bypassing the screens; the tests pick
        // coupons from the data array by position.
        return JsonParser.parseString(ServerProxy.queryCouponList()).getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void packageAddsTheChosenCouponOnce() throws Exception {
        // An empty coupon seed means the user holds no unused coupon; with the default seed the
        // server asks the user to use that coupon first, as the next test shows.
        server.state.seed.add("coupons", new JsonArray());
        Activity pkg = packageFromNotice();
        ListView lv = rows(pkg, 2);
        assertTrue(Screens.texts(pkg).toString(), Screens.texts(pkg).get(0).startsWith("领取截止日期："));
        assertEquals(Arrays.asList("+3600洋葱", "10000", "3600", "60"), TicketTest.row(lv, 1));
        pkg.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nothing selected only shows a toast.
        assertEquals("请选择一张券", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        pkg.findViewById(R.id.btn_confirm).performClick();
        // The screen finishes once the server accepts the claim, so the coupon list can be read
        // safely after this.
        Backend.until(pkg::isFinishing);
        JsonArray mine = coupons();
        assertEquals(1, mine.size());
        assertEquals(10000, mine.get(0).getAsJsonObject().get("targetInvest").getAsInt());
        // Status 0 is the state the list shows as unused.
        assertEquals(0, mine.get(0).getAsJsonObject().get("status").getAsInt());

        Activity again = packageFromNotice();
        // Reopening the same message shows the package as already claimed, and the confirm button
        // is disabled.
        assertEquals("已领取", ((android.widget.TextView) again.findViewById(R.id.btn_confirm)).getText().toString());
        assertFalse(again.findViewById(R.id.btn_confirm).isEnabled());
        // the server refuses a second use all the same
        assertEquals("礼包已领取", ServerProxy.getCoupon(501, 1000).get("message"));
    }

    @Test
    public void couponListFromThePackageAndUsingACouponPutsItInUse() throws Exception {
        // Default seed: the user already holds an unused coupon at index 0 and an expired one at
        // index 1.
        Activity pkg = packageFromNotice();
        ListView plv = rows(pkg, 2);
        plv.performItemClick(plv.getChildAt(0), 0, 0);
        pkg.findViewById(R.id.btn_confirm).performClick();
        // an unused coupon is held: the server asks to use it first
        Backend.until(() -> dialog(pkg) != null);
        assertTrue(Screens.texts(dialog(pkg)).contains("您还有未使用的收益提升券，请先使用"));
        // OK on the "use it first" dialog leads to the coupon list.
        dialog(pkg).findViewById(R.id.btnOk).performClick();
        Activity list = Screens.next(pkg);
        assertTrue(list instanceof CouponListActivity);
        ListView lv = TicketTest.rows(list, 2);
        List<String> first = TicketTest.row(lv, 0);
        // Worked number: 300 onions paid as 3 yuan over 30 days means 100 onions to the yuan, the
        // same rate OnionTest sees with 2500 onions shown as 25.00 yuan.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("未使用", "+300洋葱", "投资满1,000.00元，奖励3元，分30天发放")));
        assertTrue(TicketTest.row(lv, 1).contains("已失效"));

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        final Activity coupon = Screens.next(list);
        assertTrue(coupon instanceof CouponActivity);
        assertTrue(Screens.texts(coupon).containsAll(Arrays.asList("点击使用", "新手专享收益提升券")));
        // btnOk is the use button.
        coupon.findViewById(R.id.btnOk).performClick();
        Backend.until(() -> dialog(coupon) != null);
        assertTrue(Screens.texts(dialog(coupon)).contains("收益提升券已成功使用，在未来30天内，你将会收到300个洋葱奖励，按天发放。"));
        dialog(coupon).findViewById(R.id.btnOk).performClick();
        assertTrue(coupon.isFinishing());
        // Closing the success dialog finishes the coupon screen and the list under it.
        assertTrue(list.isFinishing());
        // Status 1 is "in use".
        assertEquals(1, coupons().get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void noCouponsAnExpiredOneAndStartingASecondStopsTheFirst() throws Exception {
        server.state.seed.add("coupons", new JsonArray());
        final Activity empty = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class));
        // The empty text appears only once the empty list has loaded.
        Backend.until(() -> Screens.texts(empty).contains("暂无收益提升券"));
        server.stop();
        // The first server is stopped and setUp runs again, so the rest of the test has a new
        // server with the default seed and a new logged-in user.
        setUp();

        // the seeded expired coupon shows no button, and the server refuses it
        JsonArray mine = coupons();
        // Index 1 of the default seed is the expired coupon, the same one shown as expired in the
        // list in the previous test.
        String expired = mine.get(1).getAsJsonObject().get("id").getAsString();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
        // CouponActivity takes its coupon from a CouponBean extra; Gson builds that bean from the
        // server's JSON, so the screen gets the fields the server sent.
        open.putExtra("CouponBean", new com.google.gson.Gson().fromJson(mine.get(1), com.zenbeno.model.bean.CouponBean.class));
        Activity gone = Screens.start(open);
        assertTrue(Screens.texts(gone).contains("已失效"));
        assertFalse(gone.findViewById(R.id.btnOk).isShown());
        // startCouponStr returns the raw reply text, which is why the check is a contains.
        assertTrue(ServerProxy.startCouponStr(expired).contains("该收益提升券已失效"));

        // with one coupon in use, using another asks first and then stops the first
        server.stop();
        setUp();
        // The seed is replaced after the restart: two fresh coupons, one for 1000 with a 300 award
        // and one for 2000 with a 600 award, both paid over 30 days.
        server.state.seed.add("coupons", JsonParser.parseString("[{\"targetInvest\":1000,\"targetAward\":300,\"awardDays\":30,\"limitDays\":7},"
                + "{\"targetInvest\":2000,\"targetAward\":600,\"awardDays\":30,\"limitDays\":7}]"));
        mine = coupons();
        // The first coupon is put in use directly through the server, and code "0" marks success,
        // so only the second coupon goes through the screen.
        assertTrue(ServerProxy.startCouponStr(mine.get(0).getAsJsonObject().get("id").getAsString()).contains("\"code\":\"0\""));
        // The same intent is reused; putExtra replaces the earlier bean with the second coupon.
        open.putExtra("CouponBean", new com.google.gson.Gson().fromJson(mine.get(1), com.zenbeno.model.bean.CouponBean.class));
        final Activity second = Screens.start(open);
        second.findViewById(R.id.btnOk).performClick();
        Backend.until(() -> dialog(second) != null);
        assertTrue(Screens.texts(dialog(second)).contains("启用新的收益提升券后，正在使用的券将停止发放奖励，确定使用吗？"));
        dialog(second).findViewById(R.id.btnOk).performClick();
        // The use request is asynchronous, so the test waits for the server's status rather than
        // for the dialog to close.
        Backend.until(() -> coupons().get(1).getAsJsonObject().get("status").getAsInt() == 1);
        mine = coupons();
        // The coupon that was stopped moves to status 3, and the new one is in use.
        assertEquals(3, mine.get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(1, mine.get(1).getAsJsonObject().get("status").getAsInt());
    }
}
