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

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import static com.eldevik.run.Backend.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account tests: waiting for the backend, reading its log, driving screens. */
final class Accounts {

    private Accounts() {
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
