/*
 * Walks the real-name authentication and card binding against a stub server, with each test
 * seeding a user in the server's state. The first test starts from an unauthenticated user's
 * recharge and goes through the steps screen and the two partner pages, each confirmed with
 * Flow.confirmCashier, until the recharge page is asked for. The card test starts the bind screen
 * directly and picks a bank and a location. It then asks for an SMS code, is refused once with a
 * wrong code and binds with the right one. The last test checks that incomplete identity input is
 * refused on the screen and leaves the server's user unchanged.
 */
package com.android.jalnoren.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.BoundCardActivity;
import com.android.jalnoren.BoundCardVerifyActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RechargeActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SinaOptActivity;
import com.android.jalnoren.SinaWebPasswordActivity;
import com.android.jalnoren.SinaWebRechargeActivity;
import com.android.jalnoren.SinaWebSignDealActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Real-name authentication with the payment partner's steps, and binding a bank card. */
@RunWith(RobolectricTestRunner.class)
public class AuthCardTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authenticationAndThePartnerStepsLeadOnToTheRecharge() throws Exception {
        // The user starts unauthenticated, so asking for a recharge opens the steps screen first.
        State.User u = Backend.loggedIn(server, "13800000001");
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnRecharge).performClick();
        Activity recharge = Flow.open(main, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.edt_money)).setText("100");
        recharge.findViewById(R.id.btn_recharge).performClick();
        final Activity steps = Flow.open(recharge, SinaOptActivity.class);
        ((EditText) steps.findViewById(R.id.edtName)).setText("张三");
        ((EditText) steps.findViewById(R.id.edtIdcard)).setText("110101199001011234");
        steps.findViewById(R.id.btnOk).performClick();
        Flow.shows(steps, "已实名认证成功");
        // After the first OK the server's user already holds the name and status 1, checked on the
        // state itself.
        assertEquals("张三", u.name);
        assertEquals("1", u.status);
        // Each later OK opens one partner page, first the password page and then the signing page,
        // and confirmCashier follows each one back to the steps screen.
        steps.findViewById(R.id.btnOk).performClick();
        Flow.confirmCashier(Flow.open(steps, SinaWebPasswordActivity.class));
        Flow.shows(steps, "设置支付密码成功!");
        steps.findViewById(R.id.btnOk).performClick();
        Flow.confirmCashier(Flow.open(steps, SinaWebSignDealActivity.class));
        assertTrue(u.signed);
        // Once signing is confirmed the steps screen finishes and the recharge screen goes on to
        // ask for the partner's recharge page.
        Backend.until(steps::isFinishing);
        Flow.open(recharge, SinaWebRechargeActivity.class);
    }

    @Test
    public void aCardBindsWithTheSmsCode() throws Exception {
        State.User u = Backend.loggedIn(server, "13800000001");
        u.name = "张三";
        u.status = "1";
        // Status is set on the server and in the app alike, because the bind screen is started
        // directly.
        AlaApplication.getInstance().setUserStatus("1");
        final Activity bind = Screens.start(new Intent(RuntimeEnvironment.getApplication(), BoundCardActivity.class));
        bind.findViewById(R.id.select_bank_layout).performClick();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 1 and confirming must show that bank's single-payment limit.
        shadowOf(banks).clickOnItem(1);
        banks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.shows(bind, "招商银行单笔限额5万元");
        // the screen keeps every answer in one field: let the bank's answers land before the next call
        final java.lang.reflect.Field pd = bind.getClass().getDeclaredField("pd");
        pd.setAccessible(true);
        // pd is private, so it is polled by reflection until its dialog is hidden.
        Backend.until(() -> !((Dialog) pd.get(bind)).isShowing());
        bind.findViewById(R.id.layout_location).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        location.findViewById(R.id.btn_confirm).performClick();
        Flow.shows(bind, "北京北京");
        bind.findViewById(R.id.id_verify_send_btn).performClick();
        // Asking for a code before any card number is entered must be refused with a toast.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请输入银行卡号"));
        ((EditText) bind.findViewById(R.id.edittext_cardnum)).setText("6225880100001234");
        ((EditText) bind.findViewById(R.id.edittext_phonenum)).setText("13800000001");
        bind.findViewById(R.id.id_verify_send_btn).performClick();
        // The code has gone out once smsCodes holds an entry for the phone, and the screen is
        // ready once its private ticket field is no longer empty.
        Backend.until(() -> server.state.smsCodes.containsKey("13800000001"));
        final java.lang.reflect.Field ticket = bind.getClass().getDeclaredField("ticket");
        ticket.setAccessible(true);
        Backend.until(() -> !"".equals(ticket.get(bind)));
        ((EditText) bind.findViewById(R.id.verify)).setText("000000".equals(server.state.smsCodes.get("13800000001")) ? "111111" : "000000");
        Thread.sleep(300);
        // Idling the main looper after the sleep runs what the text change posted before the
        // next-step tap.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        bind.findViewById(R.id.id_bound_card_next_btn).performClick();
        Backend.until(() -> org.robolectric.shadows.ShadowToast.showedToast("验证码错误"));
        ((EditText) bind.findViewById(R.id.verify)).setText(server.state.smsCodes.get("13800000001"));
        bind.findViewById(R.id.id_bound_card_next_btn).performClick();
        Flow.open(bind, BoundCardVerifyActivity.class);
        // The right code binds the card on the server and raises the status to 2 there and in the
        // app.
        assertEquals("6225880100001234", u.card.get("cardBankId").getAsString());
        assertEquals("2", u.status);
        assertEquals("2", AlaApplication.getInstance().getUserStatus());
    }

    @Test
    public void aNameWithoutAnIdNumberIsRefused() throws Exception {
        // The same unauthenticated user is sent to the steps screen by a withdrawal, just as by a
        // recharge.
        State.User u = Backend.loggedIn(server, "13800000001");
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        Activity withdraw = Flow.open(main, com.android.jalnoren.WithdrawCashActivity.class);
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("100");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        Activity steps = Flow.open(withdraw, SinaOptActivity.class);
        ((EditText) steps.findViewById(R.id.edtName)).setText("张三");
        steps.findViewById(R.id.btnOk).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请输入身份证号码"));
        ((EditText) steps.findViewById(R.id.edtIdcard)).setText("11010119900101");
        steps.findViewById(R.id.btnOk).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("身份证号码格式不正确"));
        // Neither refusal reached the server's user: its name stays empty and its status stays 0.
        assertEquals("", u.name);
        assertEquals("0", u.status);
    }
}
