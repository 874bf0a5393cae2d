/*
 * Robolectric tests that drive the recharge and withdraw screens against a stub server, checking
 * both what the screens show and the server-side user record (balance, withdrawLock, records,
 * huoqi). Each test first shapes a user on the server through readyUser or cardUser, then walks
 * the screens with the Flow and Screens helpers. Server calls finish asynchronously, so the tests
 * wait with Backend.until instead of asserting at once. cardUser builds on readyUser, and it also
 * sets the user status on the application object, not only on the server record.
 */
package com.android.jalnoren.account;

import android.app.Activity;
import android.widget.EditText;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.BoundCardVerifyActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RechargeActivity;
import com.android.jalnoren.RechargeResultActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SinaWebRechargeActivity;
import com.android.jalnoren.SinaWebWithdrawActivity;
import com.android.jalnoren.WithdrawCashActivity;
import com.android.jalnoren.WithdrawCashActivity25;
import com.android.jalnoren.WithdrawSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recharge and withdraw from the account tab, through the payment partner's cashier pages. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {

    /**
     * Assigned anew in setUp for every test, so no test sees another's server state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server per test; tearDown stops it, so user fields changed by one test
        // cannot leak into the next.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user who passed real-name authentication and the partner's steps. */
    private State.User readyUser(double balance) {
        // The returned object is the server's live record for this phone, so setting its fields
        // changes what the app reads back and lets the tests assert on the server side directly.
        State.User u = Backend.loggedIn(server, "13800000001");
        u.name = "张三";
        u.idCard = "110101199001011234";
        u.status = "1";
        u.payPassword = "set";
        u.signed = true;
        u.balance = balance;
        // The card is created here because cardUser later adds a mobile property to this same
        // object.
        u.card = new com.google.gson.JsonObject();
        u.card.addProperty("bankId", "ICBC");
        u.card.addProperty("bankName", "工商银行");
        u.card.addProperty("cardBankId", "6222020200001234");
        return u;
    }

    @Test
    public void rechargeRaisesTheBalanceShown() throws Exception {
        State.User u = readyUser(50);
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnRecharge).performClick();
        final Activity recharge = Flow.open(main, RechargeActivity.class);
        // The balance is shown with two decimals, so 50 appears as "50.00".
        Flow.shows(recharge, "当前可用余额（元）：50.00");
        ((EditText) recharge.findViewById(R.id.edt_money)).setText("100");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // The balance changes only once the cashier page is confirmed: 50 + 100 = 150.
        Flow.confirmCashier(Flow.open(recharge, SinaWebRechargeActivity.class));
        assertEquals(150, u.balance, 0.001);
        final Activity result = Flow.open(recharge, RechargeResultActivity.class);
        Flow.shows(result, "150.00");
        assertTrue(Screens.texts(result).contains("充值成功"));
        assertTrue(Screens.texts(result).contains("成功转入100.00元至您的可用余额，"));
    }

    @Test
    public void withdrawWithinTheBalanceEndsOnItsSuccessScreen() throws Exception {
        State.User u = readyUser(500);
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        final Activity withdraw = Flow.open(main, WithdrawCashActivity.class);
        Flow.shows(withdraw, "当前可用余额(元)：500.00");
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("100");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        // A notice dialog must be acknowledged before the cashier screen opens.
        assertTrue(Flow.dialogOk(withdraw).startsWith("为保障资金交易安全"));
        Flow.confirmCashier(Flow.open(withdraw, SinaWebWithdrawActivity.class));
        // 500 - 100 withdrawn - 2.00 fee = 398 left, and the 100 is held in withdrawLock.
        assertEquals(398, u.balance, 0.001);
        assertEquals(100, u.withdrawLock, 0.001);
        Activity success = Flow.open(withdraw, WithdrawSuccessActivity.class);
        // "尾号1234" is the last four digits of the cardBankId set in readyUser.
        assertTrue(Screens.texts(success).containsAll(Arrays.asList("提现申请已提交", "工商银行 尾号1234", "100.00", "2.00")));
    }

    @Test
    public void withdrawAboveTheBalanceOrBelowTheMinimumIsRefused() throws Exception {
        State.User u = readyUser(100);
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        final Activity withdraw = Flow.open(main, WithdrawCashActivity.class);
        Flow.shows(withdraw, "当前可用余额(元)：100.00");
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("99");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        assertTrue(Flow.dialogOk(withdraw).startsWith("提现金额大于可用余额"));
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("5");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        // Waits until the previous common dialog is gone, so the next dialogOk acknowledges the
        // new dialog and not the old one.
        Backend.until(() -> ((android.support.v4.app.FragmentActivity) withdraw).getSupportFragmentManager()
                .findFragmentByTag(com.android.jalnoren.dialog.FmDlgCommon.class.getName()) == null);
        Flow.dialogOk(withdraw);
        // The amount of 5 gets past the first screen; the cashier screen opens and then finishes
        // itself with the minimum-amount toast.
        final Activity cashier = Flow.open(withdraw, SinaWebWithdrawActivity.class);
        Backend.until(cashier::isFinishing);
        assertTrue(ShadowToast.showedToast("单笔提现金额不能低于10.00元"));
        // Nothing was taken and no record was written.
        assertEquals(100, u.balance, 0.001);
        assertTrue(u.records.isEmpty());
    }

    /** A user of the older card path: the card bound with its mobile, the pay password set. */
    private State.User cardUser(double balance) {
        State.User u = readyUser(balance);
        u.status = "2";
        u.payPassword = "123456";
        u.card.addProperty("mobile", "13800000001");
        // The application's own status is set directly as well, so both the app and the server see
        // "2".
        AlaApplication.getInstance().setUserStatus("2");
        return u;
    }

    /** Asks the older withdraw screen for the money once its balance shows: the fee, then the pay password. */
    private static void withdraw25(final Activity withdraw, String balance, String money) throws Exception {
        final android.widget.TextView account = (android.widget.TextView) withdraw.findViewById(R.id.tvAccount);
        // Waits for the exact balance text, so the amount is typed only after the screen has
        // loaded.
        Backend.until(() -> balance.equals(account.getText().toString()));
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText(money);
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        assertTrue(Flow.dialogOk(withdraw).endsWith("本次提现将从账户余额中收取2.0元手续费"));
        final android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) withdraw).getSupportFragmentManager();
        final String tag = com.android.jalnoren.dialog.FmDlgPassword.class.getName();
        // The password dialog is added by a fragment transaction and builds its view later, so
        // both must exist before the view is used.
        Backend.until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        ((EditText) fm.findFragmentByTag(tag).getView().findViewById(R.id.edtPassword)).setText("123456");
        fm.findFragmentByTag(tag).getView().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void cardPathPaysByCardThenItsWithdrawLowersTheBalance() throws Exception {
        State.User u = cardUser(500);
        final Activity verify = Screens.start(new android.content.Intent(RuntimeEnvironment.getApplication(), BoundCardVerifyActivity.class));
        verify.findViewById(R.id.id_send_btn).performClick();
        Backend.until(() -> ShadowToast.showedToast("请留意短信验证码"));
        ((EditText) verify.findViewById(R.id.et_pwd)).setText("123456");
        ((EditText) verify.findViewById(R.id.et_verify)).setText(server.state.smsCodes.get("13800000001"));
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("充值成功，金额已转至账户余额", Flow.dialogOk(verify));
        assertEquals(1.01, u.huoqi, 0.001);
        // The older withdraw screen is expected to open from the verify screen once the card
        // payment is confirmed.
        final Activity withdraw = Flow.open(verify, WithdrawCashActivity25.class);
        withdraw25(withdraw, "500.00", "100");
        Backend.until(withdraw::isFinishing);
        assertTrue(ShadowToast.showedToast("提现成功"));
        // Same arithmetic as the newer path: 500 - 100 - 2.00 fee = 398, with 100 locked.
        assertEquals(398, u.balance, 0.001);
        assertEquals(100, u.withdrawLock, 0.001);
    }

    @Test
    public void leavingTheCardPathMidCountdownLetsTheCodeBeAskedForAgain() throws Exception {
        cardUser(500);
        // An ActivityController is used so the test can drive the lifecycle by hand.
        org.robolectric.android.controller.ActivityController<BoundCardVerifyActivity> c =
                org.robolectric.Robolectric.buildActivity(BoundCardVerifyActivity.class).setup();
        android.widget.Button send = (android.widget.Button) c.get().findViewById(R.id.id_send_btn);
        send.performClick();
        Backend.until(() -> ShadowToast.showedToast("请留意短信验证码"));
        // The send button stays disabled while its countdown runs.
        assertFalse(send.isClickable());
        // A full pause, stop, restart and resume cycle must restore the button's clickable state
        // and its original label.
        c.pause().stop().restart().start().resume();
        assertTrue(send.isClickable());
        assertEquals(c.get().getString(R.string.register_send_verify), send.getText().toString());
    }

    @Test
    public void cardPathWithdrawAboveTheBalanceIsRefused() throws Exception {
        State.User u = cardUser(100);
        // huoqi is set well above the 300 requested while the balance stays at 100, so the test
        // keeps the two amounts apart.
        u.huoqi = 1000;
        Activity withdraw = Screens.start(new android.content.Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity25.class));
        withdraw25(withdraw, "100.00", "300");
        Backend.until(() -> ShadowToast.showedToast("提现金额大于可用余额"));
        assertEquals(100, u.balance, 0.001);
        assertTrue(u.records.isEmpty());
    }
}
