package com.android.jalnoren;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's example, not a test of the suite: does the host's part and no more. It starts the
 * backend stand-in, launches the manifest's launcher activity under Robolectric, follows it to the
 * screen it opens and prints what that screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        Activity splash = Screens.launch();
        Activity main = Screens.next(splash);
        Backend.until(() -> Screens.texts(main).size() > 8);
        System.out.println(main.getClass().getSimpleName() + ": " + Screens.texts(main));
        server.stop();
    }
}
