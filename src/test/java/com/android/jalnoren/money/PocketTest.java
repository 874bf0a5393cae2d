/*
 * Robolectric tests for the pocket (demand) account against a stub server: opening it, redeeming
 * from it, queueing beyond its room and moving money to fixed-term. setUp logs a user in with
 * 50,000 and a pay password, then puts 20,000 in the pocket, leaving a balance of 30,000. The
 * pocket helper opens my investments and the pocket screen by position. Tests drive the screens
 * and then check both the UI and the server's user record. For the redeem limits, the test puts
 * money straight into the user record and calls ServerProxy directly, so it can reach the limits
 * without going through the screens.
 */
package com.android.jalnoren.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.Change2FixedActivity;
import com.android.jalnoren.Change2FixedResultActivity;
import com.android.jalnoren.MyInvestActivity;
import com.android.jalnoren.PocketInvestAccountActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RedeemActivity;
import com.android.jalnoren.RedeemProcessActivity;
import com.android.jalnoren.RedeemRecordsActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.server.ServerProxy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbeno.model.bean.RedeemProcessBean;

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

/** My investments: the pocket (demand) account, redeeming from it and moving it to fixed-term. */
@RunWith(RobolectricTestRunner.class)
public class PocketTest {

    /**
     * Started in setUp and stopped in tearDown; tests change its seed and advance its days.
     */
    private StubServer server;
    /**
     * Server-side user record whose balance and huoqi the tests assert on.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.name = "张三";
        user.balance = 50000;
        user.payPassword = "123456";
        String r = ServerProxy.invest("20000", "123456", "huoqi", "1", null, true);
        // The reply is the failure message, so a refused set-up shows why.
        assertTrue(r, r.contains("\"code\":\"0\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** My investments, as the account tab opens it, and its pocket row's account screen. */
    private Activity pocket() throws Exception {
        final Activity mine = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyInvestActivity.class));
        Backend.until(() -> Ui.shows(mine, "洋葱钱包"));
        // The 20,000 is setUp's pocket investment.
        assertTrue(Ui.shows(mine, "20,000.00"));
        ListView lv = (ListView) mine.findViewById(R.id.lv_accounts);
        // Unlike MyInvestTest's row helper, the pocket row is taken by position: the child at
        // index 1.
        lv.getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity pocket = Screens.next(mine);
        assertTrue(pocket instanceof PocketInvestAccountActivity);
        Backend.until(() -> Ui.shows(pocket, "洋葱钱包总额（元）") && Ui.shows(pocket, "20,000.00"));
        return pocket;
    }

    @Test
    public void pocketAccountListsTheInvestment() throws Exception {
        Activity pocket = pocket();
        String texts = Screens.texts(pocket).toString();
        assertTrue(texts, texts.contains("最高收益还有30天将提升至5.80%"));
    }

    @Test
    public void moneyBeyondThePocketsRoomQueuesOnTheAccountTabsPocket() throws Exception {
        // With the pocket's room set to 1,000, the 3,000 invested next gets 1,000 accepted and
        // 2,000 queued.
        server.state.seed.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("amount", 1000);
        assertTrue(ServerProxy.invest("3000", "123456", "huoqi", "1", null, true).contains("\"status\":\"0\""));
        // Opened from the main screen's account tab, the path a user takes, rather than by
        // starting MyInvestActivity directly.
        final Activity main = Ui.start();
        main.findViewById(R.id.tab_account).performClick();
        Backend.until(() -> main.findViewById(R.id.vgCurrentInvest) != null && main.findViewById(R.id.vgCurrentInvest).isShown());
        main.findViewById(R.id.vgCurrentInvest).performClick();
        final Activity mine = com.android.jalnoren.account.Flow.open(main, MyInvestActivity.class);
        // 20,000 + 1,000 accepted = 21,000.00; the queued 2,000 is not counted here.
        Backend.until(() -> Ui.shows(mine, "21,000.00"));
        ((ListView) mine.findViewById(R.id.lv_accounts)).getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity pocket = Screens.next(mine);
        // 3,000 − 1,000 = 2,000.00 queued, and the pocket's total below is 20,000 + 3,000 =
        // 23,000.00.
        Backend.until(() -> "2,000.00".equals(((android.widget.TextView) pocket.findViewById(R.id.tv_queue_amount)).getText().toString()));
        assertTrue(Ui.shows(pocket, "23,000.00"));
    }

    @Test
    public void redeemWithinTheLimitsLowersThePocketShowsItsProcessAndReachesTheBalance() throws Exception {
        final Activity pocket = pocket();
        pocket.findViewById(R.id.btn_redeem).performClick();
        final Activity redeem = Screens.next(pocket);
        assertTrue(redeem instanceof RedeemActivity);
        assertTrue(Ui.shows(redeem, "可赎回总额：20,000.00元"));
        ((EditText) redeem.findViewById(R.id.edt_money)).setText("1000");
        redeem.findViewById(R.id.btn_redeem).performClick();
        Ui.payPassword(redeem, "123456");
        assertTrue(Ui.common(redeem).contains("赎回申请成功"));
        // 20,000 − 1,000 redeemed = 19,000 left in the pocket on the server.
        assertEquals(19000, user.huoqi, 0.001);

        // Reopened from the same intent so the pocket shows the server's state after the redeem.
        final Activity back = Screens.start(pocket.getIntent());
        Backend.until(() -> Ui.shows(back, "19,000.00") && Ui.shows(back, "1,000.00元正在赎回中，点击查看赎回记录"));
        back.findViewById(R.id.layout_bulletin_board).performClick();
        final Activity records = Screens.next(back);
        assertTrue(records instanceof RedeemRecordsActivity);
        Backend.until(() -> Ui.shows(records, "1000.00元"));

        // The processing record's id is taken from the server, because the process screen is
        // started directly with its data.
        JsonObject list = JsonParser.parseString(ServerProxy.queryRedeemRecordSummary("", 20)).getAsJsonObject();
        String rid = list.getAsJsonObject("data").getAsJsonArray("processing").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject progress = JsonParser.parseString(ServerProxy.getRedeemProcess(rid)).getAsJsonObject();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RedeemProcessActivity.class);
        // The process screen reads the process bean from its intent, so the server's data object
        // is converted with Gson first.
        i.putExtra("process", new Gson().fromJson(progress.get("data"), RedeemProcessBean.class));
        Activity process = Screens.start(i);
        assertTrue(Ui.shows(process, "赎回金额:    1,000.00"));
        assertTrue(Ui.shows(process, "赎回申请已提交"));

        // its days passed, the redeem is in the balance, listed as finished, and opens with the investment it came from
        server.daysPass(user, 7);
        final Activity done = Screens.start(records.getIntent());
        Backend.until(() -> Ui.shows(done, "历史记录"));
        // No record may still be listed as processing.
        assertFalse(Ui.shows(done, "处理中"));
        ExpandableListView elv = (ExpandableListView) done.findViewById(R.id.elv);
        // Position 1 of the expandable list is the finished redeem, clicked to open its detail.
        elv.performItemClick(elv.getChildAt(1), 1, elv.getItemIdAtPosition(1));
        Backend.until(() -> Ui.shows(done, "赎回至可用余额"));
        // 30,000 left after setUp + 1,000 redeemed = 31,000.
        assertEquals(31000, user.balance, 0.001);
    }

    @Test
    public void changeToFixedShowsItsResult() throws Exception {
        final Activity pocket = pocket();
        pocket.findViewById(R.id.btn_change_2_fixed).performClick();
        final Activity change = Screens.next(pocket);
        assertTrue(change instanceof Change2FixedActivity);
        Backend.until(() -> Ui.shows(change, "稳盈90天"));
        ((EditText) change.findViewById(R.id.edit_money)).setText("5000");
        change.findViewById(R.id.btn_invest).performClick();
        Ui.payPassword(change, "123456");
        // Waits until the result screen has been started before taking it.
        Backend.until(() -> org.robolectric.Shadows.shadowOf(change).peekNextStartedActivity() != null);
        Activity result = Screens.next(change);
        assertTrue(result instanceof Change2FixedResultActivity);
        String texts = Screens.texts(result).toString();
        assertTrue(texts, texts.contains("5,000"));
        // 20,000 − 5,000 moved = 15,000 left in the pocket.
        assertEquals(15000, user.huoqi, 0.001);
    }

    @Test
    public void changeToFixedWithNothingInThePocketSaysTooLittleCanMove() throws Exception {
        // A different user, whose pocket is empty.
        Backend.loggedIn(server, "13800000009");
        final Activity change = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Change2FixedActivity.class));
        Backend.until(() -> Ui.shows(change, "稳盈90天") && Ui.shows(change, "可转入金额不足1000元"));
        assertFalse(change.findViewById(R.id.btn_invest).isEnabled());
        // Even with too little to move, the screen stays open and only its button is disabled.
        assertFalse(change.isFinishing());
    }

    @Test
    public void redeemRefusesEmptyAboveUsableAboveLimitsAndWrongPassword() throws Exception {
        // Set straight on the server's record, so the limits can be reached.
        user.huoqi = 200000;
        final Activity redeem = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RedeemActivity.class));
        Backend.until(() -> Ui.shows(redeem, "可赎回总额：200,000.00元"));
        EditText money = (EditText) redeem.findViewById(R.id.edt_money);
        android.view.View btn = redeem.findViewById(R.id.btn_redeem);
        money.setText("");
        assertFalse(btn.isEnabled());
        // 300,000 is over the 200,000 that can be redeemed: the button turns disabled, yet a click
        // still gives the maximum as a toast.
        money.setText("300000");
        assertFalse(btn.isEnabled());
        btn.performClick();
        assertEquals("你的最大赎回金额为200,000.00元", ShadowToast.getTextOfLatestToast());

        money.setText("60000");
        btn.performClick();
        // 60,000 is over the single-redeem limit of 50,000; the field is then reset to "0".
        assertTrue(Ui.common(redeem).contains("超过单次赎回上限50000.00元"));
        assertEquals("0", money.getText().toString());

        assertTrue(ServerProxy.redeemMoney("50000", "123456").contains("\"code\":\"0\""));
        // 50,000 + 40,000 = 90,000 redeemed today, so the screen says only 10,000 more can be
        // redeemed today, and 20,000 is refused.
        assertTrue(ServerProxy.redeemMoney("40000", "123456").contains("\"code\":\"0\""));
        money.setText("20000");
        btn.performClick();
        Backend.until(() -> Ui.common(redeem).contains("超过单日赎回上限，今日还可赎回10000.00元"));

        money.setText("1000");
        btn.performClick();
        Ui.payPassword(redeem, "000000");
        Backend.until(() -> ShadowToast.showedToast("支付密码错误"));
        // 200,000 − 50,000 − 40,000 = 110,000: the refused attempts and the wrong password leave
        // the pocket unchanged.
        assertEquals(110000, user.huoqi, 0.001);
    }
}
