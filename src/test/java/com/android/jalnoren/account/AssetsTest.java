/*
 * Covers the assets screens reached from the account tab and the withdraw and card screens beside
 * them, each test against its own stub server. Most tests seed a user through user(), whose
 * balance, current investing and withdrawal lock give known totals, and open the tab with tab().
 * They then tap a row, follow the screen it asks for with Flow.open and check texts, chart data or
 * WebView loads. Some screens are started directly with Screens.start instead of through the tab.
 * The web-based screens are driven by handing URLs to their WebViewClient and waiting for the
 * screen to finish.
 */
package com.android.jalnoren.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.jalnoren.AccountBalanceActivity;
import com.android.jalnoren.Backend;
import com.android.jalnoren.CardInfoActivity;
import com.android.jalnoren.LineChartActivity;
import com.android.jalnoren.MyProperty;
import com.android.jalnoren.NoticeMsgActivity;
import com.android.jalnoren.QueueMoneyDetaiActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SecurityAuthenActivity;
import com.android.jalnoren.SinaWebChangeBankCardActivity;
import com.android.jalnoren.SinaWebWithdrawActivity;
import com.android.jalnoren.TotalAssetsActivity;
import com.android.jalnoren.WithdrawCashActivity;
import com.android.jalnoren.WithdrawCashActivity25;
import com.android.jalnoren.WithdrawExplainActivity;
import com.android.jalnoren.WithdrawProcessNewActivity;
import com.android.jalnoren.dialog.FmDlgFreeze;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account tab's assets, profit and balance screens, and the withdraw and card screens around them. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String day(int daysAgo) {
        // The long literal 86400000L, one day in milliseconds, makes daysAgo times it a long, so
        // day(1) is yesterday as yyyy-MM-dd in the default zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** A user with money in the balance, in current investing and asked out by a withdrawal. */
    private State.User user() {
        State.User u = Backend.loggedIn(server, "13800000001");
        // Balance 1200, current 800 and a withdrawal lock of 100 add up to the 2,100.00 total that
        // totalAssetsShowsEachPart expects.
        u.balance = 1200;
        u.huoqi = 800;
        u.withdrawLock = 100;
        return u;
    }

    private static Activity tab() throws Exception {
        Activity main = Flow.accountTab();
        // Waiting for the 1,200.00 balance means every test that calls tab() starts on a loaded
        // tab.
        Flow.shows(main, "1,200.00");
        return main;
    }

    @Test
    public void totalAssetsShowsEachPart() throws Exception {
        user();
        Activity main = tab();
        main.findViewById(R.id.vgTotal).performClick();
        Activity total = Flow.open(main, TotalAssetsActivity.class);
        List<String> texts = Screens.texts(total);
        // 2,100.00 is 1200 + 800 + 100, and the other three are the seeded parts, which the pie
        // chart holds as its four values.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2,100.00", "1,200.00", "800.00", "100.00")));
        assertEquals(4, ((lecho.lib.hellocharts.view.PieChartView) total.findViewById(R.id.pieChart))
                .getPieChartData().getValues().size());
    }

    @Test
    public void myPropertyListsEachDaysProfitOfTheInvestmentsAndTheTotal() throws Exception {
        // the seed's 5,000.00 at 7.5% in a 90-day product, started 100 days ago: ended, then put in again 10 days ago
        Backend.loggedIn(server, "13900000011");
        Activity main = Flow.accountTab();
        // The figures fit 5000 × 7.5% / 360 ≈ 1.0417 a day, shown as 1.04.
        Flow.shows(main, "今日到账收益 >\n\n+1.04元");
        main.findViewById(R.id.vgToday).performClick();
        final Activity property = Flow.open(main, MyProperty.class);
        Flow.shows(property, day(1));
        final ListView days = (ListView) property.findViewById(R.id.lv);
        // One row for each of the 100 days since the seeded investment began.
        assertEquals(100, days.getAdapter().getCount());
        assertTrue(Screens.texts(property).containsAll(Arrays.asList("1.04", day(0), "1.04元")));
        // Clicking a day's row must bring up that day's breakdown line, compared word for word
        // below.
        shadowOf(days).performItemClick(1);
        Flow.shows(property, "投资收益1.04元，体验金收益0.00元，奖励0.00元，洋葱0个");
        property.findViewById(R.id.tab_right).performClick();
        // The right tab switches to the running total: 100 days at about 1.0417 come to 104.17.
        Flow.shows(property, "104.17");
    }

    @Test
    public void freezeLineOpensItsExplanation() throws Exception {
        user();
        Activity main = tab();
        Flow.shows(main, "提现冻结中 100.00 元");
        main.findViewById(R.id.tvFreeze).performClick();
        final android.support.v4.app.FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // The dialog fragment is added after the click has been handled, so the test waits for its
        // tag before casting.
        Backend.until(() -> fm.findFragmentByTag(FmDlgFreeze.class.getName()) != null);
        DialogFragment dlg = (DialogFragment) fm.findFragmentByTag(FmDlgFreeze.class.getName());
        assertTrue(Screens.texts(dlg.getView()).get(0).startsWith("为保障资金交易安全"));
        dlg.getView().findViewById(R.id.btnOk).performClick();
        // Tapping OK must remove the fragment again, checked by waiting until the tag is gone.
        Backend.until(() -> fm.findFragmentByTag(FmDlgFreeze.class.getName()) == null);
    }

    @Test
    public void securityScreenShowsTheAuthenticationAndChangesTheCard() throws Exception {
        State.User u = user();
        u.name = "张三";
        u.idCard = "110101199001011234";
        u.card = new com.google.gson.JsonObject();
        u.card.addProperty("bankName", "工商银行");
        u.card.addProperty("cardBankId", "6222020200001234");
        Activity main = tab();
        main.findViewById(R.id.vgCard).performClick();
        Activity security = Flow.open(main, SecurityAuthenActivity.class);
        Flow.shows(security, "张三");
        assertTrue(Screens.texts(security).containsAll(Arrays.asList("13800000001", "110101199001011234", "6222020200001234")));
        security.findViewById(R.id.layout_card).performClick();
        Activity change = Flow.open(security, SinaWebChangeBankCardActivity.class);
        final WebView web = (WebView) change.findViewById(R.id.webview);
        Backend.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The change page is loaded with the onion_changeCard marker in its query; handing the
        // client a URL that carries the same marker must close the screen.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/sina/card.html?onion_changeCard"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/back?onion_changeCard");
        Backend.until(change::isFinishing);
    }

    @Test
    public void withoutAuthenticationTheCardCantChangeAndThePhoneAsksForIt() throws Exception {
        user();
        Activity main = tab();
        main.findViewById(R.id.vgCard).performClick();
        Activity security = Flow.open(main, SecurityAuthenActivity.class);
        Flow.shows(security, "未实名");
        assertTrue(Screens.texts(security).containsAll(Arrays.asList("未认证", "未绑卡")));
        // Drains the start requests made so far, so the null check below sees only what the card
        // tap asks for.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens asked for before (such as the home tab's ad gallery)
        }
        security.findViewById(R.id.layout_card).performClick();
        // Without authentication the card row must start no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Sleeping, then idling the main looper, runs whatever the card tap posted before the
        // phone row is tapped.
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        security.findViewById(R.id.layout_phone).performClick();
        assertTrue(Flow.dialogOk(security).startsWith("此账户还未进行实名认证"));
    }

    @Test
    public void aWithdrawMessageOpensItsProgress() throws Exception {
        State.User u = user();
        u.name = "张三";
        u.idCard = "110101199001011234";
        // Unlike the bare user in AuthCardTest, whose withdrawal leads to the authentication
        // steps, this user is authenticated, signed, has a pay password and a card, so the
        // withdrawal goes to a confirm dialog and then the cashier page.
        u.status = "1";
        u.balance = 500;
        u.huoqi = 0;
        u.withdrawLock = 0;
        u.payPassword = "set";
        u.signed = true;
        u.card = new com.google.gson.JsonObject();
        u.card.addProperty("bankId", "ICBC");
        u.card.addProperty("bankName", "工商银行");
        u.card.addProperty("cardBankId", "6222020200001234");
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        Activity withdraw = Flow.open(main, WithdrawCashActivity.class);
        Flow.shows(withdraw, "500.00");
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("100");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        // The confirm dialog's text is not checked; its OK leads on to the cashier page.
        Flow.dialogOk(withdraw);
        Flow.confirmCashier(Flow.open(withdraw, SinaWebWithdrawActivity.class));
        // Once the cashier has returned, the accepted withdrawal must show up as a message,
        // reached through the unread icon.
        main.findViewById(R.id.ivUnread).performClick();
        Activity messages = Flow.open(main, NoticeMsgActivity.class);
        Flow.shows(messages, "提现申请已受理");
        ListView list = (ListView) messages.findViewById(R.id.listview);
        shadowOf(list).performItemClick(0);
        Activity progress = Flow.open(messages, WithdrawProcessNewActivity.class);
        assertTrue(Screens.texts(progress).toString(), Screens.texts(progress).containsAll(Arrays.asList("提交申请", "银行处理中", "到账成功")));
        // The progress detail goes into the WebView as HTML data, so the amount is looked for in
        // the last loaded data and not among the view texts.
        assertTrue(shadowOf((WebView) progress.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("提现金额 100.00 元"));
    }

    @Test
    public void cardInfoAndWithdrawExplainOpenFromTheirAppbars() throws Exception {
        user().status = "1";
        // Status 1 is set both on the server's user and in the app, because the bound-card screen
        // is started directly with no login to store it.
        com.android.jalnoren.AlaApplication.getInstance().setUserStatus("1");
        Activity bind = Screens.start(new Intent(RuntimeEnvironment.getApplication(), com.android.jalnoren.BoundCardActivity.class));
        bind.findViewById(R.id.appbar).findViewById(R.id.tvRight).performClick();
        Activity cards = Flow.open(bind, CardInfoActivity.class);
        Flow.shows(cards, "工商银行");
        Activity withdraw = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity25.class));
        withdraw.findViewById(R.id.appbar).findViewById(R.id.tvRight).performClick();
        Activity explain = Flow.open(withdraw, WithdrawExplainActivity.class);
        assertTrue(Screens.texts(explain).contains("提现说明"));
    }

    @Test
    public void balanceScreenShowsTheQueueAndItsEmptyList() throws Exception {
        user();
        Activity balance = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AccountBalanceActivity.class));
        Flow.shows(balance, "1,200.00");
        balance.findViewById(R.id.layout_queue).performClick();
        Activity queue = Flow.open(balance, QueueMoneyDetaiActivity.class);
        Flow.shows(queue, "暂无排队记录");
    }

    @Test
    public void lineChartDrawsTheProfitLine() throws Exception {
        Activity chart = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LineChartActivity.class));
        lecho.lib.hellocharts.model.LineChartData data = ((lecho.lib.hellocharts.view.LineChartView) chart.findViewById(R.id.chart)).getLineChartData();
        assertEquals(2, data.getLines().size());
        // Two lines are drawn, and the seventh label on the bottom axis, at index 6, must read as
        // today.
        assertEquals("今天", new String(data.getAxisXBottom().getValues().get(6).getLabelAsChars()));
    }
}
