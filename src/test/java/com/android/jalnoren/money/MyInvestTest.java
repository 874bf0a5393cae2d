package com.android.jalnoren.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.jalnoren.Backend;
import com.android.jalnoren.Change2FixedActivity;
import com.android.jalnoren.Change2FixedExplainActivity;
import com.android.jalnoren.FixedInvestAccountActivity;
import com.android.jalnoren.FixedOverRecordActivity;
import com.android.jalnoren.Huoqi2DingqiRecordActivity;
import com.android.jalnoren.InvestingDetailActivity;
import com.android.jalnoren.MyInvestActivity;
import com.android.jalnoren.PocketInvestAccountActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RedeemActivity;
import com.android.jalnoren.RedeemExplainActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SingleInvestDetailActivity;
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

/** My investments: a fixed account, one investment's detail and parts, its end type, over records; the pocket's records and explains. */
@RunWith(RobolectricTestRunner.class)
public class MyInvestTest {

    private StubServer server;
    private State.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800000001");
        user.name = "张三";
        user.balance = 50000;
        user.payPassword = "123456";
        user.signed = true;
        assertTrue(ServerProxy.invest("3000", "123456", "dingqi", "102", null, true).contains("\"code\":\"0\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** My investments as the account tab opens it, then the account of its first product (the list's row 1). */
    private Activity account(String product, String shows) throws Exception {
        final Activity mine = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyInvestActivity.class));
        Backend.until(() -> Ui.shows(mine, product));
        ((ListView) mine.findViewById(R.id.lv_accounts)).getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity account = Screens.next(mine);
        Backend.until(() -> Ui.shows(account, shows));
        return account;
    }

    @Test
    public void fixedAccountOpensTheInvestmentsDetailAndItsParts() throws Exception {
        Activity fixed = account("稳盈90天", "3,000.00 元");
        assertTrue(fixed instanceof FixedInvestAccountActivity);
        assertTrue(Ui.shows(fixed, "稳盈90天总额（元）"));
        assertTrue(Ui.shows(fixed, "投资中"));
        ((ListView) fixed.findViewById(R.id.lv_invest_records)).getChildAt(1).findViewById(R.id.layout_content).performClick();
        final Activity single = Screens.next(fixed);
        assertTrue(single instanceof SingleInvestDetailActivity);
        Backend.until(() -> Ui.shows(single, "3,000.00"));
        String texts = Screens.texts(single).toString();
        assertTrue(texts, texts.contains("7.50%") && texts.contains("到期回款"));
        single.findViewById(R.id.layout_invest).performClick();
        final Activity parts = Screens.next(single);
        assertTrue(parts instanceof InvestingDetailActivity);
        Backend.until(() -> Ui.shows(parts, "3,000.00元"));
    }

    @Test
    public void endTypeIsKeptAndOverRecordsShowTheirEmptyView() throws Exception {
        Activity fixed = account("稳盈90天", "锁定期到期之后：本金自动复投本产品");
        ListView records = (ListView) fixed.findViewById(R.id.lv_invest_records);
        records.getChildAt(1).findViewById(R.id.layout_triangle).performClick();
        ((RadioButton) records.getChildAt(1).findViewById(R.id.rb_2_pocket)).performClick();
        Backend.until(() -> ServerProxy.queryUserFixedAccount("dingqi", "102", "0", "20").contains("\"endtype\":1"));
        final Activity again = Screens.start(fixed.getIntent());
        Backend.until(() -> Ui.shows(again, "锁定期到期之后：本金转至洋葱钱包"));

        fixed.findViewById(R.id.ivRight).performClick();
        final Activity over = Screens.next(fixed);
        assertTrue(over instanceof FixedOverRecordActivity);
        Backend.until(() -> Ui.shows(over, "暂无数据"));
    }

    @Test
    public void aSeedInvestmentPastItsDaysShowsInTheOverRecordsWithItsProfit() throws Exception {
        Backend.loggedIn(server, "13900000011");
        Activity fixed = account("稳盈90天", "5,000.00 元");
        fixed.findViewById(R.id.ivRight).performClick();
        final Activity over = Screens.next(fixed);
        assertTrue(over instanceof FixedOverRecordActivity);
        Backend.until(() -> Ui.shows(over, "5,093.75元"));
        assertTrue(Ui.shows(over, "本金已自动复投本产品"));
    }

    @Test
    public void pocketShowsItsMovesToFixedAndTheExplains() throws Exception {
        assertTrue(ServerProxy.invest("20000", "123456", "huoqi", "1", null, true).contains("\"code\":\"0\""));
        assertTrue(ServerProxy.huo2Ding("dingqi", 102, "5000", "123456").contains("\"code\":\"0\""));
        final Activity pocket = account("洋葱钱包", "15,000.00");
        assertTrue(pocket instanceof PocketInvestAccountActivity);
        pocket.findViewById(R.id.tv_change_records).performClick();
        final Activity moves = Screens.next(pocket);
        assertTrue(moves instanceof Huoqi2DingqiRecordActivity);
        Backend.until(() -> Ui.shows(moves, "5,000.00元") && Ui.shows(moves, "稳盈90天"));

        pocket.findViewById(R.id.btn_redeem).performClick();
        Activity redeem = Screens.next(pocket);
        assertTrue(redeem instanceof RedeemActivity);
        redeem.findViewById(R.id.tvRight).performClick();
        final Activity explain = Screens.next(redeem);
        assertTrue(explain instanceof RedeemExplainActivity);
        Backend.until(() -> Ui.shows(explain, "单次赎回上限50,000元"));

        pocket.findViewById(R.id.btn_change_2_fixed).performClick();
        Activity change = Screens.next(pocket);
        assertTrue(change instanceof Change2FixedActivity);
        change.findViewById(R.id.tvRight).performClick();
        Activity changeExplain = Screens.next(change);
        assertTrue(changeExplain instanceof Change2FixedExplainActivity);
        assertTrue(Ui.shows(changeExplain, "活期转定期说明"));
    }
}
