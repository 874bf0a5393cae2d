/*
 * Drives the share screen to each target and checks the request the app hands to its local WeChat,
 * Weibo and Tencent API objects, plus the link encoded in the QR screen's image. setUp logs a user
 * in and registers a stub simpledata handler that returns that user's id, mobile and nickname. It
 * then loads the owner data once so the screens find it ready. The expected invite link is the
 * mobile plus the user id in Base64. The Moments variant uses share_pub_url and the parameter
 * spelled recomendId. The last test logs the user out, so the server refuses the share texts and
 * the screen uses its string resources.
 */
package com.android.jalnoren.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.QrActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.ShareActivity;
import com.google.gson.JsonArray;
import com.zenbeno.model.OwnerModel;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app to WeChat, Weibo, QQ and Qzone, and by QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StubServer server;
    private State.User me;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        me = Backend.loggedIn(server, "13800000001");
        me.nickname = "小洋";
        // The account tab's data (another part of the server): what the QR screen reads.
        server.on("ala.onion.query.user.simpledata", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", req.user().id);
            o.addProperty("mobile", req.user().mobile);
            o.addProperty("nickname", req.user().nickname);
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        });
        Backend.first(OwnerModel.getInstance().getOwnerData()); // loaded by the account tab before My Onion opens sharing
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Intent intent(Class<?> c) {
        // Intents are built on Robolectric's application, since the activities are started without
        // a caller screen.
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static SendMessageToWX.Req wx() {
        // This is the last request recorded by the app's WeChat API object. Tests poll it until it
        // is non-null or has the wanted scene.
        return ((WXAPIFactory.LocalApi) AlaApplication.api).getLastReq();
    }

    private String inviteQuery() {
        // NO_WRAP keeps the Base64 id on one line inside the URL; an id of "1", for example, would
        // give recommendId=MQ==.
        return "phoneNo=13800000001&recommendId=" + Base64.encodeToString(me.id.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void theAppIsSharedToWeChatFriendsAndMoments() throws Exception {
        Activity share = Screens.start(intent(ShareActivity.class)); // as My Onion's "赚取洋葱" opens it
        share.findViewById(R.id.share_btn_wechat).performClick();
        Backend.until(() -> wx() != null);
        SendMessageToWX.Req req = wx();
        assertEquals("洋葱先生邀你一起理财", req.message.title);
        assertEquals("注册就送体验金，收益天天拿", req.message.description);
        // WeChat friends use the session scene and qr_url with the plain invite query.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(AlaApplication.qr_url + inviteQuery(), req.message.mediaObject.webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // Moments switches to the timeline scene, share_pub_url and the query spelled recomendId.
        share.findViewById(R.id.share_btn_pyq).performClick();
        Backend.until(() -> wx().scene == SendMessageToWX.Req.WXSceneTimeline);
        assertEquals("洋葱先生邀你一起理财", wx().message.title);
        assertEquals(AlaApplication.share_pub_url + inviteQuery().replace("recommendId", "recomendId"),
                wx().message.mediaObject.webpageUrl);
    }

    @Test
    public void theAppIsSharedToWeiboQqAndQzone() throws Exception {
        Activity share = Screens.start(intent(ShareActivity.class));
        WeiboShareSDK.LocalShareAPI weibo = (WeiboShareSDK.LocalShareAPI) AlaApplication.mWeiboShareAPI;
        share.findViewById(R.id.share_btn_weibo).performClick();
        Backend.until(() -> weibo.getLastRequest() != null);
        SendMessageToWeiboRequest w = weibo.getLastRequest();
        assertEquals("洋葱先生邀你一起理财", w.message.mediaObject.title);
        // Weibo links to share_pub_url with the phoneNo query.
        assertTrue(w.message.mediaObject.actionUrl.startsWith(AlaApplication.share_pub_url + "phoneNo="));
        assertTrue(w.message.mediaObject.thumbData.length > 0);

        // The QQ and Qzone image is a logo served by this stub server, so its port is part of the
        // expected URL.
        String logo = "http://127.0.0.1:" + server.port() + "/share/logo.png";
        share.findViewById(R.id.share_btn_qq).performClick();
        // QQ shares report completion only by a toast. That toast is reset before Qzone, so the
        // same text can be waited for again.
        Backend.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("洋葱先生邀你一起理财", AlaApplication.mTencent.getLastParams().getString("title"));
        assertEquals(logo, AlaApplication.mTencent.getLastParams().getString("imageUrl"));
        assertTrue(AlaApplication.mTencent.getLastParams().getString("targetUrl").startsWith(AlaApplication.qr_url));

        ShadowToast.reset();
        share.findViewById(R.id.share_btn_qzone).performClick();
        Backend.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Qzone takes imageUrl as a list, and QQ as a single string.
        assertEquals(logo, AlaApplication.mTencent.getLastParams().getStringArrayList("imageUrl").get(0));
        assertTrue(AlaApplication.mTencent.getLastParams().getString("targetUrl").startsWith(AlaApplication.share_pub_url));
    }

    @Test
    public void theQrCodeShowsTheInvitationLink() throws Exception {
        Activity share = Screens.start(intent(ShareActivity.class));
        share.findViewById(R.id.share_btn_qr).performClick();
        Backend.until(() -> shadowOf(share).peekNextStartedActivity() != null);
        Activity qr = Screens.next(share);
        assertTrue(qr instanceof QrActivity);
        Backend.until(() -> Screens.texts(qr).contains("小洋"));
        // Reads the image's pixels and decodes them with ZXing, so the check is on the encoded
        // content rather than on the picture.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(AlaApplication.qr_url + "phoneNo=13800000001&recommendId="
                + Base64.encodeToString(me.id.getBytes(), Base64.NO_WRAP), text);
    }

    @Test
    public void withoutTheServerTextsTheShareUsesItsOwn() throws Exception {
        server.state.logout(me); // the share text is refused with code 21
        Activity share = Screens.start(intent(ShareActivity.class));
        share.findViewById(R.id.share_btn_wechat).performClick();
        Backend.until(() -> wx() != null);
        // Without server texts, friends get share_title and share_desc, and Moments gets
        // share_title_public.
        assertEquals(share.getString(R.string.share_title), wx().message.title);
        assertEquals(share.getString(R.string.share_desc), wx().message.description);
        share.findViewById(R.id.share_btn_pyq).performClick();
        Backend.until(() -> wx().scene == SendMessageToWX.Req.WXSceneTimeline);
        assertEquals(share.getString(R.string.share_title_public), wx().message.title);

    }
}
