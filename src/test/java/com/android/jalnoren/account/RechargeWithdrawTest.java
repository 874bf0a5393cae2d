package com.android.jalnoren.account;

import android.app.Activity;
import android.widget.EditText;

import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.RechargeActivity;
import com.android.jalnoren.RechargeResultActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SinaWebRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recharge and withdraw from the account tab, through the payment partner's cashier pages. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user who passed real-name authentication and the partner's steps. */
    private State.User readyUser(double balance) {
        State.User u = Backend.loggedIn(server, "13800000001");
        u.name = "张三";
        u.idCard = "110101199001011234";
        u.status = "1";
        u.payPassword = "set";
        u.signed = true;
        u.balance = balance;
        return u;
    }

    @Test
    public void rechargeRaisesTheBalanceShown() throws Exception {
        State.User u = readyUser(50);
        Activity main = Flow.accountTab();
        main.findViewById(R.id.btnRecharge).performClick();
        final Activity recharge = Flow.open(main, RechargeActivity.class);
        Flow.shows(recharge, "当前可用余额（元）：50.00");
        ((EditText) recharge.findViewById(R.id.edt_money)).setText("100");
        recharge.findViewById(R.id.btn_recharge).performClick();
        Flow.confirmCashier(Flow.open(recharge, SinaWebRechargeActivity.class));
        assertEquals(150, u.balance, 0.001);
        final Activity result = Flow.open(recharge, RechargeResultActivity.class);
        Flow.shows(result, "150.00");
        assertTrue(Screens.texts(result).contains("充值成功"));
        assertTrue(Screens.texts(result).contains("成功转入100.00元至您的可用余额，"));
    }
}
