/*
 * Robolectric tests of the plan screens: the category list, one category's plans, the custom run
 * screen with its goal and intensity pickers, and the free run screen. Screens are started through
 * AppDriver and each tap is checked by the next activity the shadow recorded as started, its class
 * and extras, without that activity running. The custom screen keeps its choices in the
 * CustomizedActionPref preferences, which the tests read to see what was saved and what reset
 * removes.
 */
package com.eldevik.legacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.ui.PickerView;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process2plan.page0summaryplan.SummaryPlanActivity;
import com.eldevik.process2plan.page1plan.PlanActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionActivity;
import com.eldevik.process2plan.page4freetraining.FreeTrainingActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.eldevik.run.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest {

    private final AppDriver driver = new AppDriver();
    /**
     * Used both to build intents and to read the screens' shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Child views exist only for visible rows, so the adapter position becomes a child index by
     * subtracting the first visible position; the row id passed is the position itself. Returns
     * null when the tap started nothing.
     */
    private Intent clickRow(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.contentListView);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Drags the picker down by one row, selecting the item above, and lifts the finger. */
    private static void dragOneUp(PickerView picker) {
        // A fifth of the picker's height is taken as one row; the max keeps a picker not yet laid
        // out (height 0) from giving a zero move, 1 / 5 = 0.2 px instead.
        float row = Math.max(picker.getHeight(), 1) / 5f;
        // All three events share one timestamp; the down, the move one row lower and the lift
        // together select the item above.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, row, 0));
    }

    /** Taps the goal or intensity row and returns the picker dialog it opens. */
    private AlertDialog openPicker(Activity screen, int layoutId) {
        screen.findViewById(layoutId).performClick();
        // The dialog comes up on the next pass of the main looper.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void summaryPlansListTheCategoriesAndOpenTheirScreens() {
        Activity screen = driver.start(new Intent(app, SummaryPlanActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.contentListView);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("减脂", "健康", "体能提升", "自由跑")));
        // Row 4 lies beyond the first screenful; selecting it brings its text among the list's
        // children.
        list.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertTrue(AppDriver.texts(list).contains("自定义训练：自己设定目标和强度"));

        Intent plans = clickRow(screen, 1);
        assertEquals(PlanActivity.class.getName(), plans.getComponent().getClassName());
        // Row 1 opens the plan list with category index 1000; rows 3 and 4 open free training and
        // the custom screen.
        assertEquals(1000, plans.getIntExtra("planIndex", -1));
        assertEquals(FreeTrainingActivity.class.getName(), clickRow(screen, 3).getComponent().getClassName());
        assertEquals(CustomizeActionActivity.class.getName(), clickRow(screen, 4).getComponent().getClassName());
    }

    @Test
    public void planScreenListsTheCategorysPlansAndOpensTheChosenOne() {
        // Category 1002 lists two plans, each as a name followed by a description line.
        Activity screen = driver.start(new Intent(app, PlanActivity.class).putExtra("planIndex", 1002));
        assertEquals("体能提升", text(screen, R.id.title));
        assertEquals(Arrays.asList("初学者5公里", "四周从走跑结合到跑完5公里", "初学者10公里", "三周把距离从5公里推到10公里"),
                AppDriver.texts(screen.findViewById(R.id.contentListView)));

        Intent detail = clickRow(screen, 1);
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 is the second plan; its name travels in the planName extra.
        assertEquals("初学者10公里", detail.getStringExtra("planName"));
    }

    @Test
    public void customizeSetsGoalAndIntensityAndStartsACustomRun() {
        Activity screen = driver.start(new Intent(app, CustomizeActionActivity.class));
        // Defaults before any choice: a 30-minute time goal and a 160 steps/min cadence intensity.
        assertEquals("时间 30分钟 步频 160步/分钟", text(screen, R.id.goalTypeTextView) + " "
                + text(screen, R.id.goalAmountTextView) + " " + text(screen, R.id.intensityTypeTextView) + " "
                + text(screen, R.id.intensityAmountTextView));

        // Goal: the dialog opens on 距离 / 3; OK keeps it.
        AlertDialog goal = openPicker(screen, R.id.goalLayout);
        goal.findViewById(R.id.OKButton).performClick();
        // Intensity: move the type up from 配速 to 心率, which offers the zones, 有氧 preselected.
        AlertDialog intensity = openPicker(screen, R.id.intensityLayout);
        // One drag moves the type from 配速 to 心率, which swaps the amount list for the zones.
        dragOneUp((PickerView) intensity.findViewById(R.id.typePicker));
        assertEquals("有氧", ((PickerView) intensity.findViewById(R.id.amountPicker)).getLastSelect());
        intensity.findViewById(R.id.OKButton).performClick();

        // The zone bounds come from 220 minus the stored age, cut to int: age 20 gives 200, so 45%
        // and 60% read 90~120.
        int max = 220 - UserInfo.getUserInfo().getAge();
        assertEquals("距离 3公里", text(screen, R.id.goalTypeTextView) + " " + text(screen, R.id.goalAmountTextView));
        assertEquals("心率 有氧 (" + (int) (max * 0.45) + "~" + (int) (max * 0.60) + ")",
                text(screen, R.id.intensityTypeTextView) + " " + text(screen, R.id.intensityAmountTextView));
        // Each choice is saved under its own key; the heart-rate amount is stored as the zone
        // name, not its numbers.
        SharedPreferences pref = app.getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);
        assertEquals("距离 3 心率 有氧", pref.getString("goalType", "") + " " + pref.getString("goalAmount", "") + " "
                + pref.getString("intensityType", "") + " " + pref.getString("intensityAmount", ""));

        screen.findViewById(R.id.startButton).performClick();
        Intent run = shadowOf(screen).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), run.getComponent().getClassName());
        // A custom run hands planId -1 to the countdown.
        assertEquals(-1, run.getIntExtra("planId", 0));
    }

    @Test
    public void customValueMustBeANonNegativeNumberIsKeptInTheListAndResetForgetsAll() {
        Activity screen = driver.start(new Intent(app, CustomizeActionActivity.class));
        AlertDialog picker = openPicker(screen, R.id.intensityLayout);
        PickerView amounts = (PickerView) picker.findViewById(R.id.amountPicker);
        // Picks 自定义 by its index in the picker's data list rather than by dragging.
        amounts.setmCurrentSelected(amounts.getmDataList().indexOf("自定义"));
        picker.findViewById(R.id.OKButton).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog entry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) entry.findViewById(R.id.edittext);
        assertEquals("请输入配速", input.getHint().toString());
        // A negative number is refused with a toast, the entry dialog stays open and the screen
        // keeps its 步频 default.
        input.setText("-3");
        entry.findViewById(R.id.ButtonOkay).performClick();
        assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isShowing());
        assertEquals("步频", text(screen, R.id.intensityTypeTextView));

        input.setText("9");
        entry.findViewById(R.id.ButtonOkay).performClick();
        assertEquals("配速 9'0''/公里", text(screen, R.id.intensityTypeTextView) + " "
                + text(screen, R.id.intensityAmountTextView));
        SharedPreferences pref = app.getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);
        // The pace list is stored as a JSON array under the 配速 key; the accepted 9 sits second,
        // after 4, and 自定义 stays last.
        assertEquals("[\"4\",\"9\",\"5\",\"6\",\"7\",\"8\",\"自定义\"]", pref.getString("配速", ""));

        // Reset restores the 步频 160 default and removes the stored pace list, so getString falls
        // back to null.
        screen.findViewById(R.id.resetButton).performClick();
        assertEquals("步频 160步/分钟", text(screen, R.id.intensityTypeTextView) + " "
                + text(screen, R.id.intensityAmountTextView));
        assertNull(pref.getString("配速", null));
    }

    @Test
    public void freeTrainingStartsOneFreeRunPerDoubleTap() {
        Activity screen = driver.start(new Intent(app, FreeTrainingActivity.class));
        assertEquals("自由跑", text(screen, R.id.title));
        assertTrue(text(screen, R.id.trainingIntroductionTextView).startsWith("自由也是计划"));

        // Two taps in a row start one countdown with planId 0; the second getNextStartedActivity
        // finds nothing more.
        screen.findViewById(R.id.startButton).performClick();
        screen.findViewById(R.id.startButton).performClick();
        Intent run = shadowOf(screen).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(0, run.getIntExtra("planId", -1));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
