/*
 * Robolectric tests for the fixed-term tab, a product's detail pages and investing in it, against
 * a stub server started per test. setUp logs a user in with 50,000, a pay password and the signed
 * flag, but makes no investment. The fixedTab, detail, downPage and tab helpers step from the main
 * screen to the product list, then to the first product's detail and its lower tabs. The investing
 * tests go through the pay-password and result dialogs, then check the user's balance, vouchers
 * and the records the server keeps.
 */
package com.android.jalnoren.money;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.jalnoren.AccountActivity;
import com.android.jalnoren.Backend;
import com.android.jalnoren.InvestActivity;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SinaWebRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** The fixed-term tab, a product's detail and investing in it. */
@RunWith(RobolectricTestRunner.class)
public class ProductInvestTest {

    /**
     * Started in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Server-side user record; tests assert on its balance, huoqi and vouchers.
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the start to the fixed-term tab, which lists the stand-in's products. */
    private Activity fixedTab() throws Exception {
        final Activity main = Ui.start();
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.tab_dingqi).performClick();
        // Waits until the product list has loaded from the server.
        Backend.until(() -> Ui.shows(main, "稳盈90天"));
        return main;
    }

    /** The detail of the list's first product (the recommended header card). */
    private Activity detail(Activity main) throws Exception {
        ((ListView) main.findViewById(R.id.lv)).getChildAt(0).performClick();
        // Takes the activity that the card's click started.
        final Activity detail = Screens.next(main);
        assertTrue(detail instanceof AccountActivity);
        Backend.until(() -> Ui.shows(detail, "100元起投"));
        return detail;
    }

    /** Drags the detail up to its lower page (项目详情, 债权详情, 投资记录, 常见问题). */
    private void downPage(final Activity detail) throws Exception {
        Ui.drag(detail.findViewById(R.id.dl), 100, 400, 100, 100);
        // The lower page's tab indicator only exists once the drag has taken effect.
        Backend.until(() -> detail.findViewById(R.id.vpIndicator) != null);
    }

    /**
     * Clicks each indicator child whose text equals the title; with no match nothing happens, and
     * the wait that follows is what fails. A child that is not a TextView makes the cast throw.
     */
    private void tab(Activity detail, String title) throws Exception {
        android.view.ViewGroup indicator = (android.view.ViewGroup) detail.findViewById(R.id.vpIndicator);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (title.equals(((android.widget.TextView) indicator.getChildAt(i)).getText().toString())) {
                indicator.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void fixedTabListsTheProducts() throws Exception {
        Activity main = fixedTab();
        String texts = Screens.texts(main).toString();
        assertTrue(texts, texts.contains("新手专享30天"));
        // 73.97 equals 10,000 × 9.00% × 30 / 365, and 184.93 equals 10,000 × 7.50% × 90 / 365.
        assertTrue(texts.contains("30天锁定期 | 预计每万元收益73.97元"));
        assertTrue(texts.contains("9.00%"));
        assertTrue(texts.contains("预计每万元收益184.93元"));
    }

    @Test
    public void detailShowsConfigCalculatorQuestionsAndRecords() throws Exception {
        final Activity detail = detail(fixedTab());
        String up = Screens.texts(detail).toString();
        assertTrue(up, up.contains("30天锁定期"));
        assertTrue(up.contains("到期支付收益"));
        // The calculator's 75.00 equals 10,000 × 9.00% × 30 / 360.
        assertTrue(up.contains("投资10,000元,30天后到期预计可赚75.00元"));
        Ui.drag(detail.findViewById(R.id.vRuler), 200, 10, 100, 10);
        // Dragging the ruler doubles the amount to 20,000, and the profit doubles to 150.00.
        assertTrue(Ui.shows(detail, "投资20,000元,30天后到期预计可赚150.00元"));
        downPage(detail);
        assertTrue(Ui.shows(detail, "新手专享30天详情"));
        Backend.until(() -> Ui.shows(detail, "资金投向经审核的优质债权，到期一次性还本付息"));
        tab(detail, "常见问题");
        Backend.until(() -> Ui.shows(detail, "什么时候开始计息？"));
        tab(detail, "投资记录");
        Backend.until(() -> Ui.shows(detail, "暂无投资记录"));
    }

    @Test
    public void assetsTabListsTheCreditorAssets() throws Exception {
        final Activity detail = detail(fixedTab());
        downPage(detail);
        tab(detail, "债权详情");
        Backend.until(() -> Ui.shows(detail, "个人消费周转"));
        // The borrower's name is shown masked.
        assertTrue(Ui.shows(detail, "借款人：张**"));
        assertTrue(Ui.shows(detail, "所在地区：上海"));
        assertTrue(Ui.shows(detail, "借款金额：50000.00元"));
    }

    @Test
    public void investWithThePayPasswordEndsOnSuccessAndIsRecorded() throws Exception {
        final Activity main = fixedTab();
        final Activity detail = detail(main);
        detail.findViewById(R.id.btnInvest).performClick();
        final Activity invest = Screens.next(detail);
        assertTrue(String.valueOf(invest), invest instanceof InvestActivity);
        Backend.until(() -> Ui.shows(invest, "可用余额 50,000.00元"));
        ((EditText) invest.findViewById(R.id.edtMoney)).setText("2000");
        invest.findViewById(R.id.btnInvest).performClick();
        Ui.payPassword(invest, "123456");
        String done = Ui.common(invest);
        assertTrue(done, done.contains("成功投资2000元至新手专享30天"));
        // 50,000 − 2,000 invested = 48,000.
        assertEquals(48000, user.balance, 0.001);
        // the account tab, never opened since the start, opens the product's account over my investments
        android.widget.TextView see = (android.widget.TextView) Ui.dialog(invest, com.android.jalnoren.dialog.FmDlgCommon.class)
                .getView().findViewById(R.id.btnOk);
        assertEquals("查看我的投资", see.getText().toString());
        see.performClick();
        // getNextStartedActivity removes each started activity it returns, so these two calls read
        // the first and then the second activity started from main.
        assertEquals(com.android.jalnoren.FixedInvestAccountActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(com.android.jalnoren.MyInvestActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        downPage(detail);
        tab(detail, "投资记录");
        // The investment record shows the logged-in number masked: 13800000001 as 138****0001.
        Backend.until(() -> Ui.shows(detail, "138****0001"));
        assertTrue(Ui.shows(detail, "2,000.00"));
    }

    @Test
    public void aVoucherFromTheTicketListGoesWithAnInvestmentThatReachesItsTarget() throws Exception {
        final Activity main = Ui.start();
        main.findViewById(R.id.tab_account).performClick();
        Backend.until(() -> main.findViewById(R.id.vgRedbag) != null && main.findViewById(R.id.vgRedbag).isShown());
        main.findViewById(R.id.vgRedbag).performClick();
        final Activity tickets = com.android.jalnoren.account.Flow.open(main, com.android.jalnoren.TicketActivity.class);
        // The first voucher is unused and needs at least 5,000 to give 50.00.
        assertTrue(firstTicket(tickets).containsAll(java.util.Arrays.asList("未使用", "满5,000.00元可用50.00元")));
        ((ListView) tickets.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        final Activity invest = Screens.next(tickets);
        assertTrue(String.valueOf(invest), invest instanceof InvestActivity);
        Backend.until(() -> Ui.shows(invest, "可用余额 50,000.00元") && Ui.shows(invest, "100元起投"));

        // 1000 is under the voucher's target: the investment goes without it
        invest.findViewById(R.id.btnInvest).performClick();
        Ui.payPassword(invest, "123456");
        assertTrue(Ui.common(invest).contains("成功投资1000元至新手专享30天"));
        assertEquals(49000, user.balance, 0.001);
        // Status 0 stays, because the 1,000 did not use the voucher.
        assertEquals(0, user.vouchers.get(0).getAsJsonObject().get("status").getAsInt());
        // Closes the result dialog so the screen can invest again.
        Ui.dialog(invest, com.android.jalnoren.dialog.FmDlgCommon.class).getView().findViewById(R.id.btnCancel).performClick();

        ((EditText) invest.findViewById(R.id.edtMoney)).setText("5000");
        invest.findViewById(R.id.btnInvest).performClick();
        Ui.payPassword(invest, "123456");
        Backend.until(() -> Ui.common(invest).contains("成功投资5000元至新手专享30天"));
        // 49,000 − 5,000 + 50 from the voucher = 44,050.
        assertEquals(44050, user.balance, 0.001);
        // Reopened so the list reflects that the voucher is now used.
        assertTrue(firstTicket(Screens.start(tickets.getIntent())).contains("已使用"));
    }

    /** The texts of the first row of the ticket screen's voucher list (its 红包 tab), once it has loaded. */
    private static java.util.List<String> firstTicket(final Activity tickets) throws Exception {
        tickets.findViewById(R.id.btnRedbag).performClick(); // the account tab opens the tab of the ticket it has shown
        // Waits for the voucher list to have at least one row.
        Backend.until(() -> tickets.findViewById(R.id.lv) != null && ((ListView) tickets.findViewById(R.id.lv)).getAdapter() != null
                && ((ListView) tickets.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        ListView lv = (ListView) tickets.findViewById(R.id.lv);
        // A fresh row for position 0, built by the adapter with no recycled view.
        return Screens.texts(lv.getAdapter().getView(0, null, lv));
    }

    @Test
    public void investRefusesEmptyTooSmallUnaffordableAndWrongPassword() throws Exception {
        // Started directly, with no product picked first.
        final Activity invest = Screens.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), InvestActivity.class));
        Backend.until(() -> Ui.shows(invest, "可用余额 50,000.00元") && Ui.shows(invest, "元起投"));
        EditText money = (EditText) invest.findViewById(R.id.edtMoney);
        View btn = invest.findViewById(R.id.btnInvest);

        money.setText("");
        btn.performClick();
        // An empty amount is refused with a toast, before any dialog.
        assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());

        money.setText("0.5");
        btn.performClick();
        // 0.5 is under the 1 minimum.
        assertTrue(Ui.common(invest).contains("单笔投资需1元起投"));
        Ui.dialog(invest, com.android.jalnoren.dialog.FmDlgCommon.class).getView().findViewById(R.id.btnOk).performClick();
        // Confirming the dialog clears the amount.
        assertEquals("", money.getText().toString());
        // 60,000 is over the 50,000 balance, so the recharge screen is started instead of the
        // payment.
        money.setText("60000");
        btn.performClick();
        Backend.until(() -> org.robolectric.Shadows.shadowOf(invest).peekNextStartedActivity() != null);
        assertEquals(SinaWebRechargeActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(invest).getNextStartedActivity().getComponent().getClassName());

        money.setText("3000");
        btn.performClick();
        Ui.payPassword(invest, "654321");
        Backend.until(() -> ShadowToast.showedToast("支付密码错误"));
        // A wrong password leaves both the balance and the pocket untouched.
        assertEquals(50000, user.balance, 0.001);
        assertEquals(0, user.huoqi, 0.001);
    }
}
