/*
 * Runs the app's activities under Robolectric and reads what they show. launch and start build an
 * activity from an intent through setup() and push its controller on stack, so top() is the newest
 * one; settle advances the main looper and then starts any activity a stacked one asked for, round
 * by round. launchMain repeats settle until the main screen is on top. The static helpers act on a
 * given activity, and closeAll ends what stack holds.
 */
package com.eldevik.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android would under Robolectric: starts activities from intents, follows the
 * activities they start, and reads what a screen shows.
 */
public class AppDriver {

    /**
     * Controllers in the order they were started; entries are never removed, so finished screens
     * stay and top() reads the last one added.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Activity launch() {
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
        // start then fails on the null intent.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the app from the launcher, as a phone user (touch mode), and follows it to the main screen. */
    public MainActivity launchMain() throws Exception {
        // Set before launch so the activities created next start in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        launch();
        // Each poll runs settle(10) again; waitFor gives up after five seconds.
        Backend.waitFor(() -> settle(10) instanceof MainActivity);
        return (MainActivity) top();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main looper for the given time, then follows started activities. */
    public Activity settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        // At most ten rounds, so one call follows a chain of at most ten launches.
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                // getNextStartedActivity consumes the intent. An intent with no component, such as
                // a home intent, is dropped. If two screens ask in one round, only the one later
                // in stack is started.
                Intent started = shadowOf(c.get()).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next = started;
                }
            }
            if (next == null) {
                break;
            }
            start(next);
            // Runs work the new activity posted before the next round looks for starts.
            ShadowLooper.idleMainLooper();
        }
        return top();
    }

    /** Presses a tab's radio button; returns the activity the tab shows. */
    public static Activity tab(MainActivity main, int radioId) {
        RadioButton radio = (RadioButton) main.findViewById(radioId);
        radio.performClick();
        assertTrue(radio.isChecked());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Ends the screens a test started, newest first (and their EventBus registrations). */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                if (!stack.get(i).get().isDestroyed()) {
                    // A controller step on an activity already past that state throws, which is
                    // swallowed so the rest still close.
                    stack.get(i).pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped with all its children; the rest are read depth first in
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has size 0, and createBitmap rejects a zero side, hence the
        // 1-pixel floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
