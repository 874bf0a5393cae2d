/*
 * Tests web pages that talk to the app through the JS bridge, and sharing pages and notices into
 * IM chats. setUp adds a friend account, logs the main user in, registers a partner handler that
 * lists the friends field, and logs into IM as the main user. A test opens a page from the home
 * screen and then acts as the page by sending handler calls through the BridgeWebView. Each call
 * carries a new callback name cb1, cb2 and so on, and its answer is the last evaluated script that
 * mentions that name. Shares to contacts or groups are checked by logging into IM as the receiver
 * and rendering the conversation's last message with ChatAdapter.
 */
package com.android.jalnoren.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.NoticeActivityDetailActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.WebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnoren.txchat.activity.TxShareContactActivity;
import com.jalnoren.txchat.adapter.ChatAdapter;
import com.jalnoren.txchat.message.MessageFactory;
import com.jalnoren.txchat.message.ShareMessage;
import com.jalnoren.txchat.message.TxMessage;
import com.jalnoren.txchat.model.TxGroupInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Web pages talking to the app through the JS bridge, and pages and notices shared to chat contacts and groups. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    private StubServer server;
    private State.User me, friend;
    private String host;
    /**
     * Empty unless a test adds users. The partner handler lists exactly these, so a test that adds
     * none gets an empty friend list.
     */
    private final List<State.User> friends = new ArrayList<>();
    private BridgeWebView bridge;
    private ShadowWebView page;
    /**
     * Numbers the callback names. answer() relies on it still pointing at the latest call.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = "http://127.0.0.1:" + server.port();
        // The friend is created before the main login, and gets a nickname so pickers and dialogs
        // can show it.
        friend = server.state.addUser("13800000002", "abc12345");
        friend.nickname = "老王";
        me = Backend.loggedIn(server, "13800000001");
        // The chat part's friend list (another part of the server): what the contact picker reads.
        server.on("ala.onion.easemob.partner", req -> {
            req.user();
            JsonArray a = new JsonArray();
            // Each friend becomes an object with uId and nn.
            for (State.User u : friends) {
                JsonObject o = new JsonObject();
                o.addProperty("uId", u.id);
                o.addProperty("nn", u.nickname);
                a.add(o);
            }
            return a;
        });
        im(me.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The IM login the app does after its own. */
    static void im(String id) throws Exception {
        TIMUser u = new TIMUser();
        u.setIdentifier(id);
        // A one-element array, so the anonymous callback can set it. onError leaves it false, so a
        // failed login never satisfies the wait.
        final boolean[] done = {false};
        TIMManager.getInstance().login(0, u, "sig", new TIMCallBack() {
            public void onError(int i, String s) { }
            public void onSuccess() { done[0] = true; }
        });
        Backend.until(() -> done[0]);
    }

    /** A web page opened from the home tab's link, as the user taps it. */
    private Activity openPage() throws Exception {
        // The link is tapped only once the home screen shows its loaded figure.
        Activity main = Screens.next(Screens.launch());
        Backend.until(() -> Screens.texts(main).toString().contains("152,300,000.00"));
        main.findViewById(R.id.vScience).performClick();
        Activity web = Screens.next(main);
        page = shadowOf((BridgeWebView) web.findViewById(R.id.webview));
        // The page is loaded with the user's session and app key in the query.
        assertTrue(page.getLastLoadedUrl().contains("/h5/about.html?sessionId=" + me.sessionId + "&appKey=" + me.appKey));
        // The bridge is registered on the page as a JS interface under this name. The tests call
        // send on it the way the page would.
        bridge = (BridgeWebView) page.getJavascriptInterface("WebViewJavascriptBridge");
        return web;
    }

    /** The page calls a handler; returns the script the app answers it with. */
    private String call(String handler, String data) throws Exception {
        // Each call gets a new name, and the wait looks for that name, so an earlier answer is not
        // mistaken for this one.
        final String cb = "cb" + (++calls);
        bridge.send(handler, data, cb);
        Backend.until(() -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().contains(cb));
        return page.getLastEvaluatedJavascript();
    }

    /** The answer to the page's last call once it comes. */
    private String answer() throws Exception {
        // Waits again under the same name for answers that arrive after a later click rather than
        // right away.
        final String cb = "cb" + calls;
        Backend.until(() -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().contains(cb));
        return page.getLastEvaluatedJavascript();
    }

    private String message(String key, String title) {
        // For example, message("wxMessage", "x") gives
        // wxMessage:{title:'x',desc:'年化9%',imgUrl:'<host>/p/101.png',url:'<host>/p/101.html'}, one
        // entry of a config object.
        return key + ":{title:'" + title + "',desc:'年化9%',imgUrl:'" + host + "/p/101.png',url:'" + host + "/p/101.html'}";
    }

    private static String result(String json) {
        // This is the opening of the answer script: the JSON is quoted as a JS string and passed
        // to the callback looked up on window, if that callback exists. The callback name follows
        // this text, so tests compare with startsWith.
        return "(function(f){if(f)f(" + org.json.JSONObject.quote(json) + ");})(window[";
    }

    static SendMessageToWX.Req wx() {
        return ((com.tencent.mm.sdk.openapi.WXAPIFactory.LocalApi) AlaApplication.api).getLastReq();
    }

    /** Picks the row named name in the contact picker and confirms or cancels the share dialog. */
    private static Dialog pick(Activity picker, String name) throws Exception {
        // Renders each adapter row and clicks the first one whose texts contain name, then returns
        // the dialog that opens. When no row matches, the failure lists the first row's texts.
        ListView lv = (ListView) picker.findViewById(R.id.lv);
        Backend.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (Screens.texts(row).contains(name)) {
                lv.performItemClick(row, i, i);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " not in " + Screens.texts(lv.getAdapter().getView(0, null, lv)));
    }

    /** The last message of the user's conversation, as the chat screen shows it. */
    private List<String> lastMessage(String user, TIMConversationType type, String peer) throws Exception {
        // Switches IM to the given user. Anything after this in the test runs as that user.
        im(user);
        TIMMessage m = TIMManager.getInstance().getConversation(type, peer).getLastMsgs(1).get(0);
        TxMessage msg = MessageFactory.getMessage(m);
        assertTrue(msg instanceof ShareMessage);
        // The started WebActivity is the context that ChatAdapter inflates the bubble with.
        Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", host));
        View bubble = new ChatAdapter(a, Collections.singletonList(msg)).getView(0, null, new FrameLayout(a));
        List<String> texts = Screens.texts(bubble);
        // The summary is added so that both the bubble and the conversation list text can be
        // checked.
        texts.add(msg.getSummary());
        return texts;
    }

    @Test
    public void thePageIsAnsweredWhenReadyAndConfiguredAndGetsItsShareMenu() throws Exception {
        Activity web = openPage();
        assertTrue(call("ready", "").startsWith(result("{\"status\":\"success\"}")));
        View menu = web.findViewById(R.id.ivRight);
        // The menu stays hidden until a config asks for showMenu.
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(call("config", "{showMenu:true," + message("wxMessage", "洋葱钱包") + "}")
                .startsWith(result("{\"status\":\"success\"}")));
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        List<String> texts = Screens.texts(web);
        assertTrue(texts.toString(), texts.contains("微信好友") && texts.contains("取消"));
        // Only wxMessage was configured, so the menu offers WeChat friends and cancel, but not
        // Moments or the app's own contacts.
        assertFalse(texts.contains("微信朋友圈"));
        assertFalse(texts.contains("洋葱好友"));
    }

    @Test
    public void aPageSharedToWeChatSendsItsTitleAndLinkAndTellsThePage() throws Exception {
        Activity web = openPage();
        call("config", "{" + message("wxMessage", "新手专享30天") + "}");
        // The page asks for the share menu. Its callback is answered only once the share
        // completes.
        bridge.send("menu:share", "", "cb" + (++calls));
        Backend.until(() -> Screens.texts(web).contains("微信好友"));
        Backend.until(() -> {
            web.findViewById(R.id.tvShareWX).performClick(); // does nothing until the thumbnail has loaded
            return wx() != null && "新手专享30天".equals(wx().message.title);
        });
        assertEquals(host + "/p/101.html", wx().message.mediaObject.webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx().scene);
        // The answer names the type that was shared, and the menu is closed afterwards.
        assertTrue(answer().startsWith(result("{\"status\":\"success\",\"data\":{\"type\":\"wxMessage\"}}")));
        assertFalse(Screens.texts(web).contains("微信好友"));
    }

    @Test
    public void aProductPageSharedToAChatGroupArrivesThere() throws Exception {
        // The array lets the callback pass back the new group's id.
        final String[] group = {null};
        TIMGroupManager.getInstance().createGroup("理财群", "Private", Collections.singletonList(friend.id),
                new TIMValueCallBack<String>() {
                    public void onError(int i, String s) { }
                    public void onSuccess(String id) { group[0] = id; }
                });
        Backend.until(() -> group[0] != null);
        // The group list is reloaded, and the test waits until the new group is among the Private
        // groups before the picker reads it.
        TxGroupInfo.getInstance().load(null);
        Backend.until(() -> !TxGroupInfo.getInstance().getGroupListByType("Private").isEmpty());

        Activity web = openPage();
        call("config", "{" + message("appMessage", "新手专享30天") + "}");
        // With an appMessage configured, this handler opens the contact picker instead of a menu.
        bridge.send("menu:share:appmessage", "", "cb" + (++calls));
        Backend.until(() -> shadowOf(web).peekNextStartedActivity() != null);
        Activity picker = Screens.next(web);
        assertTrue(picker instanceof TxShareContactActivity);
        Dialog dialog = pick(picker, "理财群");
        // The confirm dialog shows the configured title before sending.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("新手专享30天"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming answers the page with success and closes the picker.
        assertTrue(answer().startsWith(result("{\"status\":\"success\"}")));
        assertTrue(picker.isFinishing());

        // The group share is read back as the friend, in the group's conversation.
        List<String> shown = lastMessage(friend.id, TIMConversationType.Group, group[0]);
        assertTrue(shown.toString(), shown.contains("新手专享30天") && shown.contains("年化9%"));
    }

    @Test
    public void aNoticeSharedToAChatContactArrivesInTheirConversation() throws Exception {
        // Listing the friend as a partner makes him appear in the picker.
        friends.add(friend);
        Activity notice = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NoticeActivityDetailActivity.class)
                .putExtra("url", host + "/notice/7.html").putExtra("title", "新春活动").putExtra("from", "msg"));
        notice.findViewById(R.id.iv_share).performClick();
        // The share icon opens a popup instead of an activity, so it is fetched from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Screens.texts(popup.getContentView()).contains("洋葱好友"));
        popup.getContentView().findViewById(R.id.share_btn_onion).performClick();
        Activity picker = Screens.next(notice);
        Dialog dialog = pick(picker, "老王");
        dialog.findViewById(R.id.btn_confirm).performClick();
        Backend.until(picker::isFinishing);

        // A contact share lands in the friend's conversation with the sender's id.
        List<String> shown = lastMessage(friend.id, TIMConversationType.C2C, me.id);
        // Contact shares show the 【图文分享】 label in the bubble or in the summary.
        assertTrue(shown.toString(), shown.toString().contains("【图文分享】"));
    }

    @Test
    public void aNoticeSharedToWeChatLinksThePageWithoutTheUsersSession() throws Exception {
        Activity notice = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NoticeActivityDetailActivity.class)
                .putExtra("url", host + "/notice/7.html").putExtra("title", "新春活动").putExtra("from", "msg"));
        notice.findViewById(R.id.iv_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_btn_wechat).performClick();
        // The link is the notice URL exactly as passed in, with no session or appKey added.
        assertEquals(host + "/notice/7.html", wx().message.mediaObject.webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx().scene);
    }

    @Test
    public void anEmptyConfigAndCancelledSharesAnswerFail() throws Exception {
        friends.add(friend);
        Activity web = openPage();
        // An empty config is answered with fail. The config after it gives the menu something to
        // share.
        assertTrue(call("config", "").startsWith(result("{\"status\":\"fail\"}")));
        call("config", "{" + message("appMessage", "稳盈90天") + "}");

        bridge.send("menu:share", "", "cb" + (++calls));
        Backend.until(() -> Screens.texts(web).contains("取消"));
        // Cancelling the menu answers fail with the type menu:share.
        web.findViewById(R.id.tvShareCancel).performClick();
        assertTrue(answer().startsWith(result("{\"status\":\"fail\",\"data\":{\"type\":\"menu:share\"}}")));

        bridge.send("menu:share:appmessage", "", "cb" + (++calls));
        Backend.until(() -> shadowOf(web).peekNextStartedActivity() != null);
        Activity picker = Screens.next(web);
        // Cancelling in the confirm dialog also answers fail.
        pick(picker, "老王").findViewById(R.id.btn_cancel).performClick();
        assertTrue(answer().startsWith(result("{\"status\":\"fail\"}")));
    }

    @Test
    public void withNoFriendsNorGroupsThePickerShowsItsEmptyView() throws Exception {
        im("90001"); // a new IM user in no group
        TxGroupInfo.getInstance().load(null);
        // The new user belongs to no Private group, so the picker has no groups to list.
        Backend.until(() -> TxGroupInfo.getInstance().getGroupListByType("Private").isEmpty());
        Activity picker = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TxShareContactActivity.class)
                .putExtra("isFrom", 2).putExtra("title", "t").putExtra("content", "c"));
        Backend.until(() -> Screens.texts(picker).contains("暂无好友"));
        // With no rows, the list is hidden and the empty view is shown in its place.
        assertEquals(View.GONE, picker.findViewById(R.id.lv).getVisibility());
    }
}
