package com.android.jalnoren;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's example, not a test of the suite: does the host's part and no more. It starts the
 * backend stand-in, launches the manifest's launcher activity under Robolectric, follows it to the
 * screen it opens and prints what each screen shows, then each tab of the main screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        Activity splash = Screens.launch();
        System.out.println(splash.getClass().getSimpleName() + ": " + Screens.texts(splash));
        Activity main = Screens.next(splash);
        // Waits for more than eight texts on the main screen, so the printed line is not just its
        // first, still-empty layout.
        Backend.until(() -> Screens.texts(main).size() > 8);
        System.out.println(main.getClass().getSimpleName() + ": " + Screens.texts(main).toString().replace("\n", " "));
        for (int tab : new int[]{R.id.tab_dingqi, R.id.tab_market, R.id.tab_account, R.id.tab_home}) {
            main.findViewById(tab).performClick();
            // Each tab gets at least three rounds of 100 ms and at most thirty (3 s); past the
            // third round it keeps waiting only while "加载中" is shown.
            for (int i = 0; i < 30 && (i < 3 || Screens.texts(main).contains("加载中")); i++) {
                Thread.sleep(100);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
            }
            System.out.println("tab " + main.getResources().getResourceEntryName(tab) + ": " + Screens.texts(main).toString().replace("\n", " "));
        }
        // Stopped here, so a failure above leaves the server running.
        server.stop();
    }
}
