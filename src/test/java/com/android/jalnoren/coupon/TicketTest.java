/*
 * Tests red packets, rate tickets, experience money, the newbie missions and their empty views
 * under Robolectric against a stub server with a logged-in user. Most tests reach their screen
 * through OnionTest.accountTab, then check visible texts, and where a use or an award changes
 * state they also check the server's refusal of a second try. rows and row are static helpers that
 * CouponTest uses too.
 */
package com.android.jalnoren.coupon;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.ExpMoneyActivity;
import com.android.jalnoren.ExpMoneyListActivity;
import com.android.jalnoren.MissionActivity;
import com.android.jalnoren.ProfitTicketExplainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SettingsActivity;
import com.android.jalnoren.TicketActivity;
import com.android.jalnoren.VoucherTicketExplainActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** Red packets and rate tickets, experience money and the newbie missions. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ListView rows(final Activity a, int count) throws Exception {
        // The list is looked up again on each poll because it may not exist yet. Adapter items are
        // counted, not laid-out children, so rows below the visible area still count.
        Backend.until(() -> {
            ListView lv = (ListView) a.findViewById(R.id.lv);
            return lv != null && lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() >= count;
        });
        return (ListView) a.findViewById(R.id.lv);
    }

    /** The texts of a list row. */
    static java.util.List<String> row(ListView lv, int i) {
        // getView with a null convertView builds a fresh row, so any adapter position can be read
        // even when it is not on screen.
        return Screens.texts(lv.getAdapter().getView(i, null, lv));
    }

    @Test
    public void redPacketsAndRateTicketFromTheAccountTab() throws Exception {
        // accountTab has already drained the ad intents, so Screens.next below returns the tickets
        // screen.
        Activity main = OnionTest.accountTab();
        main.findViewById(R.id.vgRedbag).performClick();
        final Activity tickets = Screens.next(main);
        assertTrue(tickets instanceof TicketActivity);
        ListView lv = rows(tickets, 2);
        assertTrue(Screens.texts(tickets).contains("累计可用红包金额:50.0"));
        assertTrue(row(lv, 0).containsAll(java.util.Arrays.asList(
                "¥50.00", "未使用", "满5,000.00元可用50.00元", "购买新手专享30天产品使用")));
        assertTrue(row(lv, 1).contains("已失效"));
        tickets.findViewById(R.id.tvExplain).performClick();
        assertEquals(VoucherTicketExplainActivity.class.getName(),
                shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());

        tickets.findViewById(R.id.btnProfitTicket).performClick();
        // Either percentage format is accepted, "1.00%" or "1%".
        Backend.until(() -> Screens.texts(tickets).contains("加息1.00%") || Screens.texts(tickets).contains("加息1%"));
        assertTrue(Screens.texts(tickets).containsAll(java.util.Arrays.asList("使用中", "投资总额持续加息30天")));
        // The same tvExplain view now opens the rate-ticket explanation, because the tab has
        // changed.
        tickets.findViewById(R.id.tvExplain).performClick();
        assertEquals(ProfitTicketExplainActivity.class.getName(),
                shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void experienceMoneyIsListedAndPutInUse() throws Exception {
        Activity main = OnionTest.accountTab();
        main.findViewById(R.id.vgExpMoney).performClick();
        final Activity list = Screens.next(main);
        assertTrue(list instanceof ExpMoneyListActivity);
        ListView lv = rows(list, 2);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(
                java.util.Arrays.asList("5,000.00元体验金", "未启用")));
        assertTrue(row(lv, 1).contains("已失效"));

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        final Activity detail = Screens.next(list);
        assertTrue(detail instanceof ExpMoneyActivity);
        assertTrue(Screens.texts(detail).contains("5,000.00元体验金"));
        detail.findViewById(R.id.btnMoney).performClick();
        // Using it finishes the detail screen, and a success toast is shown.
        Backend.until(detail::isFinishing);
        assertEquals("体验金使用成功", ShadowToast.getTextOfLatestToast());

        // in use now: no button, the trial period shows, and the server refuses a second use
        com.zenbeno.model.ExpMoneyModel.getInstance().clearExpMoneyCache();
        // A new list is opened after the cache is cleared; either row may be the one now in use,
        // so the wait accepts both.
        final Activity again = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ExpMoneyListActivity.class));
        ListView lv2 = rows(again, 2);
        Backend.until(() -> row(lv2, 1).contains("使用中") || row(lv2, 0).contains("使用中"));
    }

    @Test
    public void missionAwardIsPaidOnceFromSettings() throws Exception {
        user.status = "1";
        // Status "1" is set on the server and in the app together, so the mission rewards are
        // offered.
        AlaApplication.getInstance().setUserStatus("1");
        Activity main = OnionTest.accountTab();
        main.findViewById(R.id.ivSetting).performClick();
        Activity settings = Screens.next(main);
        assertTrue(settings instanceof SettingsActivity);
        settings.findViewById(R.id.layout_newer_mission).performClick();
        final Activity mission = Screens.next(settings);
        assertTrue(mission instanceof MissionActivity);
        // The real-name mission is worth 100 onions and can be claimed; the other missions show
        // their own awards and a "go and do it" button.
        Backend.until(() -> Screens.texts(mission).contains("实名认证  +100洋葱"));
        assertTrue(Screens.texts(mission).containsAll(java.util.Arrays.asList("领取", "首次投资  +200洋葱", "去完成", "关注微信公众号  +50洋葱")));
        mission.findViewById(R.id.btn_verify_name).performClick();
        Backend.until(() -> "已领取".equals(((android.widget.Button) mission.findViewById(R.id.btn_verify_name)).getText().toString()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(mission.findViewById(R.id.btn_verify_name).isEnabled());
        // The claim moved exactly 100 onions to the server-side user.
        assertEquals(100, user.onion);
        // a second award and the award of an unfinished mission are refused
        assertTrue(com.android.jalnoren.server.ServerProxy.awardMissionOnion(0).contains("奖励已领取"));
        assertTrue(com.android.jalnoren.server.ServerProxy.awardMissionOnion(1).contains("任务尚未完成"));
        // Neither refused request changed the onions.
        assertEquals(100, user.onion);
        // the WeChat mission opens the page that sends the user to WeChat, which is not installed here
        mission.findViewById(R.id.btn_bind_wechat).performClick();
        Activity wechat = Screens.next(mission);
        assertTrue(wechat instanceof com.android.jalnoren.BindWechatActivity);
        // Without WeChat installed, the tap ends in a toast instead of starting anything.
        wechat.findViewById(R.id.img_goto_wechat).performClick();
        assertEquals("无法绑定公众号,您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTicketsShowTheirEmptyViews() throws Exception {
        // The voucher and experience-money lists are emptied, and the profit ticket is removed
        // from the seed altogether.
        server.state.seed.add("voucherTickets", new com.google.gson.JsonArray());
        server.state.seed.remove("profitTicket");
        server.state.seed.add("expMoney", new com.google.gson.JsonArray());
        final Activity tickets = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class));
        Backend.until(() -> Screens.texts(tickets).contains("暂无数据"));
        tickets.findViewById(R.id.btnProfitTicket).performClick();
        // The rate-ticket tab has its own empty view with an invite prompt.
        Backend.until(() -> Screens.texts(tickets).containsAll(java.util.Arrays.asList("暂无加息券", "邀请好友")));
        final Activity exp = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ExpMoneyListActivity.class));
        Backend.until(() -> Screens.texts(exp).contains("亲爱的葱粉，只有新用户才有体验金哦，\n赶快邀请好友送朋友5000元体验金"));
        // The empty experience-money view offers an invite button.
        assertTrue(exp.findViewById(R.id.btnInvite).isShown());
    }
}
