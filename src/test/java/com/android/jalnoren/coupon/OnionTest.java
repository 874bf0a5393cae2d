/*
 * Tests onion points under Robolectric against a stub server: the balance shown on the account
 * tab, the exchange of points for cash, and the detail list. setUp gives the logged-in server-side
 * user status "3", a name, pay password 123456 and 2500 onions, and sets the same status "3" in
 * AlaApplication so the app and server agree. After each step the tests check the server-side
 * user's onion and balance fields, so a change is proven on the server and not only on screen.
 * accountTab is shared with TicketTest.
 */
package com.android.jalnoren.coupon;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.MyOnionActivity;
import com.android.jalnoren.OnionDetailActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.WithDrawOnionActivity;
import com.google.gson.JsonParser;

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
import static org.robolectric.Shadows.shadowOf;

/** My onion points from the account tab: the points, their detail and the exchange to cash. */
@RunWith(RobolectricTestRunner.class)
public class OnionTest {

    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.status = "3";
        user.name = "张三";
        user.payPassword = "123456";
        // At 100 onions to the yuan, 2500 onions show as "2,500" and about 25.00 yuan.
        user.onion = 2500;
        AlaApplication.getInstance().setUserStatus("3");
        // as the app's login does: the shared repositories and cached owner data of the test before go
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen's account tab, tapped; the started ad screens are dropped. */
    static Activity accountTab() throws Exception {
        final Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tab_account).performClick();
        // The onion block exists only after the account tab has been shown, so the wait checks
        // both that it is found and that it is visible.
        Backend.until(() -> main.findViewById(R.id.vgOnion) != null && main.findViewById(R.id.vgOnion).isShown());
        // The loop body is empty because getNextStartedActivity removes each intent as it reads
        // it; once the queue is drained, the next Screens.next sees only screens the test itself
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the home tab's ad screens
        }
        return main;
    }

    @Test
    public void exchangeOfPointsRaisesTheBalance() throws Exception {
        final Activity main = accountTab();
        Backend.until(() -> Screens.texts(main).contains("2,500"));
        main.findViewById(R.id.vgOnion).performClick();
        final Activity mine = Screens.next(main);
        assertTrue(mine instanceof MyOnionActivity);
        // 2500 / 100 = 25.00 yuan.
        Backend.until(() -> Screens.texts(mine).contains("约合25.00元"));

        mine.findViewById(R.id.btn_exchange).performClick();
        final Activity exchange = Screens.next(mine);
        assertTrue(exchange instanceof WithDrawOnionActivity);
        Backend.until(() -> Screens.texts(exchange).contains("当前共有2,500个"));
        ((EditText) exchange.findViewById(R.id.edtOnion)).setText("1000");
        exchange.findViewById(R.id.btnOk).performClick();
        // The exchange goes through only after the pay password, which ShopTest.payPassword enters
        // after the confirm tap.
        ShopTest.payPassword(exchange, "123456");
        Backend.until(exchange::isFinishing);
        assertEquals(1500, user.onion);
        // Worked number: 1000 onions were exchanged, so 2500 - 1000 = 1500 onions remain and 1000
        // / 100 = 10.0 yuan is added to the balance.
        assertEquals(10.0, user.balance, 0.001);

        Activity detail = Screens.start(new Intent(mine, OnionDetailActivity.class));
        final ListView list = (ListView) detail.findViewById(R.id.list_onion_detail);
        Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row view is built from the adapter with a null convertView, so this works whether or
        // not row 0 is laid out.
        List<String> row = Screens.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.contains("洋葱兑换现金") && row.contains("-1000"));
    }

    @Test
    public void aRecordWithASmallNumberShowsItsRow() throws Exception {
        // a server that numbers the records from 1
        server.on("ala.onion.query.user.list", req -> JsonParser.parseString("[{\"rid\":7,\"time\":"
                + System.currentTimeMillis() + ",\"type\":2,\"amount\":300,\"isadd\":1,\"desc\":\"邀请好友奖励\"}]"));
        // The handler is set up before the screen starts, so the screen's first load already gets
        // the single record with rid 7.
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), OnionDetailActivity.class));
        final ListView list = (ListView) detail.findViewById(R.id.list_onion_detail);
        Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> row = Screens.texts(list.getAdapter().getView(0, null, list));
        // amount 300 with isadd 1 is shown with a plus sign as "+300".
        assertTrue(row.toString(), row.contains("邀请好友奖励") && row.contains("+300"));
    }

    @Test
    public void exchangeRefusesNoPointsAWrongPayPasswordAndKeepsToWhatIsHeld() throws Exception {
        final Activity exchange = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WithDrawOnionActivity.class));
        Backend.until(() -> Screens.texts(exchange).contains("当前共有2,500个"));
        EditText edt = (EditText) exchange.findViewById(R.id.edtOnion);
        edt.setText("0");
        exchange.findViewById(R.id.btnOk).performClick();
        // Zero is refused on the screen with a toast.
        assertEquals("请输入有效的洋葱个数", ShadowToast.getTextOfLatestToast());
        edt.setText("9000");
        // The field limits itself to the 2500 onions held, so typing 9000 leaves "2500" in it.
        assertEquals("2500", edt.getText().toString());
        exchange.findViewById(R.id.btnOk).performClick();
        ShopTest.payPassword(exchange, "000000");
        Backend.until(() -> ShadowToast.showedToast("支付密码错误"));
        assertEquals(2500, user.onion);
        // After a wrong pay password the onions are unchanged and the screen stays open for
        // another try.
        assertFalse(exchange.isFinishing());
    }
}
