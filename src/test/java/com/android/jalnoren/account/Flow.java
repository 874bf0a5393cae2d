package com.android.jalnoren.account;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;

import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account screens' tests. */
public class Flow {

    /** From the launcher to the main screen, then the account tab. */
    static Activity accountTab() throws Exception {
        // Set before the launch.
        AlaApplication.getInstance().setVersion("1.0");
        final Activity splash = Screens.launch();
        final Activity main = open(splash, com.android.jalnoren.MainActivity.class);
        main.findViewById(R.id.tab_account).performClick();
        // btnRecharge belongs to the account tab's layout, so it is found only once the tab's view
        // exists.
        Backend.until(() -> main.findViewById(R.id.btnRecharge) != null);
        return main;
    }

    /**
     * Waits until the app asks for a screen of that class and starts it; screens asked for on the
     * way by other parts (such as the home tab's ad gallery) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals.
        final Intent[] found = {null};
        Backend.until(() -> {
            Intent i;
            // Each read takes the intent off the queue. Screens passed over here are gone, and a
            // later open will not find them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return (T) Screens.start(found[0]);
    }

    /** Waits for the common dialog on the screen, taps its OK button and answers the dialog's text. */
    static String dialogOk(Activity a) throws Exception {
        final android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
        final String tag = com.android.jalnoren.dialog.FmDlgCommon.class.getName();
        // The fragment is found before its view exists, so the wait covers both.
        Backend.until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        android.view.View v = fm.findFragmentByTag(tag).getView();
        String text = ((android.widget.TextView) v.findViewById(R.id.tvContent)).getText().toString();
        v.findViewById(R.id.btnOk).performClick();
        return text;
    }

    /** Waits until the screen shows a text containing that part; tells what it shows if it doesn't. */
    static void shows(Activity a, String part) throws Exception {
        try {
            Backend.until(() -> Screens.texts(a).toString().contains(part));
        } catch (AssertionError e) {
            // The failure lists every text on the screen and the latest toast.
            throw new AssertionError("no \"" + part + "\" in " + Screens.texts(a) + ", toast "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for the partner's cashier page and taps its confirm link, which returns to the app. */
    static void confirmCashier(Activity cashier) throws Exception {
        final WebView web = (WebView) cashier.findViewById(R.id.webview);
        Backend.until(() -> shadowOf(web).getLastLoadData() != null);
        // The first href in the loaded page is taken as the confirm link.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadData().data);
        assertTrue(m.find());
        // Handing the link to the WebViewClient stands for the tap on it; the screen must then
        // finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
        Backend.until(cashier::isFinishing);
    }
}
