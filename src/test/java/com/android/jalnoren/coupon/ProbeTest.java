package com.android.jalnoren.coupon;

import android.app.Activity;
import android.content.Intent;

import com.android.jalnoren.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    StubServer server;
    @Before public void up() throws Exception { server = Backend.start(); }
    @After public void down() { server.stop(); }

    @Test public void market() throws Exception {
        Backend.loggedIn(server, "13800000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra(MainActivity.TAB_INDEX, MainActivity.TAB_MARKET);
        final Activity main = Screens.start(i);
        for (int k = 0; k < 20; k++) { try { Backend.until(() -> false); } catch (AssertionError e) {} break; }
        System.out.println("TEXTS " + Screens.texts(main));
    }
}
