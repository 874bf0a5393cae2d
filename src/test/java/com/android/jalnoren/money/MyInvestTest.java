package com.android.jalnoren.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.jalnoren.Backend;
import com.android.jalnoren.MyInvestActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.server.ServerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** My investments: the fixed accounts, one investment's detail, over records and project details. */
@RunWith(RobolectricTestRunner.class)
public class MyInvestTest {

    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        Ui.freshProcess();
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.name = "张三";
        user.balance = 50000;
        user.payPassword = "123456";
        user.signed = true;
        String r = ServerProxy.invest("3000", "123456", "dingqi", "102", null, true);
        assertTrue(r, r.contains("\"code\":\"0\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        final Activity mine = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyInvestActivity.class));
        Backend.until(() -> Ui.shows(mine, "稳盈90天"));
        System.out.println("MINE " + Screens.texts(mine));
        ListView lv = (ListView) mine.findViewById(R.id.lv_accounts);
        lv.getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity fixed = Screens.next(mine);
        Backend.until(() -> Ui.shows(fixed, "3,000"));
        System.out.println("FIXED " + Screens.texts(fixed));
        ListView rl = (ListView) fixed.findViewById(R.id.lv_invest_records);
        rl.getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity single = Screens.next(fixed);
        Backend.until(() -> Ui.shows(single, "3,000"));
        System.out.println("SINGLE " + Screens.texts(single));
        single.findViewById(R.id.layout_invest).performClick();
        final Activity ing = Screens.next(single);
        Thread.sleep(2000);
        Backend.until(() -> true);
        System.out.println("ING " + Screens.texts(ing));
        rl.getChildAt(1).findViewById(R.id.layout_triangle).performClick();
        ((android.widget.RadioButton) rl.getChildAt(1).findViewById(R.id.rb_2_pocket)).performClick();
        Thread.sleep(1000);
        Backend.until(() -> true);
        System.out.println("FIXED2 " + Screens.texts(fixed));
        fixed.findViewById(R.id.ivRight).performClick();
        final Activity over = Screens.next(fixed);
        Thread.sleep(1000);
        Backend.until(() -> true);
        System.out.println("OVER " + over + Screens.texts(over));
    }
}
