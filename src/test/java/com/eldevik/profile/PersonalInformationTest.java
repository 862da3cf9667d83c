/*
 * Exercises the profile screen and the change-password screen it opens against a backend server
 * started fresh for each test. Setup registers an account over HTTP and hands its cookie to the
 * app, and teardown stops the server and clears the stored user. Each test drives the UI through
 * the helpers at the bottom. The clicking helpers run the main looper after each action, so
 * dialogs and toasts exist before the next assertion. Results are then checked on both sides: in
 * UserInfo, and by calling the backend directly through post with the same session cookie.
 */
package com.eldevik.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.setting.R;
import com.eldevik.library.setting.changepassword.ChangePasswordActivity;
import com.eldevik.library.setting.personalinformation.PersonalInformationActivity;
import com.eldevik.library.ui.PickerView;
import com.eldevik.run.AppDriver;
import com.eldevik.run.Backend;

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

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.eldevik.run.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (edit, log out) and the change-password screen it opens, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {
    private static final String USER = "13800000001";
    private final AppDriver driver = new AppDriver();
    private BackendServer server;
    /**
     * Kept as a one-element array because Backend.post takes the array itself rather than the
     * string.
     */
    private String[] cookie = new String[1];

    /** An account registered over HTTP whose session the app holds, as after a register on this install. */
    @Before
    public void signedIn() throws Exception {
        server = startServer();
        // The cookie returned for the new account is the session both the app and the test's own
        // requests use.
        cookie[0] = createAccount(server, USER, "secret1");
        useSession(cookie[0]);
        UserInfo userInfo = UserInfo.getUserInfo();
        // The app is given the same account the backend knows, so the screen shows it and uploads
        // under it.
        userInfo.setAccount(USER);
        userInfo.commit();
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the stored user keeps one test's profile edits from leaking into the next.
        UserInfo.clearUserInfo();
    }

    @Test
    public void editedProfileIsKeptAndUploaded() throws Exception {
        Activity screen = open(PersonalInformationActivity.class);
        // The account must appear somewhere in the rendered screen, read from every text in the
        // window.
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains(USER));
        ListView list = (ListView) screen.findViewById(R.id.contentListView);

        // Row 0 opens the nickname dialog and row 2 the height picker, as the later assertions on
        // nickname and height show.
        tapRow(list, 0);
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("晨跑_01");
        click(dialog, R.id.ButtonOkay);
        tapRow(list, 2);
        dialog = dialogView();
        // Dragging the first picker five rows up is expected to land on a height of 175, which the
        // list then shows as "175cm".
        drag((PickerView) dialog.findViewById(R.id.firstPicker), 5);
        click(dialog, R.id.ButtonOkay);

        assertEquals("晨跑_01", UserInfo.getUserInfo().getNickname());
        assertEquals(175, UserInfo.getUserInfo().getHeight());
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("晨跑_01") && shown.contains("175cm"));
        // The edit is uploaded in the background, so the server copy is polled until it carries
        // both new values.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject info = post("/user/get_userinfo/", new JSONObject().put("syn_time", 0))
                        .getJSONObject("userinfo");
                return info.getString("nickname").equals("晨跑_01") && info.getInt("height") == 175;
            }
        });
        // The upload flag must come back to 1, the same value it has when nothing was edited, as
        // the nickname test asserts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserInfo.getUserInfo().getIsupload() == 1;
            }
        });
    }

    @Test
    public void nicknameRulesKeepBadNamesOut() {
        Activity screen = open(PersonalInformationActivity.class);
        tapRow((ListView) screen.findViewById(R.id.contentListView), 0);
        View dialog = dialogView();
        // Each pair is a rejected nickname and the toast it must produce: empty, containing
        // punctuation, and 21 letters long.
        String[][] cases = {{"", "昵称不能为空"}, {"run!", "昵称只能含有中文、数字、英文字母或下划线"},
                {"abcdefghijklmnopqrstu", "昵称过长"}};
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.edittext)).setText(c[0]);
            click(dialog, R.id.ButtonOkay);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the bad names was accepted, so the nickname is still empty and the upload flag
        // still reads 1.
        assertEquals("", UserInfo.getUserInfo().getNickname());
        assertEquals(1, UserInfo.getUserInfo().getIsupload());
    }

    @Test
    public void logoutEndsSessionAndReturnsLogout() throws Exception {
        final Activity screen = open(PersonalInformationActivity.class);

        click(screen.getWindow().getDecorView(), R.id.logoutLayout);
        // Logging out asks for confirmation first, and okButton is that dialog's confirm.
        click(dialogView(), R.id.okButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });

        // After logout the old cookie is expected to get errno 2 from the backend, showing the
        // session was ended on the server too.
        assertEquals("2", post("/user/get_userinfo/", new JSONObject().put("syn_time", 0)).getString("errno"));
        // The activity hands LOGOUT back as its result code, which is how its caller learns of the
        // logout.
        assertEquals(PersonalInformationActivity.LOGOUT, shadowOf(screen).getResultCode());
    }

    @Test
    public void changedPasswordLogsInAndWrongOldOneIsRefused() throws Exception {
        Activity profile = open(PersonalInformationActivity.class);
        click(profile.getWindow().getDecorView(), R.id.modifyPasswordLayout);
        // Settling after the click yields the newly started activity, which must be the
        // change-password screen.
        Activity screen = driver.settle(0);
        assertTrue(screen instanceof ChangePasswordActivity);

        // A wrong old password is refused with a toast and leaves the password unchanged, so the
        // next call can still use the original.
        changePassword(screen, "wrong12", "newpass2");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "secret1", "newpass2");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The new password now logs in with errno 0, while the old one is refused with errno 13.
        assertEquals("0", post("/user/login/", new JSONObject().put("username", USER)
                .put("password", "newpass2")).getString("errno"));
        assertEquals("13", post("/user/login/", new JSONObject().put("username", USER)
                .put("password", "secret1")).getString("errno"));
    }

    private Activity open(Class<? extends Activity> screen) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return driver.settle(0);
    }

    private void changePassword(Activity screen, String oldPassword, String newPassword) throws Exception {
        ((EditText) screen.findViewById(R.id.oldPasswordEditText)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText(newPassword);
        // The toast count is taken before the click, so the wait sees a new toast even when its
        // text repeats the last one.
        final int toasts = ShadowToast.shownToastCount();
        click(screen.getWindow().getDecorView(), R.id.changePasswordButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt needs the list laid out, which settle is relied on to have done when the
        // screen was opened.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking isShowing keeps an earlier, already dismissed dialog from being used by
        // mistake.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener handled it, so a button without a
        // handler fails here.
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Drags the picker up by the given number of rows, as a finger would. */
    private static void drag(PickerView picker, int rows) {
        // The picker is taken to show five rows over its height; max guards against a zero height
        // on an unlaid-out view, giving 0.2 px per row.
        float row = Math.max(picker.getHeight(), 1) / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -rows * row, 0));
    }

    /** A request to the backend as another client would make it, in the session held in cookie[0]. */
    private JSONObject post(String path, JSONObject body) throws Exception {
        return Backend.post(server, path, body, cookie);
    }
}
