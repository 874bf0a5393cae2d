/*
 * Robolectric tests of app start-up against a StubServer that setUp starts and tearDown stops
 * around each test. Each test launches the launcher activity and checks what follows it. With
 * nothing preset, MainActivity's home tab shows figures from the stub server. With a version and
 * session preset, a skip button counts down before MainActivity opens. With the server stopped, a
 * timeout toast appears, yet MainActivity still opens. Results that come from background work are
 * handed to Backend.until as conditions rather than asserted at once.
 */
package com.android.jalnoren.start;

import android.app.Activity;
import android.widget.Button;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.server.ServerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher screen, its branches, and the main screen's home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void firstLaunchEntersTheHomeTabLoggedOut() throws Exception {
        Activity splash = Screens.launch();
        final Activity main = Screens.next(splash);
        assertTrue(main instanceof MainActivity);
        assertEquals("1.0", AlaApplication.getInstance().getVersion());
        // The amount is matched within the joined text of all the screen's texts.
        Backend.until(() -> Screens.texts(main).toString().contains("152,300,000.00"));
        Backend.until(() -> Screens.texts(main).contains("立即投资"));
    }

    @Test
    public void loggedInLaunchShowsTheFlashAdThenCountsDownToHome() throws Exception {
        // Presetting the version that a first launch records, plus a session id, makes this a
        // repeat, logged-in launch.
        AlaApplication.getInstance().setVersion("1.0");
        AlaApplication.getInstance().setSessionId("old-session");
        final Activity splash = Screens.launch();
        final Button skip = (Button) splash.findViewById(R.id.btn_off);
        // The skip button's label carries the countdown, so a label starting with 3s shows the
        // count has begun.
        Backend.until(() -> skip.getText().toString().startsWith("3s"));
        Backend.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(Screens.next(splash) instanceof MainActivity);
    }

    @Test
    public void noAnswerFromTheServerToastsAndGoesOn() throws Exception {
        AlaApplication.getInstance().setVersion("1.0");
        AlaApplication.getInstance().setSessionId("old-session");
        // The server is stopped before launch, so the start-up request has nothing to answer it.
        server.stop();
        // ServerProxy.baseUrl is static, so this address stays in place after the test unless
        // something resets it.
        ServerProxy.baseUrl = "http://127.0.0.1:1/aop-open/router?";
        final Activity splash = Screens.launch();
        Backend.until(() -> ShadowToast.showedToast("服务器响应超时"));
        Backend.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(Screens.next(splash) instanceof MainActivity);
        // A fresh server is put in the field so that tearDown has a running server to stop.
        server = Backend.start();
    }
}
