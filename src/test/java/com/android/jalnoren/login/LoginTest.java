/*
 * Tests registration, login, staying logged in, logout, and the forgotten-password and
 * reset-password flows under Robolectric against a stub server. The tests type into fields and tap
 * buttons, then follow the app's navigation through started, which moves every started intent into
 * seen, so ads and other screens started in between don't get in the way. The server's users by
 * mobile, SMS codes and session ids show what a step really did, while AlaApplication's session
 * id, user name and user status show the app's side. member seeds a registered user without
 * logging in, and registration, settings, sendCode, code and passwords are the UI steps the tests
 * share.
 */
package com.android.jalnoren.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.android.jalnoren.AccountProtectActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.Backend;
import com.android.jalnoren.ForgetPwdActivity;
import com.android.jalnoren.LoginActivity26;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.MsgFriendActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.RegisterActivity;
import com.android.jalnoren.ResetPwdActivity;
import com.android.jalnoren.Screens;
import com.android.jalnoren.SettingsActivity;
import com.android.jalnoren.SinaOptActivity;
import com.android.jalnoren.dialog.FmDlgCall;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.view.VAuthCode;
import com.zenbeno.model.ImModel;
import com.zenbeno.model.bean.ImContactBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, stay logged in, log out, forgotten and reset password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13900000002";
    private StubServer server;
    /**
     * A JUnit instance serves only one test method, so this list starts empty for each test and
     * gathers intents across that test's calls to started.
     */
    private final java.util.List<Intent> seen = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // the phone's IMEI, which registration sends as the device id
        shadowOf((TelephonyManager) AlaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithSmsCodeThenLandOnTheMainScreenLoggedIn() throws Exception {
        Activity reg = registration();
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText(PHONE);
        reg.findViewById(R.id.btnNext).performClick();
        // The SMS code is read from the server's state, so the test waits until it has been
        // recorded and the code view is there.
        Backend.until(() -> reg.findViewById(R.id.vAuth) != null && server.state.smsCodes.containsKey(PHONE));
        Backend.until(() -> "验证码已经发出,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        code(reg, server.state.smsCodes.get(PHONE));
        ((EditText) reg.findViewById(R.id.edtPassword)).setText("abc12345");
        reg.findViewById(R.id.btn_register).performClick();
        Backend.until(() -> started(SinaOptActivity.class, false) != null);

        State.User u = server.state.usersByMobile.get(PHONE);
        assertEquals("abc12345", u.password);
        assertEquals(u.sessionId, AlaApplication.getInstance().getSessionId());
        // Straight after registration the app holds the server's session and the register status.
        assertEquals(AlaApplication.STATE_REGISTER, AlaApplication.getInstance().getUserStatus());
        // the name check that follows registration can be put off, then the gesture lock skipped
        Activity auth = Screens.start(started(SinaOptActivity.class));
        assertTrue(Screens.texts(auth).contains("暂不设置"));
        auth.findViewById(R.id.btnCancel).performClick();
        Activity protect = Screens.start(started(AccountProtectActivity.class));
        assertTrue(Screens.texts(protect).contains("跳过"));
        protect.findViewById(R.id.tvRight).performClick();
        // Skipping the gesture lock asks for confirmation in an FmDlgCall dialog; the middle
        // button goes on to the main screen.
        dialog(protect, FmDlgCall.class).getDialog().findViewById(R.id.btnMiddle).performClick();
        Activity home = Screens.start(started(MainActivity.class));
        // When logged in, the messages tab opens the friend list rather than registration.
        home.findViewById(R.id.tab_msg).performClick();
        assertNotNull(started(MsgFriendActivity.class));
    }

    @Test
    public void logInWithTheRightPassword() throws Exception {
        // The member exists but has no session until this login.
        State.User u = member();
        Activity reg = registration();
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText(PHONE);
        reg.findViewById(R.id.tv_goto_login).performClick();
        Activity login = Screens.start(started(LoginActivity26.class));
        // The phone typed on registration is carried over to the login screen.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.edtPhoneNum)).getText().toString());
        ((EditText) login.findViewById(R.id.edtPassword)).setText("abc12345");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.until(() -> started(MainActivity.class, false) != null);

        assertNotNull(u.sessionId);
        assertEquals(u.sessionId, AlaApplication.getInstance().getSessionId());
        assertEquals(PHONE, AlaApplication.getInstance().getUserName());
        assertEquals(AlaApplication.STATE_REGISTER, AlaApplication.getInstance().getUserStatus());
    }

    @Test
    public void stayLoggedInAcrossLaunches() throws Exception {
        State.User u = Backend.loggedIn(server, PHONE);
        AlaApplication.getInstance().setVersion("1.0");
        Screens.launch();
        Backend.until(() -> started(MainActivity.class, false) != null);
        Activity main = Screens.start(started(MainActivity.class));
        main.findViewById(R.id.tab_msg).performClick();
        assertNotNull(started(MsgFriendActivity.class));
        // Only the main screen is started; no registration is started.
        assertNull(started(RegisterActivity.class));
        assertEquals(u.sessionId, AlaApplication.getInstance().getSessionId());
        // The same server-side user object: the launch logged the existing user back in and
        // created no new one.
        assertSame(u, server.state.usersByMobile.get(PHONE));
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        State.User u = Backend.loggedIn(server, PHONE);
        Activity settings = settings();
        settings.findViewById(R.id.btn_exit).performClick();
        Backend.until(() -> started(LoginActivity26.class, false) != null);

        assertNull(u.sessionId);
        // Logout clears the session on the server and in the app.
        assertEquals("", AlaApplication.getInstance().getSessionId());
        assertTrue(settings.isFinishing());
        Activity login = Screens.start(started(LoginActivity26.class));
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.edtPhoneNum)).getText().toString());
        // the next launch starts logged out
        Screens.next(Screens.launch());
        assertEquals(AlaApplication.STATE_NOT_REGISTER, AlaApplication.getInstance().getUserStatus());
    }

    @Test
    public void resetThePasswordBySmsCodeFromTheSettings() throws Exception {
        State.User u = Backend.loggedIn(server, PHONE);
        settings().findViewById(R.id.layout_reset_pwd).performClick();
        Activity reset = Screens.start(started(ResetPwdActivity.class));
        // The masked phone keeps the first three and last four digits of 13900000002.
        assertTrue(Screens.texts(reset).contains("验证手机：139****0002"));
        sendCode(reset);
        code(reset, server.state.smsCodes.get(PHONE));
        reset.findViewById(R.id.btn_next).performClick();
        // The password fields appear only after the server accepts the code.
        Backend.until(() -> reset.findViewById(R.id.edit_old_pwd) != null);
        passwords(reset, "abc12345", "new12345", "new12345");
        Backend.until(reset::isFinishing);

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new12345", u.password);
    }

    @Test
    public void forgottenPasswordIsSetAnewByCodeThenLogsIn() throws Exception {
        State.User u = member();
        LoginActivity26.navTothis(RuntimeEnvironment.getApplication(), PHONE);
        Activity login = Screens.start(started(LoginActivity26.class));
        login.findViewById(R.id.tvForget).performClick();
        Activity forget = Screens.start(started(ForgetPwdActivity.class));
        ((EditText) forget.findViewById(R.id.edit_phone)).setText(PHONE);
        sendCode(forget);
        code(forget, server.state.smsCodes.get(PHONE));
        forget.findViewById(R.id.btn_next).performClick();
        Backend.until(() -> forget.findViewById(R.id.edit_new_pwd) != null);
        // The forgotten-password screen has no old-password field, so old is null.
        passwords(forget, null, "new12345", "new12345");
        Backend.until(forget::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new12345", u.password);

        ((EditText) login.findViewById(R.id.edtPassword)).setText("new12345");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.until(() -> started(MainActivity.class, false) != null);
        assertEquals(u.sessionId, AlaApplication.getInstance().getSessionId());
    }

    @Test
    public void registrationRefusesBadPhonesWrongCodesAndBadPasswords() throws Exception {
        member();
        Activity reg = registration();
        View next = reg.findViewById(R.id.btnNext);
        next.performClick();
        // An empty phone is refused on the screen.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText("1390000");
        next.performClick();
        // A seven-digit phone fails the format check.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // a registered phone is sent to log in instead
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText(PHONE);
        next.performClick();
        assertTrue(Screens.texts(dialog(reg, FmDlgCommon.class).getDialog().getWindow().getDecorView())
                .contains("你已经是洋葱先生的一员啦,直接去登录吧"));
        // A registered phone is refused before any SMS code is sent.
        assertNull(server.state.smsCodes.get(PHONE));

        String other = "13900000003";
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText(other);
        next.performClick();
        Backend.until(() -> reg.findViewById(R.id.vAuth) != null && server.state.smsCodes.containsKey(other));
        EditText pwd = (EditText) reg.findViewById(R.id.edtPassword);
        View register = reg.findViewById(R.id.btn_register);
        code(reg, server.state.smsCodes.get(other));
        pwd.setText("abc12");
        register.performClick();
        // Worked number: "abc12" has 5 characters, below the 6 to 20 allowed.
        assertEquals("密码需设置6~20位", ShadowToast.getTextOfLatestToast());
        pwd.setText("abc_12345");
        register.performClick();
        // The underscore is neither a letter nor a digit.
        assertEquals("只可设置数字和字母", ShadowToast.getTextOfLatestToast());
        // Picks a code that is sure to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        code(reg, "000000".equals(server.state.smsCodes.get(other)) ? "111111" : "000000");
        pwd.setText("abc12345");
        register.performClick();
        Backend.until(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(server.state.usersByMobile.containsKey(other));
        // A wrong code creates no user and leaves the app in the not-registered state.
        assertEquals(AlaApplication.STATE_NOT_REGISTER, AlaApplication.getInstance().getUserStatus());
    }

    @Test
    public void registeringWithAMembersMobileAsInviteCodeMakesTheTwoChatPartners() throws Exception {
        State.User inviter = member();
        // the registration the login screen offers to an unknown phone
        String other = "13900000003";
        com.android.jalnoren.RegisterActivity26.navTothis(RuntimeEnvironment.getApplication(), other);
        Activity reg = Screens.start(started(com.android.jalnoren.RegisterActivity26.class));
        reg.findViewById(R.id.btnNext).performClick();
        // This registration screen has its own edtAuth field instead of the VAuthCode that code()
        // fills.
        Backend.until(() -> reg.findViewById(R.id.edtAuth) != null && server.state.smsCodes.containsKey(other));
        ((EditText) reg.findViewById(R.id.edtAuth)).setText(server.state.smsCodes.get(other));
        ((EditText) reg.findViewById(R.id.edtPassword)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.edtInvite)).setText(PHONE);
        reg.findViewById(R.id.btnNext).performClick();
        Backend.until(() -> started(SinaOptActivity.class, false) != null);

        State.User u = server.state.usersByMobile.get(other);
        assertTrue(partners().contains(inviter.id));
        // After a fresh process the member logs in, to check the friendship from the inviter's
        // side too.
        Backend.freshProcess();
        Backend.loggedIn(server, PHONE);
        assertTrue(partners().contains(u.id));
    }

    /** The ids of the logged-in user's chat friends, as the friend list loads them. */
    private static java.util.List<String> partners() throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Takes the contact list that ImModel's getContactList yields through Backend.first and
        // collects the user ids in list order.
        for (ImContactBean c : Backend.first(ImModel.getInstance().getContactList(null, true)).get()) {
            ids.add(c.getUserId());
        }
        return ids;
    }

    @Test
    public void loginRefusesAWrongPasswordAndOffersToRegisterAnUnknownPhone() throws Exception {
        State.User u = member();
        LoginActivity26.navTothis(RuntimeEnvironment.getApplication(), "1390000");
        Activity login = Screens.start(started(LoginActivity26.class));
        EditText phone = (EditText) login.findViewById(R.id.edtPhoneNum);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong123");
        View btn = login.findViewById(R.id.btnLogin);
        btn.performClick();
        // The length check runs on the screen before any request is sent.
        assertEquals("手机号码必须为11位数字", ShadowToast.getTextOfLatestToast());
        phone.setText(PHONE);
        btn.performClick();
        Backend.until(() -> ShadowToast.showedToast("密码错误"));
        assertNull(u.sessionId);
        // A wrong password leaves no session on the server or in the app.
        assertEquals("", AlaApplication.getInstance().getSessionId());

        phone.setText("13900000009");
        btn.performClick();
        // An unknown phone brings up a dialog; its OK button opens registration with the phone
        // already filled in.
        dialog(login, FmDlgCommon.class).getDialog().findViewById(R.id.btnOk).performClick();
        Activity reg26 = Screens.start(started(com.android.jalnoren.RegisterActivity26.class));
        assertEquals("13900000009", ((EditText) reg26.findViewById(R.id.edtPhoneNum)).getText().toString());
    }

    @Test
    public void passwordChangesRefuseWrongCodesDifferingPasswordsAndAWrongOldOne() throws Exception {
        State.User u = member();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class);
        Activity forget = Screens.start(it);
        ((EditText) forget.findViewById(R.id.edit_phone)).setText(PHONE);
        sendCode(forget);
        code(forget, "000000".equals(server.state.smsCodes.get(PHONE)) ? "111111" : "000000");
        forget.findViewById(R.id.btn_next).performClick();
        // The wrong-code message is read from the screen's texts, not from a toast.
        Backend.until(() -> Screens.texts(forget).contains("验证码错误"));
        // Without an accepted code the new-password step never appears.
        assertNull(forget.findViewById(R.id.edit_new_pwd));

        code(forget, server.state.smsCodes.get(PHONE));
        forget.findViewById(R.id.btn_next).performClick();
        Backend.until(() -> forget.findViewById(R.id.edit_new_pwd) != null);
        passwords(forget, null, "new12345", "new12346");
        // Two passwords that differ are refused on the screen, and the server password stays
        // unchanged.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("abc12345", u.password);

        // The member is logged in by hand: a server session, then the same session id, app key and
        // user name in AlaApplication, which ResetPwdActivity needs.
        server.state.login(u);
        AlaApplication.getInstance().setSessionId(u.sessionId);
        AlaApplication.getInstance().setAppKey(u.appKey);
        AlaApplication.getInstance().setUserName(PHONE);
        Activity reset = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class));
        sendCode(reset);
        code(reset, server.state.smsCodes.get(PHONE));
        reset.findViewById(R.id.btn_next).performClick();
        Backend.until(() -> reset.findViewById(R.id.edit_old_pwd) != null);
        passwords(reset, "abc99999", "new12345", "new12345");
        Backend.until(() -> ShadowToast.showedToast("原密码错误"));
        // A wrong old password keeps the reset screen open and leaves the password unchanged.
        assertFalse(reset.isFinishing());
        assertEquals("abc12345", u.password);
    }

    /** A registered user, logged out, who has passed the name check and set the pay password. */
    private State.User member() {
        // No session is created here, so the user stays logged out until a test logs in.
        State.User u = server.state.addUser(PHONE, "abc12345");
        u.name = "张三";
        u.payPassword = "123456";
        return u;
    }

    /** Registration, as the main screen's messages button opens it for a logged-out user. */
    private Activity registration() throws Exception {
        // Screens.next takes the screen that the launch starts, which the test uses as the main
        // screen.
        Activity main = Screens.next(Screens.launch());
        main.findViewById(R.id.tab_msg).performClick();
        // When logged out, the messages tab starts RegisterActivity.
        return Screens.start(started(RegisterActivity.class));
    }

    /** The settings screen, opened from the account tab of the main screen. */
    private Activity settings() throws Exception {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tab_account).performClick();
        // The settings icon belongs to the account tab and exists only after the tab has been
        // shown.
        Backend.until(() -> main.findViewById(R.id.ivSetting) != null);
        main.findViewById(R.id.ivSetting).performClick();
        return Screens.start(started(SettingsActivity.class));
    }

    private void sendCode(Activity a) throws Exception {
        a.findViewById(R.id.tvSendMsg).performClick();
        // Goes on only once the sent-code toast is the latest toast.
        Backend.until(() -> "验证码已经发出,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The code field sits inside the VAuthCode view with the id vAuth; screens without one fill
     * their own field instead.
     */
    private static void code(Activity a, String code) {
        ((VAuthCode) a.findViewById(R.id.vAuth)).getEdtAuth().setText(code);
    }

    private static void passwords(Activity a, String old, String pwd, String confirm) {
        // A null old skips the old-password field, for screens that have none.
        if (old != null) {
            ((EditText) a.findViewById(R.id.edit_old_pwd)).setText(old);
        }
        ((EditText) a.findViewById(R.id.edit_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.edit_confirm_pwd)).setText(confirm);
        // The button is tapped only after all the fields are filled.
        a.findViewById(R.id.btn_ok).performClick();
    }

    private Intent started(Class<?> screen) {
        return started(screen, true);
    }

    /** The last screen of that class the app started (passing over others, such as ads); take removes it. */
    private Intent started(Class<?> screen, boolean take) {
        Intent i;
        // Drains the application's queue of started intents into seen, so an intent that no
        // earlier call asked for is kept for later calls.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen.add(i);
        }
        Intent found = null;
        // Keeps the last match, so the latest start of that screen wins.
        for (Intent k : seen) {
            if (k.getComponent().getClassName().equals(screen.getName())) {
                found = k;
            }
        }
        if (take) {
            // Removes every match, not only the one returned. Example: if the main screen was
            // started twice, started(MainActivity.class) returns the second intent, and a later
            // call finds only newer starts.
            seen.removeIf(k -> k.getComponent().getClassName().equals(screen.getName()));
        }
        return found;
    }

    /** The dialog of that class the screen shows, once it shows. */
    private static DialogFragment dialog(Activity a, Class<?> cls) throws Exception {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // Waits until a fragment tagged with the class name exists; callers then go through
        // getDialog() for its views.
        Backend.until(() -> fm.findFragmentByTag(cls.getName()) != null);
        return (DialogFragment) fm.findFragmentByTag(cls.getName());
    }
}
