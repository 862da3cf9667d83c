package com.eldevik.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eldevik.library.ui.PickerView;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account tests: waiting for the backend, reading its log, driving screens. */
final class Accounts {

    private Accounts() {
    }

    /** Idles the main looper until the condition holds (Volley answers from its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The last verification code the server "sent" to this user (its log stands in for the SMS). */
    static String code(BackendServer server, String username) {
        String prefix = "verification code for " + username + ": ";
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }

    static int count(BackendServer server, String line) {
        int n = 0;
        for (String l : server.log()) {
            if (l.equals(line)) {
                n++;
            }
        }
        return n;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Swipes the guide to its last page and presses that page's start button. */
    static void pressGuideStart(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View s = pager.getChildAt(i).findViewById(R.id.start);
            if (s.getVisibility() == View.VISIBLE) {
                start = s;
            }
        }
        assertTrue(start.performClick());
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void deliverResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Creates an account on the server as another install would; returns its session cookie. */
    static String createAccount(BackendServer server, String username, String password) throws Exception {
        post(server, "/user/get_verification_key/", new JSONObject().put("username", username)
                .put("usertype", 0).put("is_register", 1), null);
        String[] cookie = new String[1];
        JSONObject reply = post(server, "/user/register/", new JSONObject().put("username", username)
                .put("password", password).put("verification_key", code(server, username)), cookie);
        assertTrue(reply.getString("errno").equals("0"));
        return cookie[0];
    }

    /** A request as a client of the protocol; cookie[0] is sent when set and replaced by Set-Cookie. */
    static JSONObject post(BackendServer server, String path, JSONObject body, String[] cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null && cookie[0] != null) {
            c.setRequestProperty("Cookie", cookie[0]);
        }
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        String set = c.getHeaderField("Set-Cookie");
        if (cookie != null && set != null) {
            cookie[0] = set.split(";")[0];
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Taps a row of a list screen and returns the dialog it opens. */
    static AlertDialog tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        assertTrue(shadowOf(list).performItemClick(position));
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Drags a picker a pixel at a time until the wanted value sits in the middle, then lets go. */
    static void pick(AlertDialog dialog, int pickerId, String value) {
        PickerView picker = (PickerView) dialog.findViewById(pickerId);
        int target = picker.getmDataList().indexOf(value);
        assertTrue(value, target >= 0);
        long t = SystemClock.uptimeMillis();
        float y = 1000;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < 100000 && !picker.getLastSelect().equals(value); i++) {
            y += target > picker.getmDataList().indexOf(picker.getLastSelect()) ? -1 : 1;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(value.equals(picker.getLastSelect()));
    }

    static void press(AlertDialog dialog, int buttonId) {
        assertTrue(dialog.findViewById(buttonId).performClick());
        ShadowLooper.idleMainLooper();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static ViewGroup root(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
