package com.android.jalnoren.money;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.android.jalnoren.Backend;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;

/** Small steps the money tests share: dialogs of a screen, the pay password, texts. */
class Ui {

    /** The dialog of that class the screen shows, waiting for it to appear. */
    static <T extends DialogFragment> T dialog(final Activity a, final Class<T> cls) throws Exception {
        // Dialogs are looked up by the class name as their tag. The wait also covers the view,
        // which is created after the fragment is added.
        Backend.until(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(cls.getName()) != null
                && ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(cls.getName())).getView() != null);
        return cls.cast(((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    /** Types the pay password into the screen's password dialog and confirms it. */
    static void payPassword(Activity a, String password) throws Exception {
        View v = dialog(a, FmDlgPassword.class).getView();
        ((EditText) v.findViewById(R.id.edtPassword)).setText(password);
        v.findViewById(R.id.btnOk).performClick();
    }

    /** The text of the common dialog the screen shows. */
    static String common(Activity a) throws Exception {
        return Screens.texts(dialog(a, FmDlgCommon.class).getView()).toString();
    }

    /** The app's start for a user logged in before: the splash counts down to the main screen. */
    static Activity start() throws Exception {
        com.android.jalnoren.AlaApplication.getInstance().setVersion("1.0");
        final Activity splash = Screens.launch();
        // The splash starts the next screen only when its countdown ends.
        Backend.until(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return Screens.next(splash);
    }

    /** A finger drag on the view from one point to another. */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        // All three events share down time 0, so they form one gesture. The move jumps to the end
        // point in a single step.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * A substring match over all texts: "元起投" also matches "100元起投".
     */
    static boolean shows(Activity a, String text) {
        return Screens.texts(a).toString().contains(text);
    }
}
