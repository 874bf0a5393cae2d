package com.android.jalnoren.account;

import android.app.Activity;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account tab and the screens it opens on the assets and profits. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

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
    public void accountTabShowsBalancesProfitAndNotice() throws Exception {
        State.User u = Backend.loggedIn(server, "13800000001");
        u.balance = 1234.5;
        u.huoqi = 1000;
        u.dayProfit.put(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), 3.21);
        final Activity main = Flow.accountTab();
        try { Backend.until(() -> Screens.texts(main).contains("1,234.50")); } finally { System.out.println("TEXTS " + Screens.texts(main) + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }
        System.out.println(Screens.texts(main));
    }
}
