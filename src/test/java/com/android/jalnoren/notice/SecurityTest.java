/*
 * Exercises settings and security from the account tab against a stub server that each test starts
 * fresh: setting, checking and switching off the gesture lock, changing the phone in two steps,
 * feedback with a picture, the version check with its download, and the help pages. Screens are
 * reached through NoticeTest.accountTab and the settings icon, or started straight from an intent.
 * Local helpers draw gestures as touch events on the 3x3 grid, read the tip text, find dialog
 * fragments by class and fill in the password dialog. Results are checked both on the screens and
 * in the stub server's state: users by mobile, SMS codes, feedback and the version seed.
 */
package com.android.jalnoren.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.jalnoren.AccountProtectActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.ChangePhoneActivity;
import com.android.jalnoren.FeedbackActivity;
import com.android.jalnoren.GestureEditActivity;
import com.android.jalnoren.GestureVerifyActivity;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SettingsActivity;
import com.android.jalnoren.dialog.FmDlgInput;
import com.android.jalnoren.view.GestureContentView;
import com.jalnoren.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings and security from the account tab: gesture lock, account protection, phone change, feedback, version. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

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

    /**
     * Reaches settings as a user would, through the account tab's settings icon, and checks which
     * screen opened.
     */
    static Activity settings() throws Exception {
        Activity main = NoticeTest.accountTab();
        main.findViewById(R.id.ivSetting).performClick();
        Activity settings = Screens.next(main);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** Draws the gesture through the nodes given by their numbers 0..8. */
    static void draw(Activity a, String nodes) {
        // The gesture view must be laid out already, since the points come from its width; with a
        // width of 0 every point falls at 0.
        GestureContentView v = (GestureContentView) a.findViewById(R.id.gestureView);
        // Node n sits in column n % 3 and row n / 3, touched at the centre of its cell. With a
        // width of 300 the cell is 100, so node 5 (column 2, row 1) is touched at (250, 150).
        float cell = v.getWidth() / 3f;
        for (int i = 0; i < nodes.length(); i++) {
            int n = nodes.charAt(i) - '0';
            // The first node presses down and each later node moves the finger there, so the
            // string gives the path in order.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell, 0));
        }
        // Lifting the finger ends the gesture, and the view reacts to the whole path only then.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tvTip)).getText().toString();
    }

    /**
     * Returns null when no input dialog is open, and enterPassword would then fail on getView.
     */
    static FmDlgInput passwordDialog(Activity a) {
        return (FmDlgInput) dialog(a, FmDlgInput.class);
    }

    static void enterPassword(Activity a, String password) {
        View dlg = passwordDialog(a).getView();
        ((EditText) dlg.findViewById(R.id.edtInput)).setText(password);
        dlg.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void gestureSetInTheEditorIsAskedForOnTheNextResume() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.layout_account_protect).performClick();
        Activity protect = Screens.next(settings);
        assertTrue(protect instanceof AccountProtectActivity);
        ((Switch) protect.findViewById(R.id.sw_gesture)).setChecked(true);
        // Switching the lock on starts the gesture editor for a result.
        Activity edit = Screens.next(protect);
        assertTrue(edit instanceof GestureEditActivity);
        assertEquals("请绘制手势密码", tip(edit));
        draw(edit, "01258");
        assertEquals("请再次绘制手势密码", tip(edit));
        // A second path that differs from the first is refused, and the editor asks for both draws
        // again.
        draw(edit, "0125");
        assertEquals("两次绘制不一致，请重新绘制", tip(edit));
        draw(edit, "01258");
        draw(edit, "01258");
        assertTrue(edit.isFinishing());
        assertTrue(AlaApplication.getInstance().isGestureOpen());
        // Passes RESULT_OK back from the editor to the protection screen, which then starts the
        // main screen.
        shadowOf(protect).receiveResult(shadowOf(protect).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(Screens.next(protect) instanceof MainActivity);

        // the app comes back after 16 minutes away
        java.lang.reflect.Field active = BaseActivity.class.getDeclaredField("isActive");
        active.setAccessible(true);
        active.set(null, false);
        AlaApplication.getInstance().setAppOffTime(SystemClock.elapsedRealtime() - 16 * 60 * 1000);
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the main screen's own answers may open a screen after it
        Activity verify = com.android.jalnoren.account.Flow.open(main, GestureVerifyActivity.class);
        // A wrong path shows the error tip and leaves the verify screen open; only the stored path
        // "01258" finishes it.
        draw(verify, "0125");
        assertEquals("手势密码错误，请重新绘制", tip(verify));
        assertFalse(verify.isFinishing());
        draw(verify, "01258");
        assertTrue(verify.isFinishing());
    }

    @Test
    public void switchingTheLockOffAsksForTheLoginPassword() throws Exception {
        // The lock is set on in the app's settings before the screen starts, so the switch comes
        // up checked.
        AlaApplication.getInstance().setGestureOpen(true);
        AlaApplication.getInstance().setGesture("01258");
        final Activity protect = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AccountProtectActivity.class));
        final Switch sw = (Switch) protect.findViewById(R.id.sw_gesture);
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        // A wrong login password shows a toast and turns the switch back on, and the lock stays
        // on.
        enterPassword(protect, "wrong-pass");
        Backend.until(() -> ShadowToast.showedToast("登录密码错误"));
        assertTrue(sw.isChecked());
        assertTrue(AlaApplication.getInstance().isGestureOpen());
        sw.setChecked(false);
        enterPassword(protect, "abc12345");
        Backend.until(() -> !AlaApplication.getInstance().isGestureOpen());
        // Once the lock is off, the row for changing the gesture is hidden.
        assertEquals(View.GONE, protect.findViewById(R.id.layout_modify).getVisibility());
    }

    @Test
    public void backingOutOfTheGestureEditorLeavesTheLockOff() throws Exception {
        Activity protect = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AccountProtectActivity.class));
        ((Switch) protect.findViewById(R.id.sw_gesture)).setChecked(true);
        Intent edit = shadowOf(protect).getNextStartedActivityForResult().intent;
        assertEquals(GestureEditActivity.class.getName(), edit.getComponent().getClassName());
        // Cancelling the editor leaves the lock off and the protection screen open.
        shadowOf(protect).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertFalse(protect.isFinishing());
        assertFalse(AlaApplication.getInstance().isGestureOpen());
        // A new screen started from the same intent shows the switch off, so the state comes from
        // the stored setting and not from the old switch.
        Activity again = Screens.start(protect.getIntent());
        assertFalse(((Switch) again.findViewById(R.id.sw_gesture)).isChecked());
    }

    /**
     * Idling first commits any pending fragment transactions, so a dialog shown just now is found.
     * A null fragment list counts as empty. Returns the first fragment of the class, or null when
     * there is none; the caller must poll if the dialog comes only after a server answer.
     */
    static Fragment dialog(Activity a, Class<?> cls) {
        ShadowLooper.idleMainLooper();
        java.util.List<Fragment> all = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        for (Fragment f : all == null ? new java.util.ArrayList<Fragment>() : all) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * The ID card is set on the server's user before the screen opens. The code is sent to the old
     * number, and the method waits until the server has recorded it, so callers can read smsCodes
     * for 13800000001 straight away.
     */
    private Activity changePhone() throws Exception {
        user.idCard = "110101199001011234";
        // as SecurityAuthenActivity opens it, with the bound mobile
        Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class)
                .putExtra("phoneNum", user.mobile));
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.id_verify_send_btn).performClick();
        Backend.until(() -> server.state.smsCodes.containsKey("13800000001"));
        ((EditText) a.findViewById(R.id.edit_ID)).setText(user.idCard);
        return a;
    }

    @Test
    public void phoneChangesAfterBothSteps() throws Exception {
        final Activity a = changePhone();
        assertTrue(Screens.texts(a).contains("验证手机：138****0001"));
        ((EditText) a.findViewById(R.id.verify)).setText(server.state.smsCodes.get("13800000001"));
        a.findViewById(R.id.btn_next).performClick();
        // The second step's views exist only after the server accepts the first step, and
        // findViewById returns null until then.
        Backend.until(() -> a.findViewById(R.id.edit_new_phone) != null);
        ((EditText) a.findViewById(R.id.edit_new_phone)).setText("13900000002");
        a.findViewById(R.id.tvCountDown).performClick();
        Backend.until(() -> server.state.smsCodes.containsKey("13900000002"));
        // Both steps have a field with the id verify. Searching from the new-phone field's parent
        // finds the second step's field and not the first one.
        View step2 = (View) a.findViewById(R.id.edit_new_phone).getParent();
        ((EditText) step2.findViewById(R.id.verify)).setText(server.state.smsCodes.get("13900000002"));
        ((android.widget.CheckBox) step2.findViewById(R.id.cb_promise)).setChecked(true);
        step2.findViewById(R.id.btn_ok).performClick();
        Backend.until(() -> dialog(a, com.android.jalnoren.dialog.FmDlgCall.class) != null);
        View done = dialog(a, com.android.jalnoren.dialog.FmDlgCall.class).getView();
        assertTrue(Screens.texts(done).containsAll(java.util.Arrays.asList("手机号修改成功，请用新手机号重新登录", "立即登录")));
        // The same user object is now under the new mobile, and the old key has gone.
        assertSame(user, server.state.usersByMobile.get("13900000002"));
        assertNull(server.state.usersByMobile.get("13800000001"));
    }

    @Test
    public void wrongOldPhoneCodeOrBadIdIsRefused() throws Exception {
        final Activity a = changePhone();
        ((EditText) a.findViewById(R.id.verify)).setText("000000".equals(server.state.smsCodes.get("13800000001")) ? "111111" : "000000");
        a.findViewById(R.id.btn_next).performClick();
        Backend.until(() -> ShadowToast.showedToast("验证码有误"));
        ((EditText) a.findViewById(R.id.edit_ID)).setText("12345");
        a.findViewById(R.id.btn_next).performClick();
        // This toast is checked straight after the click, with no wait, so the ID format is
        // refused before any server call.
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // Step two never appeared, and the user's mobile did not change.
        assertNull(a.findViewById(R.id.edit_new_phone));
        assertEquals("13800000001", user.mobile);
    }

    @Test
    public void feedbackIsSentFromTheSettings() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.layout_setting_feedback).performClick();
        final Activity fb = Screens.next(settings);
        assertTrue(fb instanceof FeedbackActivity);
        fb.findViewById(R.id.btn_feedback_submit).performClick();
        // An empty submit only shows a toast, and the screen stays open.
        Backend.until(() -> ShadowToast.showedToast("请输入反馈内容"));
        assertFalse(fb.isFinishing());
        ((EditText) fb.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        // a picture from the gallery goes with it
        java.io.File png = java.io.File.createTempFile("shot", ".png");
        // ImageIO writes a real 40 by 30 PNG, so the picked picture is a file that exists.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        android.widget.GridView grid = (android.widget.GridView) fb.findViewById(R.id.gv_feedback);
        // Clicking the first grid cell opens a chooser, and its first item starts the ACTION_PICK
        // checked below.
        grid.performItemClick(null, 0, 0);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result hands back the temp file's uri, as a gallery pick would.
        shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        fb.findViewById(R.id.btn_feedback_submit).performClick();
        Backend.until(fb::isFinishing);
        // The server stores the text with the number of attached pictures appended.
        assertEquals(java.util.Arrays.asList("希望增加夜间模式 [1张图片]"), user.feedback);
    }

    @Test
    public void versionRowOffersTheNewVersionOrSaysItIsTheLatest() throws Exception {
        final Activity settings = settings();
        settings.findViewById(R.id.layout_version).performClick();
        Backend.until(() -> ShadowToast.showedToast("已经是最新版本了"));
        // With the seed's version raised to 1.1, the same click now shows the new-version dialog
        // and not the toast.
        server.state.seed.getAsJsonObject("version").addProperty("version", "1.1");
        server.state.seed.getAsJsonObject("version").addProperty("versionDescribe", "修复若干问题");
        settings.findViewById(R.id.layout_version).performClick();
        Backend.until(() -> dialog(settings, com.android.jalnoren.dialog.FmDlgNewVersion.class) != null);
        View dlg = dialog(settings, com.android.jalnoren.dialog.FmDlgNewVersion.class).getView();
        assertEquals("修复若干问题", ((TextView) dlg.findViewById(R.id.tvDesc)).getText().toString());
        // updating downloads the new version from the server and hands it to the installer
        View ok = dlg.findViewById(R.id.btnOk);
        // Checks that the button is visible, laid out with some height and labelled to update,
        // before clicking it.
        assertTrue(ok.isShown() && ok.getHeight() > 1 && ok instanceof TextView && "立即更新".equals(((TextView) ok).getText().toString()));
        ok.performClick();
        Intent download = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The click starts DownloadService; handleIntent runs it in the test thread, and the
        // installer intent it starts is read next.
        org.robolectric.Robolectric.buildIntentService(com.android.jalnoren.service.DownloadService.class, download).handleIntent();
        Intent install = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a non-empty APK file that came from the server.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void agreementAndQuestionsOpenTheirWebPages() throws Exception {
        Activity settings = settings();
        // Each help row opens a web screen, which is checked by the path of the URL it loaded.
        settings.findViewById(R.id.layout_protocol).performClick();
        Activity agreement = Screens.next(settings);
        assertTrue(agreement instanceof com.android.jalnoren.InvestAgreementActivity);
        assertTrue(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview))
                .getLastLoadedUrl().contains("/h5/help/agreement.html"));
        settings.findViewById(R.id.layout_questions).performClick();
        Activity questions = Screens.next(settings);
        assertTrue(shadowOf((android.webkit.WebView) questions.findViewById(R.id.webview))
                .getLastLoadedUrl().contains("/h5/help/question.html"));
        assertTrue(Screens.texts(questions).contains("常见问题"));
    }
}
