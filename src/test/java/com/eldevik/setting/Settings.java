package com.eldevik.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static com.eldevik.run.Backend.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main screen and settings tests: an account on the backend, the app up to its tabs. */
final class Settings {

    private Settings() {
    }

    /**
     * An account made on the server (with the given user info when not null), and this install
     * logged in to it as WelcomeActivity leaves a user: AccountPref isLogin=1 and the session cookie.
     * Returns the cookie.
     */
    static String loggedIn(BackendServer server, String phone, String password, JSONObject userinfo)
            throws Exception {
        String[] cookie = {createAccount(server, phone, password)};
        if (userinfo != null) {
            post(server, "/user/set_userinfo/", new JSONObject().put("userinfo", userinfo), cookie);
        }
        Context app = RuntimeEnvironment.getApplication();
        useSession(cookie[0]);
        app.getSharedPreferences("AccountPref", Context.MODE_PRIVATE).edit().putInt("isLogin", 1).commit();
        return cookie[0];
    }

    /** Idles the main looper for a frame or so, so that views are laid out. */
    static void frame() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps a row of the settings tab's profile list. */
    static void row(Activity settings, int position) {
        ListView list = (ListView) settings.findViewById(com.eldevik.run.R.id.contentListView);
        frame();
        assertTrue(list.performItemClick(list.getChildAt(position), position, position));
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases the back key on a screen's window, as the system delivers it. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Whether the app started the home screen since the last call (drains the started intents). */
    static boolean homeStarted(Activity activity) {
        boolean home = false;
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            home |= started.hasCategory(Intent.CATEGORY_HOME);
        }
        return home;
    }
}
