/*
 * Exercises the settings tab's jobs: editing the profile, changing the password, logging out, an
 * expired session, and the about and help pages. setUp gives each test a new server and clears the
 * user info. settingsTab creates the account, logs this install in and opens the tab, and keeps
 * the session in cookie so a test can question the server as the same user. Results are checked on
 * screen, in the app's local stores, and by what the server logs or answers. tearDown ends the
 * driver's screens before the server stops.
 */
package com.eldevik.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.setting.ChangePasswordActivity;
import com.eldevik.library.setting.HelpCenterActivity;
import com.eldevik.library.setting.about.AboutActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.ui.PickerView;
import com.eldevik.run.AppDriver;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.eldevik.run.AppDriver.tab;
import static com.eldevik.run.Backend.*;
import static com.eldevik.setting.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5's jobs, driven from the settings tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private static final String PHONE = "13700000005";

    private BackendServer server;
    private final AppDriver driver = new AppDriver();
    /**
     * One slot so post can replace the session from a Set-Cookie reply; filled by settingsTab,
     * left unset in sessionExpiry.
     */
    private String[] cookie = new String[1];

    @Before
    public void setUp() throws Exception {
        server = startServer();
        UserInfo.clearUserInfo();
    }

    @After
    public void tearDown() {
        driver.closeAll();
        server.stop();
    }

    /** Logs in (as a user who did before) and opens the settings tab. */
    private Activity settingsTab() throws Exception {
        // No user info is set, so the account keeps the profile the server gives at registration.
        cookie[0] = loggedIn(server, PHONE, "secret1", null);
        return tab(driver.launchMain(), R.id.main_set);
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    private static void ok(Dialog dialog) {
        // performClick returns true only when the button has a click listener.
        assertTrue(dialog.findViewById(R.id.ButtonOkay).performClick());
    }

    /** Confirms a profile dialog and waits for its upload, as a user's pace would let it finish. */
    private static void save(Dialog dialog) throws Exception {
        ok(dialog);
        assertFalse(dialog.isShowing());
        // Polls for up to five seconds until UserInfo's upload flag reads 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserInfo.getUserInfo().getIsupload() == 1;
            }
        });
    }

    /**
     * Selects by index into the picker's items, not by value; the index arithmetic below depends
     * on each list's first item.
     */
    private static void pick(Dialog dialog, int pickerId, int index) {
        ((PickerView) dialog.findViewById(pickerId)).setmCurrentSelected(index);
    }

    /**
     * Exact line match against the server's "path -> errno" log, such as "/user/logout/ -> 0".
     */
    private boolean serverLog(String line) {
        return server.log().contains(line);
    }

    @Test
    public void editProfile() throws Exception {
        final Activity settings = settingsTab();

        row(settings, 0);
        Dialog nick = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) nick.findViewById(R.id.edittext);
        // The long one has 21 letters; each refusal shows its toast and keeps the dialog open.
        String[][] refused = {{"", "昵称不能为空"}, {"跑 者", "昵称只能含有中文、数字、英文字母或下划线"},
                {"abcdefghijklmnopqrstu", "昵称过长"}};
        for (String[] c : refused) {
            edit.setText(c[0]);
            ok(nick);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(nick.isShowing());
        }
        // Chinese characters, an underscore and digits together are accepted.
        edit.setText("跑者_01");
        save(nick);

        row(settings, 1);
        // Index 0 of the gender picker; the check below expects it shown as 女 and stored as gender
        // 0.
        pick(ShadowDialog.getLatestDialog(), R.id.firstPicker, 0);
        save(ShadowDialog.getLatestDialog());
        row(settings, 2);
        // Index 180 - 50 = 130 gives 180 cm as asserted below, which holds only if the height list
        // starts at 50; weight index 75 - 20 = 55 likewise expects a list from 20.
        pick(ShadowDialog.getLatestDialog(), R.id.firstPicker, 180 - 50);
        save(ShadowDialog.getLatestDialog());
        row(settings, 3);
        pick(ShadowDialog.getLatestDialog(), R.id.firstPicker, 75 - 20);
        save(ShadowDialog.getLatestDialog());

        // A birthday after today is refused (the last day of this year, unless that is today).
        row(settings, 4);
        Dialog birthday = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Skipped on the last day of the year, when 31 December is today and not after it; the
        // year index is the year minus 1900, month 11 is December, day index 30 the 31st.
        if (today.get(Calendar.DAY_OF_YEAR) != today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
            pick(birthday, R.id.firstPicker, today.get(Calendar.YEAR) - 1900);
            pick(birthday, R.id.secondPicker, 11);
            pick(birthday, R.id.thirdPicker, 30);
            ok(birthday);
            assertEquals("请保证生日早于当前日期", ShadowToast.getTextOfLatestToast());
            assertTrue(birthday.isShowing());
        }
        // Indexes 88, 2 and 8 give 1988, March and the 9th, shown as 1988-03-09.
        pick(birthday, R.id.firstPicker, 1988 - 1900);
        pick(birthday, R.id.secondPicker, 2);
        pick(birthday, R.id.thirdPicker, 8);
        save(birthday);

        // Lets the list lay out its updated rows before the texts are read.
        frame();
        List<String> shown = texts(settings);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("跑者_01", "女", "180cm", "75kg", "1988-03-09")));
        UserInfo stored = UserInfo.getUserInfo();
        assertEquals("跑者_01 0 180 75 1988-03-09", stored.getNickname() + " " + stored.getGender() + " "
                + stored.getHeight() + " " + stored.getWeight() + " " + stored.getBirthday());

        // Asking with syn_time 0 makes the server include userinfo, since set_userinfo raised its
        // syn_time to at least the current epoch second.
        JSONObject held = post(server, "/user/get_userinfo/", new JSONObject().put("syn_time", 0), cookie)
                .getJSONObject("userinfo");
        assertEquals("跑者_01 0 180 75 1988-03-09", held.getString("nickname") + " " + held.getInt("sex") + " "
                + held.getInt("height") + " " + held.getInt("weight") + " " + held.getString("birthday"));
    }

    @Test
    public void changePassword() throws Exception {
        Activity settings = settingsTab();
        assertTrue(settings.findViewById(R.id.modifyPasswordLayout).performClick());
        // settle(0) starts the screen the click asked for without advancing the clock.
        Activity change = driver.settle(0);
        assertEquals(ChangePasswordActivity.class, change.getClass());

        String[][] cases = {{"wrong11", "newpass1", "密码错误"}, {"secret1", "abc", "密码格式错误"},
                {"secret1", "newpass1", "密码修改成功"}};
        for (final String[] c : cases) {
            // Reset so that the wait below cannot match a toast left from an earlier case.
            ShadowToast.reset();
            ((EditText) change.findViewById(R.id.oldPasswordEditText)).setText(c[0]);
            ((EditText) change.findViewById(R.id.newPasswordEditText)).setText(c[1]);
            assertTrue(change.findViewById(R.id.changePasswordButton).performClick());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return c[2].equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        // Two requests: the wrong old password and the success. The too-short new password is
        // refused before any request.
        assertEquals(2, count("/user/change_password/"));
        JSONObject login = new JSONObject().put("username", PHONE);
        // login is one object, so each put replaces the password; errno 13 is the server's
        // wrong-password answer.
        assertEquals("0", post(server, "/user/login/", login.put("password", "newpass1"), null).getString("errno"));
        assertEquals("13", post(server, "/user/login/", login.put("password", "secret1"), null).getString("errno"));

        assertTrue(change.findViewById(R.id.back_Button).performClick());
        assertTrue(change.isFinishing());
    }

    private int count(String path) {
        int n = 0;
        for (String line : server.log()) {
            n += line.startsWith(path + " ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void logout() throws Exception {
        Activity settings = settingsTab();
        // Local data the logout must delete: a record package, a plan cursor and the run file
        // named 7.
        RecordPackage record = new RecordPackage();
        record.setRecordPackageId(7);
        record.setRecordPackageDate("2024-05-01");
        record.insert();
        Cursor cursor = new Cursor();
        cursor.setCursorPlanid(10001);
        cursor.insert();
        FileUtils.saveToRunFiles("{}", "7");

        assertTrue(settings.findViewById(R.id.logoutLayout).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((Button) confirm.findViewById(R.id.okButton)).performClick());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server logs "/user/logout/ -> 0" once it has dropped the session.
                return serverLog("/user/logout/ -> 0");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper 1100 ms and follows started screens until the
                // guide screen is on top.
                return driver.settle(1100) instanceof GuideActivity;
            }
        });

        assertTrue(settings.isFinishing());
        Context app = MyApp.get();
        assertEquals(0, app.getSharedPreferences("AccountPref", Context.MODE_PRIVATE).getInt("isLogin", 0));
        assertTrue(app.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(RecordPackage.selectAllRecordPackages("DESC").isEmpty());
        assertTrue(Cursor.selectAllCursors().isEmpty());
        assertFalse(new File(FileUtils.getRunParentPath(), "7").exists());
        // errno 2 is the server's answer to a session it no longer knows, showing the logout
        // reached it.
        assertEquals("2", post(server, "/user/get_cursor/", new JSONObject(), cookie).getString("errno"));
    }

    @Test
    public void sessionExpiry() throws Exception {
        // The install's session is no longer known to the server: the start's sync is answered errno 2.
        loggedIn(server, PHONE, "secret1", null);
        // Replaces the stored cookie with a session the server never issued, so every session
        // request is answered errno 2.
        useSession("session=ended");
        MainActivity main = driver.launchMain();
        // Set locally after launch so the check below proves the expiry clears it.
        UserInfo.getUserInfo().setNickname("老张");
        UserInfo.getUserInfo().commit();

        Activity settings = tab(main, R.id.main_set);
        // The expiry toast is up as soon as the settings tab opens.
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.settle(1100) instanceof GuideActivity;
            }
        });
        assertTrue(settings.isFinishing());
        assertEquals(0, MyApp.get().getSharedPreferences("AccountPref", Context.MODE_PRIVATE).getInt("isLogin", 0));
        assertEquals("", UserInfo.getUserInfo().getNickname());
    }

    @Test
    public void about() throws Exception {
        Activity settings = settingsTab();
        assertTrue(settings.findViewById(R.id.aboutLayout).performClick());
        Activity about = driver.settle(0);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(texts(about).contains("当前版本 2.1.1"));

        assertTrue(about.findViewById(R.id.termOfUseTextView).performClick());
        Activity page = driver.settle(0);
        assertEquals(WebViewActivity.class, page.getClass());
        assertTrue(texts(page).contains("使用条款"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The shadow records the last URL passed to loadUrl; nothing is fetched.
        assertEquals("http://www.vendor.example/protocol/ch/", shadowOf(web).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.backImageView).performClick());
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpCenter() throws Exception {
        Activity settings = settingsTab();
        assertTrue(settings.findViewById(R.id.helpCenterLayout).performClick());
        Activity help = driver.settle(0);
        assertEquals(HelpCenterActivity.class, help.getClass());
        assertTrue(texts(help).contains("帮助中心"));
        WebView web = (WebView) help.findViewById(R.id.webView);
        assertEquals("http://www.vendor.example/help/", shadowOf(web).getLastLoadedUrl());
        assertTrue(help.findViewById(R.id.backImageView).performClick());
        assertTrue(help.isFinishing());
    }
}
