package com.eldevik.plans;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.run.AppDriver;
import com.eldevik.run.Backend;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Talks to the backend stand-in as another client would, and reads the plan screens' lists. */
class PlanTestSupport {

    /** POSTs a JSON body in the given session (null: none). */
    static JSONObject post(BackendServer server, String path, String body, String cookie) throws Exception {
        return Backend.post(server, path, new JSONObject(body), new String[]{cookie});
    }

    /** A logged-in user (AccountPref isLogin=1) starts the app from the launcher: the main screen. */
    static MainActivity launchMain(final AppDriver driver) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPref", Context.MODE_PRIVATE)
                .edit().putInt("isLogin", 1).commit();
        return driver.launchMain();
    }

    /** The system hands a finished screen's result to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        if (!from.isFinishing()) {
            throw new IllegalStateException(from + " has not finished");
        }
        shadowOf(to).callOnActivityResult(0, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The user comes back to a screen (its activity group resumes the shown tab). */
    static void backTo(AppDriver driver, Activity screen) {
        for (ActivityController<? extends Activity> c : driver.stack) {
            if (c.get() == screen) {
                c.pause().resume();
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The rows a list shows, each as the texts of its row view. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The plan detail's weeks: "title: day; day; ..." with "[done]" before each finished day. */
    static List<String> weeks(ListView weeks) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < weeks.getAdapter().getCount(); i++) {
            View week = weeks.getAdapter().getView(i, null, weeks);
            StringBuilder s = new StringBuilder(((TextView) week.findViewById(R.id.titleTextView)).getText() + ":");
            ListView days = (ListView) week.findViewById(R.id.planDetailWeekListView);
            for (int j = 0; j < days.getAdapter().getCount(); j++) {
                View day = days.getAdapter().getView(j, null, days);
                ImageView image = (ImageView) day.findViewById(R.id.dayImageView);
                boolean done = shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.plan_day_finish;
                s.append(j == 0 ? " " : "; ").append(done ? "[done]" : "")
                        .append(((TextView) day.findViewById(R.id.dayTextView)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    static String texts(View view) {
        StringBuilder s = new StringBuilder();
        for (String t : AppDriver.texts(view)) {
            s.append(s.length() == 0 ? "" : "|").append(t);
        }
        return s.toString();
    }
}
