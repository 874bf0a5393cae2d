/*
 * Checks the network layer below the screens against the stub server: ServerProxy calls and their
 * parsing into maps, how UrlConnAlaClient signs parameters and decides when to send the session,
 * and the banner repository chain with AgeraAla's parsing. CacheEntity expiry is checked on its
 * own, without the server. setUp starts a server for each test and tearDown stops it. The sign and
 * session tests build a client directly instead of going through ServerProxy.
 */
package com.android.jalnoren.server;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.google.android.agera.Result;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.cache.CacheEntity;
import com.zenbeno.model.BannerModel;
import com.zenbeno.model.bean.BannerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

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
    public void signedCallIsAnsweredAndDataKeptOnlyOnSuccess() {
        Map<String, Object> ok = ServerProxy.searchFlashAds();
        // A success carries code "0", and its data includes an imageUrl.
        assertEquals("0", ok.get("code"));
        assertTrue(ok.get("data").toString().contains("imageUrl"));

        // A non-"0" code keeps the message but drops data. An empty string gives an empty map
        // rather than a failure.
        Map<String, Object> refused = ServerProxy.toMap("{\"code\":\"5\",\"message\":\"no\",\"data\":{}}");
        assertEquals("no", refused.get("message"));
        assertFalse(refused.containsKey("data"));
        assertTrue(ServerProxy.toMap("").isEmpty());
    }

    @Test
    public void signSortsKeysAndSkipsTheAvatarPhoto() {
        UrlConnAlaClient client = new UrlConnAlaClient();
        List<IAlaClient.AlaParam> a = new ArrayList<>();
        a.add(new IAlaClient.AlaParam("b", "2"));
        a.add(new IAlaClient.AlaParam("a", "1%"));
        List<IAlaClient.AlaParam> b = new ArrayList<>(a);
        Collections.reverse(b);
        // The same two parameters in opposite order sign alike, so the order of the list does not
        // change the signature.
        assertEquals(client.sign(a, Collections.<String>emptySet()), client.sign(b, Collections.<String>emptySet()));
        // With the avatar method's ignore set, a signature over a plus photo equals b's without
        // it. So photo is left out of the signature for that method.
        a.add(new IAlaClient.AlaParam("photo", "xyz"));
        assertEquals(client.sign(b, Collections.<String>emptySet()),
                client.sign(a, client.createIgnoreKey("ala.onion.user.avatar")));
    }

    @Test
    public void sessionIsSentOnlyWhereTheMethodNeedsIt() {
        UrlConnAlaClient client = new UrlConnAlaClient();
        assertFalse(client.needSession(ServerProxy.method_login));
        assertFalse(client.needSession(ServerProxy.METHOD_GET_ONLINE_GIF));
        assertTrue(client.needSession(ServerProxy.METHOD_GET_OWNER_STATUS));

        // No user has logged in on this server, so the session s1 is unknown to it and the owner
        // status call comes back with ERROR_INVALID_SESSION.
        AlaApplication.getInstance().setSessionId("s1");
        AlaApplication.getInstance().setAppKey("k1");
        Map<String, Object> answer = ServerProxy.toMap(ServerProxy.getOwnerStatus());
        assertEquals(AlaApplication.ERROR_INVALID_SESSION, answer.get("code"));
    }

    @Test
    public void repositoryChainParsesSuccessAndFailure() throws Exception {
        Result<BannerBean> banner = Backend.first(BannerModel.getInstance().queryBanner("register"));
        assertTrue(banner.get().getImage().endsWith("/banner/register.png"));

        // The server has no banner for nowhere, so the chain yields a failed Result instead of
        // throwing.
        Result<BannerBean> missing = Backend.first(BannerModel.getInstance().queryBanner("nowhere"));
        assertTrue(missing.failed());

        // A non-success code becomes an AgeraException that carries both the code and the message.
        Result<String> refused = new AgeraAla.NetworkStringFunc().apply("{\"code\":\"7\",\"message\":\"busy\"}");
        AgeraException e = (AgeraException) refused.getFailure();
        assertEquals("7", e.getCode());
        assertEquals("busy", AgeraException.getErrorMsg(e));
    }

    @Test
    public void cacheEntryExpiresAfterItsLifetime() throws Exception {
        // The lifetime is 1000 ms. Sleeping 1100 ms passes it, while the no-expire entry stays
        // valid.
        CacheEntity<String> entry = CacheEntity.create("v", 1000);
        CacheEntity<String> kept = CacheEntity.createNoExpire("v");
        assertFalse(entry.isExpire());
        Thread.sleep(1100);
        assertTrue(entry.isExpire());
        assertFalse(kept.isExpire());
    }
}
