/*
 * Robolectric tests that walk the investment-account screens against a stub server, started and
 * stopped around each test. setUp logs a user in, gives them a balance and pay password, and
 * invests 3,000.00 in fixed product 102, so every test begins with that investment. The account,
 * row and single helpers open a list row's screen and wait for its text, while investList and
 * endTypes read the server's reply directly. Tests move the server's clock with daysPass, change
 * its seed data, then reopen screens and poll with Backend.until until the expected text or state
 * appears.
 */
package com.android.jalnoren.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.Change2FixedActivity;
import com.android.jalnoren.Change2FixedExplainActivity;
import com.android.jalnoren.FixedInvestAccountActivity;
import com.android.jalnoren.FixedOverRecordActivity;
import com.android.jalnoren.Huoqi2DingqiRecordActivity;
import com.android.jalnoren.InvestingDetailActivity;
import com.android.jalnoren.MyInvestActivity;
import com.android.jalnoren.PocketInvestAccountActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RedeemActivity;
import com.android.jalnoren.RedeemExplainActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SingleInvestDetailActivity;
import com.android.jalnoren.server.ServerProxy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** My investments: a fixed account, one investment's detail and parts, its end type, over records; the pocket's records and explains. */
@RunWith(RobolectricTestRunner.class)
public class MyInvestTest {

