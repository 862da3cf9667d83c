/*
 * Runs the account flows end to end under Robolectric: registering, logging in, resetting a
 * password and filling in the profile, each by typing into and clicking the real screens while a
 * BackendServer started per test answers their requests. Screens are started through an AppDriver,
 * either from the launcher via the guide or opened directly, and results that pass between screens
 * are handed back by hand with deliverResult. Checks read three places: toasts and views on
 * screen, what the app stored locally (UserInfo, the cookie preference, Cursor rows), and the
 * server's side, through its request log and direct posts.
 */
package com.eldevik.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process0login.page6setinformation.SetInformationActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

import static com.eldevik.run.Backend.*;
import static com.eldevik.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4's jobs, driven through the account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The account most tests use; the format checks below vary its length or first digit.
     */
    private static final String PHONE = "13800138000";

    /**
     * A new server per test, so accounts, codes and request logs never carry over.
     */
    private BackendServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Starts each test logged out; several tests assert the account is still empty after a
        // refusal.
        UserInfo.clearUserInfo();
    }

    @After
    public void tearDown() {
        driver.closeAll();
        server.stop();
    }

    private Activity open(Class<? extends Activity> screen) {
        // Starts one screen directly, skipping the launcher and guide, so no result flows back
        // from it.
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String cookie() {
        // The saved session cookie; the empty default means no login was stored, which the refusal
        // tests assert.
        return MyApp.get().getSharedPreferences("CookiePref", Context.MODE_PRIVATE).getString("cookie", "");
    }

    private static String toast() {
        // Toasts tied to a server reply appear only once that reply is handled, hence the waitFor
        // around those checks.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app from the launcher as on a fresh install and opens a guide button's screen. */
    private Activity launchTo(int guideButtonId) {
        driver.launch();
        // After 1500 ms the launcher has moved on to the guide.
        Activity guide = driver.settle(1500);
        assertTrue(guide instanceof GuideActivity);
        pressGuideStart(guide);
        click(guide, guideButtonId);
        return driver.settle(0);
    }

    /** Hands a finished login or register screen's result back through the guide to the launcher. */
    private void backToWelcome(Activity screen) {
        // The launcher sits at index 0 and the guide at 1, as launchTo left them.
        Activity welcome = driver.stack.get(0).get();
        Activity guide = driver.stack.get(1).get();
        // The order matters: the guide finishes on the screen's result, and deliverResult requires
        // the child to be finishing before its result goes on to the launcher.
        deliverResult(screen, guide);
        deliverResult(guide, welcome);
    }

    @Test
    public void register() throws Exception {
        final Activity register = launchTo(R.id.registerButton);
        type(register, R.id.registerEditTextUsername, PHONE);
        click(register, R.id.getVerificationCodeButton);
        final Button codeButton = (Button) register.findViewById(R.id.getVerificationCodeButton);
        // Both must hold: the server has issued a code and the button has gone disabled for its
        // countdown.
        waitFor(() -> code(server, PHONE) != null && !codeButton.isEnabled());
        // Text from 50 to 59 shows the countdown is ticking.
        waitFor(() -> codeButton.getText().toString().matches("5\\d"));
        assertFalse(register.findViewById(R.id.registerEditTextUsername).isEnabled());

        type(register, R.id.registerEditTextVerificationCode, code(server, PHONE));
        type(register, R.id.registerEditTextPassword, "secret123");
        click(register, R.id.registerButtonRegister);
        waitFor(register::isFinishing);
        assertEquals(PHONE, UserInfo.getUserInfo().getAccount());
        // A direct login with errno "0" proves the account was created with this password.
        assertEquals("0", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
        backToWelcome(register);
        Activity info = driver.settle(0);
        // For the freshly registered account the launcher opens the profile form, not the main
        // screen.
        assertTrue(info instanceof SetInformationActivity);

        // Rows as the final checks show them: 0 nickname, 1 gender, 2 height, 3 weight, 4
        // birthday; they are edited here in another order.
        AlertDialog dialog = tapRow(info, R.id.contentListView, 0);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("小跑_01");
        press(dialog, R.id.ButtonOkay);
        // Each OK must add exactly one successful set_userinfo call, so the expected count climbs
        // from 1 to 5.
        awaitUploads(1);
        dialog = tapRow(info, R.id.contentListView, 1);
        // This label reaches the server as sex 0, as the check on the server's copy below shows.
        pick(dialog, R.id.firstPicker, "女");
        press(dialog, R.id.ButtonOkay);
        awaitUploads(2);
        dialog = tapRow(info, R.id.contentListView, 4);
        pick(dialog, R.id.firstPicker, "1996");
        // Picked as "2", the month shows as "02" in 1996-02-29, a valid leap day.
        pick(dialog, R.id.secondPicker, "2");
        pick(dialog, R.id.thirdPicker, "29");
        press(dialog, R.id.ButtonOkay);
        awaitUploads(3);
        dialog = tapRow(info, R.id.contentListView, 2);
        pick(dialog, R.id.firstPicker, "163");
        press(dialog, R.id.ButtonOkay);
        awaitUploads(4);
        dialog = tapRow(info, R.id.contentListView, 3);
        pick(dialog, R.id.firstPicker, "51");
        press(dialog, R.id.ButtonOkay);
        awaitUploads(5);

        // The list adds units and zero-pads the date: 163 shows as 163cm, 51 as 51kg.
        assertTrue(AppDriver.texts(info.findViewById(R.id.contentListView)).containsAll(
                Arrays.asList("小跑_01", "女", "163cm", "51kg", "1996-02-29")));
        waitFor(() -> UserInfo.getUserInfo().getIsupload() == 1);
        // Reads back the server's copy with the saved cookie, proving every field arrived.
        JSONObject held = post(server, "/user/get_userinfo/", new JSONObject().put("syn_time", 0),
                new String[]{cookie()}).getJSONObject("userinfo");
        assertEquals("小跑_01 0 163 51 1996-02-29", held.getString("nickname") + " " + held.getInt("sex") + " "
                + held.getInt("height") + " " + held.getInt("weight") + " " + held.getString("birthday"));

        click(info, R.id.finishButton);
        assertTrue(info.isFinishing());
        assertTrue(driver.settle(0) instanceof MainActivity);
    }

    private void awaitUploads(final int n) throws Exception {
        // Log lines are matched whole, path then the reply's errno, so failed uploads do not
        // count.
        waitFor(() -> count(server, "/user/set_userinfo/ -> 0") == n);
        // Lets the main thread handle the reply before the next dialog is opened.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logIn() throws Exception {
        // A one-element cookie array holding the session createAccount returns, sent with the
        // seeding posts below.
        String[] session = {createAccount(server, PHONE, "secret123")};
        post(server, "/user/set_userinfo/", new JSONObject().put("userinfo", new JSONObject()
                .put("nickname", "晨跑者").put("sex", 0).put("height", 158).put("weight", 47)
                .put("birthday", "1988-07-15").put("device_id", "")), session);
        // Plan 1201 at package order 3 is seeded on the server; after login the local cursor must
        // report 3 finished packages.
        post(server, "/user/set_cursor/", new JSONObject().put("cursors", new JSONArray().put(new JSONObject()
                .put("cursorId", 1).put("cursorPlanid", 1201).put("cursorPlanpackageorder", 3)
                .put("cursorPlanpackageactionorder", 0).put("cursorUpdatetime", 1700000000)
                .put("cursorIsstart", 1))), session);

        final Activity login = launchTo(R.id.loginButton);
        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(login::isFinishing);
        assertEquals(PHONE, UserInfo.getUserInfo().getAccount());
        backToWelcome(login);
        // Polled, since the main screen appears only after the launcher has handled the result.
        waitFor(() -> driver.settle(0) instanceof MainActivity);

        UserInfo user = UserInfo.getUserInfo();
        assertEquals("晨跑者 0 158 47 1988-07-15", user.getNickname() + " " + user.getGender() + " "
                + user.getHeight() + " " + user.getWeight() + " " + user.getBirthday());
        assertEquals(3, Cursor.selectByPlanId(1201).getCursorPlanpackageFinishedCount());
        Activity main = driver.top();
        // The settings tab must show the synced profile with units and the gender label for sex 0.
        main.findViewById(R.id.main_set).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).containsAll(
                Arrays.asList("晨跑者", "女", "158cm", "47kg")));
    }

    @Test
    public void resetPassword() throws Exception {
        createAccount(server, PHONE, "secret123");
        Activity login = open(LoginActivity.class);
        click(login, R.id.forgetPasswordButton);
        final Activity forget = driver.settle(0);
        type(forget, R.id.editTextUsername, PHONE);
        click(forget, R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null
                && !forget.findViewById(R.id.getVerificationCodeButton).isEnabled());
        type(forget, R.id.editTextVerificationCode, code(server, PHONE));
        type(forget, R.id.editTextPassword, "newpass456");
        click(forget, R.id.resetPasswordButton);
        waitFor(() -> "密码已重置".equals(toast()));
        click(forget, R.id.back);
        assertTrue(forget.isFinishing());
        // Index 1 is the reset screen, above the login screen at 0; it is taken through pause,
        // stop and destroy before the login screen is reused.
        driver.stack.get(1).pause().stop().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ResetPasswordHandlerThread")));   // the countdown's thread ends

        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.loginEditTextPassword, "newpass456");
        click(login, R.id.loginButton);
        waitFor(login::isFinishing);
        // A successful login sets GuideActivity's WELCOME_TO_MAIN as its result.
        assertEquals(GuideActivity.WELCOME_TO_MAIN, shadowOf(login).getResultCode());
    }

    @Test
    public void loginScreenChecks() throws Exception {
        createAccount(server, PHONE, "secret123");
        Activity login = open(LoginActivity.class);
        // Each case is username, password and expected toast; all are refused on the device, so
        // each toast is asserted at once.
        String[][] cases = {
                {"", "secret123", "请输入账号"},
                {PHONE, "", "请输入密码"},
                {"1380013800", "secret123", "账号格式错误"},
                {PHONE, "12345", "请输入六到二十个字母或数字"},
        };
        for (String[] c : cases) {
            type(login, R.id.loginEditTextUsername, c[0]);
            type(login, R.id.loginEditTextPassword, c[1]);
            click(login, R.id.loginButton);
            assertEquals(c[2], toast());
        }
        // No login request was made for any of the four cases.
        assertTrue(server.log().stream().noneMatch(line -> line.startsWith("/user/login/")));

        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "wrong1234");
        click(login, R.id.loginButton);
        waitFor(() -> "密码错误".equals(toast()));
        // Only the number changes; the wrong password stays in place.
        type(login, R.id.loginEditTextUsername, "13900139000");
        click(login, R.id.loginButton);
        waitFor(() -> "该账号不存在".equals(toast()));
        // The last dialog shown has been closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals("", UserInfo.getUserInfo().getAccount());
        assertEquals("", cookie());
    }

    @Test
    public void registerScreenChecks() throws Exception {
        // An account already taken, for the already-registered refusal.
        createAccount(server, "13900139000", "secret123");
        final Activity register = open(RegisterActivity.class);
        type(register, R.id.registerEditTextUsername, "2380013800");
        click(register, R.id.getVerificationCodeButton);
        // A leading 2 is refused on the device, so the toast is there without waiting.
        assertEquals("账号格式不正确", toast());
        type(register, R.id.registerEditTextUsername, "13900139000");
        click(register, R.id.getVerificationCodeButton);
        waitFor(() -> "该账号已注册".equals(toast()));
        // After the server's refusal the button stays enabled, with no countdown started.
        assertTrue(register.findViewById(R.id.getVerificationCodeButton).isEnabled());

        type(register, R.id.registerEditTextUsername, PHONE);
        click(register, R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null && "成功".equals(toast()));
        type(register, R.id.registerEditTextPassword, "abc");
        type(register, R.id.registerEditTextVerificationCode, code(server, PHONE));
        click(register, R.id.registerButtonRegister);
        // The three-character password is refused on the device before the code is sent.
        assertEquals("密码格式不正确", toast());
        // Adds one to the issued code and wraps at a million, keeping six digits: 123456 becomes
        // 123457 and 999999 becomes 000000, so the code is always wrong.
        String wrong = String.format("%06d", (Integer.parseInt(code(server, PHONE)) + 1) % 1000000);
        type(register, R.id.registerEditTextVerificationCode, wrong);
        type(register, R.id.registerEditTextPassword, "secret123");
        click(register, R.id.registerButtonRegister);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(register.isFinishing());
        assertEquals("", UserInfo.getUserInfo().getAccount());
        assertEquals("", cookie());
        // Errno "12" from a direct login shows the account was never created.
        assertEquals("12", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
    }

    @Test
    public void setInformationChecks() throws Exception {
        Activity info = open(SetInformationActivity.class);
        // Nickname and expected toast; the last name is 21 characters, to trip the length check.
        String[][] cases = {
                {"", "昵称不能为空"},
                {"跑 者!", "昵称只能含有中文、数字、英文字母或下划线"},
                {"abcdefghij0123456789x", "昵称过长"},
        };
        AlertDialog dialog = tapRow(info, R.id.contentListView, 0);
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.edittext)).setText(c[0]);
            press(dialog, R.id.ButtonOkay);
            assertEquals(c[1], toast());
            // The dialog stays open after each refusal, so the same one serves every case.
            assertTrue(dialog.isShowing());
        }
        press(dialog, R.id.ButtonCancel);
        assertFalse(dialog.isShowing());
        assertEquals("", UserInfo.getUserInfo().getNickname());
        assertEquals(1, UserInfo.getUserInfo().getIsupload());
        // Cancelling sent no request at all.
        assertEquals(0, server.log().size());
    }

    @Test
    public void forgetPasswordRefusals() throws Exception {
        createAccount(server, PHONE, "secret123");
        final Activity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.editTextUsername, "13900139000");
        click(forget, R.id.getVerificationCodeButton);
        waitFor(() -> "该账号不存在".equals(toast()));
        // The number field stays editable, so no countdown has begun.
        assertTrue(forget.findViewById(R.id.editTextUsername).isEnabled());

        type(forget, R.id.editTextUsername, PHONE);
        click(forget, R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null
                && !forget.findViewById(R.id.getVerificationCodeButton).isEnabled());
        type(forget, R.id.editTextVerificationCode, "abcdef");
        type(forget, R.id.editTextPassword, "newpass456");
        click(forget, R.id.resetPasswordButton);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        // The refused reset left the old password working.
        assertEquals("0", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
    }

    @Test
    public void backendUnreachable() throws Exception {
        // Stopped before any request, so the login finds nothing listening.
        server.stop();
        Activity login = open(LoginActivity.class);
        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(() -> "连接失败，请检查网络".equals(toast()));
        // The failure closes the last dialog and keeps the login screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }
}
