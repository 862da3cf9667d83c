package com.eldevik.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.eldevik.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4's jobs, driven through the account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PHONE = "13800138000";

    private BackendServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(MyApp.BACKEND_URL, server.url());
        UserInfo.clearUserInfo();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : driver.stack) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        server.stop();
    }

    private Activity guideTo(int buttonId) {
        Activity guide = driver.start(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        pressGuideStart(guide);
        click(guide, buttonId);
        return driver.settle(0);
    }

    private static String cookie() {
        return MyApp.get().getSharedPreferences("CookiePref", Context.MODE_PRIVATE).getString("cookie", "");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void register() throws Exception {
        final Activity register = guideTo(R.id.registerButton);
        Activity guide = driver.stack.get(0).get();
        type(register, R.id.registerEditTextUsername, PHONE);
        click(register, R.id.getVerificationCodeButton);
        final Button codeButton = (Button) register.findViewById(R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null && !codeButton.isEnabled());
        waitFor(() -> codeButton.getText().toString().matches("5\\d"));
        assertFalse(register.findViewById(R.id.registerEditTextUsername).isEnabled());

        type(register, R.id.registerEditTextVerificationCode, code(server, PHONE));
        type(register, R.id.registerEditTextPassword, "secret123");
        click(register, R.id.registerButtonRegister);
        waitFor(register::isFinishing);
        assertEquals(GuideActivity.WELCOME_TO_SET_INFORMATION, shadowOf(register).getResultCode());
        assertEquals(PHONE, UserInfo.getUserInfo().getAccount());
        assertEquals("0", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
        assertTrue(cookie().startsWith("session="));

        deliverResult(register, guide);
        assertTrue(guide.isFinishing());
        assertEquals(GuideActivity.WELCOME_TO_SET_INFORMATION, shadowOf(guide).getResultCode());
    }

    @Test
    public void logIn() throws Exception {
        createAccount(server, PHONE, "secret123");
        final Activity login = guideTo(R.id.loginButton);
        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(login::isFinishing);
        assertEquals(GuideActivity.WELCOME_TO_MAIN, shadowOf(login).getResultCode());
        assertEquals(PHONE, UserInfo.getUserInfo().getAccount());
        assertTrue(cookie().startsWith("session="));
    }

    @Test
    public void resetPassword() throws Exception {
        createAccount(server, PHONE, "secret123");
        Activity login = driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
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

        final Activity screen = login;
        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.loginEditTextPassword, "newpass456");
        click(login, R.id.loginButton);
        waitFor(screen::isFinishing);
        assertEquals(GuideActivity.WELCOME_TO_MAIN, shadowOf(login).getResultCode());
    }

    @Test
    public void loginScreenChecks() throws Exception {
        createAccount(server, PHONE, "secret123");
        Activity login = driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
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
        assertEquals(0, count(server, "/user/login/ -> 13") + count(server, "/user/login/ -> 0"));

        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "wrong1234");
        click(login, R.id.loginButton);
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.loginEditTextUsername, "13900139000");
        click(login, R.id.loginButton);
        waitFor(() -> "该账号不存在".equals(toast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertFalse(login.isFinishing());
        assertEquals("", UserInfo.getUserInfo().getAccount());
        assertEquals("", cookie());
    }

    @Test
    public void registerScreenChecks() throws Exception {
        createAccount(server, "13900139000", "secret123");
        final Activity register = driver.start(new Intent(RuntimeEnvironment.getApplication(),
                com.eldevik.library.login.register.RegisterActivity.class));
        type(register, R.id.registerEditTextUsername, "2380013800");
        click(register, R.id.getVerificationCodeButton);
        assertEquals("账号格式不正确", toast());
        type(register, R.id.registerEditTextUsername, "13900139000");
        click(register, R.id.getVerificationCodeButton);
        waitFor(() -> "该账号已注册".equals(toast()));
        assertTrue(register.findViewById(R.id.getVerificationCodeButton).isEnabled());

        type(register, R.id.registerEditTextUsername, PHONE);
        click(register, R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null);
        type(register, R.id.registerEditTextPassword, "abc");
        type(register, R.id.registerEditTextVerificationCode, code(server, PHONE));
        click(register, R.id.registerButtonRegister);
        assertEquals("密码格式不正确", toast());
        String wrong = String.format("%06d", (Integer.parseInt(code(server, PHONE)) + 1) % 1000000);
        type(register, R.id.registerEditTextVerificationCode, wrong);
        type(register, R.id.registerEditTextPassword, "secret123");
        click(register, R.id.registerButtonRegister);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(register.isFinishing());
        assertEquals("", UserInfo.getUserInfo().getAccount());
        assertEquals("", cookie());
        assertEquals("12", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
    }

    @Test
    public void forgetPasswordRefusals() throws Exception {
        createAccount(server, PHONE, "secret123");
        final Activity forget = driver.start(new Intent(RuntimeEnvironment.getApplication(),
                com.eldevik.library.login.forgetpassword.ForgetPasswordActivity.class));
        type(forget, R.id.editTextUsername, "13900139000");
        click(forget, R.id.getVerificationCodeButton);
        waitFor(() -> "该账号不存在".equals(toast()));
        assertTrue(forget.findViewById(R.id.editTextUsername).isEnabled());

        type(forget, R.id.editTextUsername, PHONE);
        click(forget, R.id.getVerificationCodeButton);
        waitFor(() -> code(server, PHONE) != null
                && !forget.findViewById(R.id.getVerificationCodeButton).isEnabled());
        type(forget, R.id.editTextVerificationCode, "abcdef");
        type(forget, R.id.editTextPassword, "newpass456");
        click(forget, R.id.resetPasswordButton);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertEquals("0", post(server, "/user/login/",
                new JSONObject().put("username", PHONE).put("password", "secret123"), null).getString("errno"));
    }

    @Test
    public void backendUnreachable() throws Exception {
        server.stop();
        Activity login = driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.loginEditTextUsername, PHONE);
        type(login, R.id.loginEditTextPassword, "secret123");
        click(login, R.id.loginButton);
        waitFor(() -> "连接失败，请检查网络".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.loginButton));
    }
}