    /**
     * Started in setUp and stopped in tearDown; tests also change its state and seed and advance
     * its days.
     */
    private StubServer server;
    /**
     * The logged-in user's server-side record: setUp fills it in, and tests read its figures or
     * change them directly.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.name = "张三";
        user.balance = 50000;
        user.payPassword = "123456";
        user.signed = true;
        // Every test depends on this 3,000.00 investment: the account screens are found and
        // checked by that amount, and a reply without code 0 stops the test here.
        assertTrue(ServerProxy.invest("3000", "123456", "dingqi", "102", null, true).contains("\"code\":\"0\""));
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp can start its own.
        server.stop();
    }

    /** My investments as the account tab opens it, then the account of that product (its row in the list). */
    private Activity account(String product, String shows) throws Exception {
        final Activity mine = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyInvestActivity.class));
        Backend.until(() -> Ui.shows(mine, "我的投资总额"));
        // The product's row is found by its text, not its position, and its content area is
        // clicked; Screens.next then takes the activity that the click started.
        row((ListView) mine.findViewById(R.id.lv_accounts), product).findViewById(R.id.layout_content).performClick();
        final Activity account = Screens.next(mine);
        // The caller only gets the account once the given text is on screen, so its data has
        // loaded.
        Backend.until(() -> Ui.shows(account, shows));
        return account;
    }

    @Test
    public void fixedAccountOpensTheInvestmentsDetailAndItsParts() throws Exception {
        // 3,000.00 is the investment made in setUp, the only one this product holds in this test.
        Activity fixed = account("稳盈90天", "3,000.00 元");
        assertTrue(fixed instanceof FixedInvestAccountActivity);
        assertTrue(Ui.shows(fixed, "稳盈90天总额（元）"));
        assertTrue(Ui.shows(fixed, "投资中"));
        ((ListView) fixed.findViewById(R.id.lv_invest_records)).getChildAt(1).findViewById(R.id.layout_content).performClick();
        // The clicked child at index 1 is expected to be the set-up investment, since its detail
        // must show 3,000.00.
        final Activity single = Screens.next(fixed);
        assertTrue(single instanceof SingleInvestDetailActivity);
        Backend.until(() -> Ui.shows(single, "3,000.00"));
        String texts = Screens.texts(single).toString();
        // The screen's texts are the failure message, so a failed check shows what was actually on
        // screen.
        assertTrue(texts, texts.contains("7.50%") && texts.contains("到期回款"));
        single.findViewById(R.id.layout_invest).performClick();
        final Activity parts = Screens.next(single);
        assertTrue(parts instanceof InvestingDetailActivity);
        Backend.until(() -> Ui.shows(parts, "3,000.00元"));
    }

    /** The list's row that shows the text, as its adapter makes it (scrolled to, where the screen is short). */
    private static android.view.View row(ListView lv, String text) throws Exception {
        // The search only starts once the adapter holds more than one item, so the data has
        // arrived.
        Backend.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row, so rows that
            // are scrolled off screen are found too.
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            // The first row whose texts contain the given text wins, even when that text is only
            // part of a longer one.
            if (Screens.texts(row).toString().contains(text)) {
                return row;
            }
        }
        // Fails the test and names the missing text.
        throw new AssertionError("no row shows " + text);
    }

    /** The detail screen of the fixed account's investment in that row. */
    private Activity single(Activity fixed, int row, String shows) throws Exception {
        ((ListView) fixed.findViewById(R.id.lv_invest_records)).getChildAt(row).findViewById(R.id.layout_content).performClick();
        final Activity single = Screens.next(fixed);
        // Returns only once the detail shows the expected text.
        Backend.until(() -> Ui.shows(single, shows));
        return single;
    }

    @Test
    public void aQueueShowsOnItsInvestmentNotOnThePocketAndComesInWhenAnInvestmentEnds() throws Exception {
        // the 3,000.00 of the set-up is 80 days into the product's 90; 8,000.00 of room is left in it
        server.daysPass(user, 80);
        // With 8,000 of room, 12,000 invested below leaves 12,000 − 8,000 = 4,000 queued on that
        // investment.
        server.state.seed.getAsJsonArray("products").get(2).getAsJsonObject().addProperty("amount", 8000);
        // The test tells the two investments apart by status: 1 for the pocket's 1,000 and 0 for
        // the 12,000 that goes over the product's room.
        assertTrue(ServerProxy.invest("1000", "123456", "huoqi", "1", null, true).contains("\"status\":\"1\""));
        assertTrue(ServerProxy.invest("12000", "123456", "dingqi", "102", null, true).contains("\"status\":\"0\""));
        Activity pocket = account("洋葱钱包", "洋葱钱包总额（元）");
        // The fixed product's queue must not show up on the pocket, so the pocket's queue stays at
        // 0.00.
        Backend.until(() -> "0.00".equals(((TextView) pocket.findViewById(R.id.tv_queue_amount)).getText().toString()));
        assertTrue(Ui.shows(pocket, "1,000.00"));
        Activity fixed = account("稳盈90天", "12,000.00 元");
        assertFalse(Ui.shows(fixed, "排队中"));
        assertTrue(Ui.shows(single(fixed, 1, "12,000.00"), "其中排队资金：4,000.00元"));

        // the 3,000.00 ends: its room lets 3,000.00 of the oldest queue in, and goes into the product again, queueing
        server.daysPass(user, 10);
        // Reopened so the list reflects the server's state after those days.
        Activity again = account("稳盈90天", "12,000.00 元");
        Backend.until(() -> Ui.shows(again, "排队中"));
        assertTrue(Ui.shows(single(again, 1, "排队中"), "3,000.00"));
        // Of the 4,000 queued, 3,000 came in through the freed room, leaving 4,000 − 3,000 = 1,000
        // queued.
        assertTrue(Ui.shows(single(again, 2, "12,000.00"), "其中排队资金：1,000.00元"));
    }

    @Test
    public void endTypeIsKeptAndOverRecordsShowTheirEmptyView() throws Exception {
        // This text is what a new investment shows before any end type is chosen.
        Activity fixed = account("稳盈90天", "锁定期到期之后：本金自动复投本产品");
        ListView records = (ListView) fixed.findViewById(R.id.lv_invest_records);
        // The triangle opens the row's end-type choices; the radio button then picks the pocket.
        records.getChildAt(1).findViewById(R.id.layout_triangle).performClick();
        ((RadioButton) records.getChildAt(1).findViewById(R.id.rb_2_pocket)).performClick();
        // Polls the server itself until the choice is stored as endtype 1 (to the pocket).
        Backend.until(() -> ServerProxy.queryUserFixedAccount("dingqi", "102", "0", "20").contains("\"endtype\":1"));
        // Restarting from the same intent shows that the new end type survives a reload.
        final Activity again = Screens.start(fixed.getIntent());
        Backend.until(() -> Ui.shows(again, "锁定期到期之后：本金转至洋葱钱包"));

        // The old account screen is still used; its right icon opens the over records, which are
        // empty because nothing has ended yet.
        fixed.findViewById(R.id.ivRight).performClick();
        final Activity over = Screens.next(fixed);
        assertTrue(over instanceof FixedOverRecordActivity);
        Backend.until(() -> Ui.shows(over, "暂无数据"));
    }

    /** The user's 稳盈90天 investments on the server, newest first. */
    private static JsonArray investList() {
        // A reply without data or investList makes this throw, which fails the test.
        return JsonParser.parseString(ServerProxy.queryUserFixedAccount("dingqi", "102", "0", "20"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("investList");
    }

    /** Their end types (1 to the pocket, 2 reinvest). */
    private static List<Integer> endTypes() {
        // The types follow the server's order, newest first.
        List<Integer> types = new ArrayList<Integer>();
        for (JsonElement e : investList()) {
            types.add(e.getAsJsonObject().get("endtype").getAsInt());
        }
        return types;
    }

    @Test
    public void aRowReusedForAnotherInvestmentLeavesTheEndTypesAsChosen() throws Exception {
        // A second investment, so the account now lists two.
        assertTrue(ServerProxy.invest("2000", "123456", "dingqi", "102", null, true).contains("\"code\":\"0\""));
        String newest = investList().get(0).getAsJsonObject().get("buyId").getAsString();
        // The newest is set to the pocket (1) through the server, not the screen.
        assertTrue(ServerProxy.setFixedOverTimeProcess(newest, "1").contains("\"code\":\"0\""));
        Activity fixed = account("稳盈90天", "2,000.00 元");
        ListView records = (ListView) fixed.findViewById(R.id.lv_invest_records);
        // the newest's row (to the pocket) is scrolled away and comes back for the older one (reinvest): nothing is sent
        android.view.View row = records.getAdapter().getView(2, records.getChildAt(1), records);
        assertTrue(Screens.texts(row).contains("锁定期到期之后：本金自动复投本产品"));
        // No busy dialog may show, because binding a reused row must not send an end-type change.
        android.app.Dialog busy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse("处理中 shows", busy != null && busy.isShowing());
        // the older one's own choice, made in that row, is the only change
        row.findViewById(R.id.layout_triangle).performClick();
        ((RadioButton) row.findViewById(R.id.rb_2_pocket)).performClick();
        // [1, 1]: the newest set on the server and the older one chosen in the reused row.
        Backend.until(() -> endTypes().equals(Arrays.asList(1, 1)));
    }

    @Test
    public void aSeedInvestmentPastItsDaysShowsInTheOverRecordsWithItsProfit() throws Exception {
        // A user whose seed data already holds an investment past its days.
        Backend.loggedIn(server, "13900000011");
        Activity fixed = account("稳盈90天", "5,000.00 元");
        fixed.findViewById(R.id.ivRight).performClick();
        final Activity over = Screens.next(fixed);
        assertTrue(over instanceof FixedOverRecordActivity);
        // 5,093.75 is 5,000 plus 93.75, which equals 5,000 × 7.50% × 90 / 360.
        Backend.until(() -> Ui.shows(over, "5,093.75元"));
        assertTrue(Ui.shows(over, "本金已自动复投本产品"));
    }

    @Test
    public void pocketShowsItsMovesToFixedAndTheExplains() throws Exception {
        assertTrue(ServerProxy.invest("20000", "123456", "huoqi", "1", null, true).contains("\"code\":\"0\""));
        // Moves 5,000 of the pocket's 20,000 into product 102, so the pocket shows 20,000 − 5,000
        // = 15,000.00.
        assertTrue(ServerProxy.huo2Ding("dingqi", 102, "5000", "123456").contains("\"code\":\"0\""));
        final Activity pocket = account("洋葱钱包", "15,000.00");
        assertTrue(pocket instanceof PocketInvestAccountActivity);
        pocket.findViewById(R.id.tv_change_records).performClick();
        final Activity moves = Screens.next(pocket);
        assertTrue(moves instanceof Huoqi2DingqiRecordActivity);
        Backend.until(() -> Ui.shows(moves, "5,000.00元") && Ui.shows(moves, "稳盈90天"));

        // The pocket screen stays usable after its child screens open, so the remaining screens
        // are started from it.
        pocket.findViewById(R.id.btn_redeem).performClick();
        Activity redeem = Screens.next(pocket);
        assertTrue(redeem instanceof RedeemActivity);
        redeem.findViewById(R.id.tvRight).performClick();
        final Activity explain = Screens.next(redeem);
        assertTrue(explain instanceof RedeemExplainActivity);
        Backend.until(() -> Ui.shows(explain, "单次赎回上限50,000元"));

        pocket.findViewById(R.id.btn_change_2_fixed).performClick();
        Activity change = Screens.next(pocket);
        assertTrue(change instanceof Change2FixedActivity);
        change.findViewById(R.id.tvRight).performClick();
        Activity changeExplain = Screens.next(change);
        assertTrue(changeExplain instanceof Change2FixedExplainActivity);
        // The heading is checked at once, without waiting for the server.
        assertTrue(Ui.shows(changeExplain, "活期转定期说明"));
    }
}
