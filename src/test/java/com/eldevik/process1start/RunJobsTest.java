/*
 * Exercises starting and running a workout under Robolectric: the start tab's modes and targets,
 * outdoor runs fed GPS fixes and satellite strength, treadmill runs and the start tab's held +/-
 * buttons. Each test gets its own RunFixture, which binds a band user in setUp and destroys every
 * screen in tearDown. A test places a band with a heart rate and cadence, opens the start tab,
 * picks a target page and starts, either waiting for the countdown to open the running screen or
 * opening it straight from the countdown's intent through startRun. Fixes, real elapsed time
 * through pass, touches and drags then drive the run, and the test checks the screen, the spoken
 * prompts, the map and the saved record.
 */
package com.eldevik.process1start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.finish.TreadmillFinishActivity;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.eldevik.run.AppDriver.text;
import static com.eldevik.process1start.RunFixture.text;
import static com.eldevik.process1start.RunFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: start a run and run it (and issue 3: the start tab opens with its modes and targets). */
@RunWith(RobolectricTestRunner.class)
public class RunJobsTest {
    /**
     * Shared per test: the driver, the fix clock and the speech engines seen so far.
     */
    private final RunFixture run = new RunFixture();

    @Before
    public void setUp() {
        // Puts the test clock at today and saves a bound band address before any screen opens.
        run.boundUser();
    }

    @After
    public void tearDown() {
        // Destroys every screen, unfinished ones included.
        run.close(true);
    }

    @Test
    public void startTabShowsModesAndTargets() {
        Activity start = run.startTab();
        List<String> texts = AppDriver.texts(start.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("室外跑", "距离跑", "5.0", "开始运动")));
        // The treadmill mode keeps the distance page selected, which it cannot run, so the start
        // button shows that instead of starting.
        switchMode(start, R.id.treadmillImageView);
        assertEquals("跑步机", text(start, R.id.titleTextView));
        assertEquals("当前模式不支持该目标", text(start, R.id.startButton));
    }

    @Test
    public void freeOutdoorRun() {
        // A band reporting 150 bpm and 170 steps a minute, read later on the running screens.
        band(150, 170);
        Activity start = run.startTab();
        // All five satellites are at 20 dB-Hz or more, so no weak-signal hint appears.
        satellites(30, 32, 28, 25, 40);
        // Index -1 means the last page (count - 1), the free run.
        page(start, -1);
        assertTrue(AppDriver.texts(start.getWindow().getDecorView()).contains("不设目标，想跑多远就跑多远"));
        start.findViewById(R.id.startButton).performClick();
        assertTrue(run.driver.settle(100) instanceof CountdownActivity);

        // Polls up to 15 s while the countdown runs on its own and opens the running screen.
        Activity running = run.waitFor(RunningActivity.class);
        assertEquals("自由跑", text(running, R.id.titleTextView));
        // The running screen asked the floating window service to show; the test runs that service
        // itself with overlays allowed and takes the last view added to the window manager as the
        // floating window.
        Intent show = shadowOf(running).getNextStartedService();
        assertEquals(FloatingWindowService.SHOW, show.getIntExtra("operation", 0));
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(FloatingWindowService.class, show).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(running.getApplication().getSystemService(Context.WINDOW_SERVICE));
        TextView window = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        // spoken() reports a newly seen engine ready, so the queued start prompt is spoken.
        assertTrue(run.spoken().contains("当前为自由跑，准备，开始！"));
        run.fix(34.2000, 108.9000, 5);
        assertEquals("150", changed(running, R.id.heartRateTextView, "--"));
        // Each degree of latitude is about 111.2 km: 0.005° and then 0.0041° add about 1.01 km.
        run.fix(34.2050, 108.9000, 5);
        run.fix(34.2091, 108.9000, 5);
        // Pace is measured over the 10 s between two ticks that are multiples of 10.
        int tenth = seconds(running) / 10 * 10 + 10;
        clockAt(running, tenth + 1);
        // 0.00045° is about 50.04 m inside that 10 s window: 10 / 0.05004 ≈ 199.8 s per km, shown
        // as 3'19''; the total is 0.00955° ≈ 1.062 km.
        run.fix(34.20955, 108.9000, 5);
        clockAt(running, tenth + 11);
        assertEquals("1.06公里", text(running, R.id.currentDistanceTextView));
        // The floating window shows the elapsed time, which here is between 10 and 59 seconds.
        assertTrue(window.getText().toString(), window.getText().toString().matches("00:00:[1-5]\\d"));
        assertEquals("3'19''", text(running, R.id.runningSpeedTextView));
        assertEquals("66.0", text(running, R.id.calorieTextView));
        AMap map = ((MapView) running.findViewById(R.id.map)).getMap();
        assertEquals(3, map.getPolylines().size());
        assertEquals(1, map.getGroundOverlays().size());
        assertTrue(run.spokeSomething("当前已完成一公里"));

        // Dragging right across the swipe bar pauses; the clock must then hold still over 2.1 s of
        // real time, and dragging back resumes it.
        drag(running, 20, 400);
        assertTrue(run.spoken().contains("跑步已暂停"));
        int pausedAt = seconds(running);
        pass(2100);
        assertEquals(pausedAt, seconds(running));
        drag(running, 400, 20);
        assertTrue(run.spoken().contains("跑步继续"));
        pass(1100);
        assertNotEquals(pausedAt, seconds(running));

        // Finishing is done from the paused state, the same order finish() in RunFixture uses.
        drag(running, 20, 400);
        running.findViewById(R.id.finishButton).performClick();
        ShadowLooper.idleMainLooper();
        // Stopping the run's clock thread must not leave the test thread's interrupt flag set.
        assertFalse(Thread.currentThread().isInterrupted());
        RecordPackage record = finished(running, FinishActivity.class);
        // 1062 m within 2 m, the 0.00955° worked out above.
        assertEquals(1062, record.getRecordPackageDistance(), 2);
        assertEquals("自由跑", record.getRecordPackagePlanname());
        assertTrue(run.spokeSomething("恭喜，本次训练已完成，总计1.06公里"));
    }

    @Test
    public void eachTargetHeldInItsLimitsIsTrackedAndSpoken() {
        // Saved targets near their limits, as a user who set them before would have them.
        RuntimeEnvironment.getApplication().getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE).edit()
                .putInt("distanceRunDistance", 200).putInt("paceRunPace", 5939)
                .putInt("stepFrequencyRunStepFrequency", 290).putInt("durationRunDuration", 20).commit();
        band(150, 170);
        Activity start = run.startTab();
        // Four satellites at 20 dB-Hz or more count as a strong signal.
        satellites(30, 32, 28, 25);

        tap(start, R.id.minusButton, 2);
        assertEquals("0.1", text(start, R.id.distanceAmountTextView));
        Activity running = startRun(start, "距离跑");
        // 0.00054° is about 60 m, 0.6 of a 0.1 km target, so the bar fills 0.6 of the screen
        // width.
        run.fix(34.2000, 108.9000, 5);
        run.fix(34.20054, 108.9000, 5);
        pass(1500);
        // The filled length lives only in the view's private field, read by reflection.
        int progress = ReflectionHelpers.getField(running.findViewById(R.id.progressView), "progressLength");
        double width = start.getResources().getDisplayMetrics().widthPixels;
        assertEquals(0.6, progress / width, 0.01);
        // A new action's bar starts short again: what it filled before is not drawn.
        View bar = running.findViewById(R.id.progressView);
        // The bar is drawn once at 0.6, then at 0.1; the drawn path must end at 0.1 of the width,
        // not keep the longer fill.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ((RunningActivity) running).updateProgress(0.1);
        bar.draw(canvas);
        RectF filled = new RectF();
        ((Path) ReflectionHelpers.getField(bar, "path")).computeBounds(filled, true);
        assertEquals(0.1, filled.right / width, 0.01);
        ((RunningActivity) running).updateProgress(progress / width);
        // A further 60 m, about 120 m in all, passes the 0.1 km target, which brings the
        // completion prompt and end dialog.
        run.fix(34.20108, 108.9000, 5);
        pass(1500);
        assertTrue(run.spoken().contains("本次训练已完成"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        finished(running, FinishActivity.class);
        // Destroys only the finished screens, keeping the start tab for the next target.
        run.close(false);

        page(start, 2);
        assertEquals("110~147", text(start, R.id.heartrateRangeAmountTextView));
        tap(start, R.id.heartrateMinusButton, 3);
        // Three taps down reach the lowest range, where the minus button hides; two taps up then
        // leave a range 150 bpm lies above.
        assertEquals("<82", text(start, R.id.heartrateRangeAmountTextView));
        assertEquals(View.INVISIBLE, start.findViewById(R.id.heartrateMinusButton).getVisibility());
        tap(start, R.id.heartratePlusButton, 2);
        running = startRun(start, "心率跑");
        changed(running, R.id.heartRateTextView, "--");
        // Heart rate prompts start at 200 s: the test clock runs ahead, the last 20 s with the band's beats.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(185));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        pass(1500);
        assertTrue(run.spoken().contains("心率一百五十，偏高，请放慢速度"));
        finish(running);
        run.close(false);

        page(start, 3);
        tap(start, R.id.pacePlusButton, 2);
        assertEquals("99'00''", text(start, R.id.paceAmountTextView));
        finish(startRun(start, "配速跑"));

        page(start, 4);
        tap(start, R.id.stepFrequencyPlusButton, 2);
        assertEquals("300", text(start, R.id.stepFrequencyAmountTextView));
        finish(startRun(start, "步频跑"));

        page(start, 5);
        tap(start, R.id.durationMinusButton, 2);
        // Two taps down from the saved 20 leave a 10 s target, which the clock passes at 11 s.
        assertEquals("00:00:10", text(start, R.id.durationAmountTextView));
        running = startRun(start, "时间跑");
        clockAt(running, 11);
        pass(1500);
        assertTrue(run.spoken().contains("本次训练已完成"));
        // Reaching the time target asks whether to end the training in a dialog.
        assertEquals("是否结束训练？", text(ShadowDialog.getLatestDialog(), R.id.warnInfo));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    /** A held +/- repeats only while its own press lasts: not after a cancel, not beside a second press. */
    @Test
    public void aHeldTargetButtonRepeatsOnlyWhileItsPressLasts() {
        Activity start = run.startTab();
        // Each row: pager index, that page's plus button, its amount view.
        int[][] pages = {{3, R.id.pacePlusButton, R.id.paceAmountTextView},
                {4, R.id.stepFrequencyPlusButton, R.id.stepFrequencyAmountTextView}};
        for (int[] page : pages) {
            page(start, page[0]);
            touch(start, page[1], MotionEvent.ACTION_DOWN);
            // After a cancel, the value one step up must stay the same for a full second.
            touch(start, page[1], MotionEvent.ACTION_CANCEL);   // a parent view took the gesture
            String stepped = text(start, page[2]);
            pass(1000);
            assertEquals(stepped, text(start, page[2]));
        }

        page(start, 5);
        tap(start, R.id.durationPlusButton, 1);
        pass(150);
        // Pressed 150 ms after a full tap and held.
        touch(start, R.id.durationPlusButton, MotionEvent.ACTION_DOWN);   // pressed again at once, and held
        String held = text(start, R.id.durationAmountTextView);
        for (int i = 0; i < 8; i++) {
            pass(50);
            // Plain string order works because the duration is zero-padded hh:mm:ss, so a smaller
            // string is a shorter time.
            assertTrue(text(start, R.id.durationAmountTextView).compareTo(held) >= 0);
        }
        touch(start, R.id.durationPlusButton, MotionEvent.ACTION_UP);
    }

    @Test
    public void weakGpsHintBeforeStartAndInaccurateFixesDropped() {
        Activity start = run.startTab();
        // The fourth satellite at 10 dB-Hz leaves only three at 20 or more: a weak signal, so
        // starting shows the hint and opens nothing.
        satellites(30, 30, 30, 10);
        start.findViewById(R.id.startButton).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("GPS信号弱", text(hint, R.id.dialogueTextTitle));
        assertNull(shadowOf(start).getNextStartedActivity());
        hint.findViewById(R.id.cancelButton).performClick();
        // Raising it to 25 gives four strong satellites and the run starts.
        satellites(30, 30, 30, 25);
        Activity running = startRun(start, "距离跑");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AMap map = ((MapView) running.findViewById(R.id.map)).getMap();
        run.fix(34.2000, 108.9000, 5);
        // A fix with accuracy 35 is dropped: no distance and no line on the map.
        run.fix(34.2005, 108.9000, 35);
        pass(1500);
        assertEquals("0.00公里", text(running, R.id.currentDistanceTextView));
        assertEquals(0, map.getPolylines().size());
        // Accuracy 20 is kept: 0.0006° ≈ 67 m reads 0.07 km and draws one line.
        run.fix(34.2006, 108.9000, 20);
        pass(1500);
        assertEquals("0.07公里", text(running, R.id.currentDistanceTextView));
        assertEquals(1, map.getPolylines().size());
        finish(running);
    }

    @Test
    public void treadmillRunAsksForTheDistanceAtTheEnd() {
        band(150, 170);
        Activity start = run.startTab();
        switchMode(start, R.id.treadmillImageView);
        page(start, -1);
        assertEquals("开始运动", text(start, R.id.startButton));
        start.findViewById(R.id.startButton).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("跑步机模式不使用GPS，结束时请输入跑步机上显示的距离", text(hint, R.id.warnInfo));
        ((CheckBox) hint.findViewById(R.id.checkbox)).setChecked(true);
        hint.findViewById(R.id.okButton).performClick();
        assertTrue(run.driver.settle(100) instanceof CountdownActivity);
        // The countdown carries mode 1 for the treadmill.
        assertEquals(1, run.driver.top().getIntent().getIntExtra("mode", 0));

        Activity treadmill = run.waitFor(TreadmillActivity.class);
        assertEquals("自由跑", text(treadmill, R.id.titleTextView));
        assertEquals("150", changed(treadmill, R.id.heartRateTextView, "--"));
        // Cadence within 20 steps of the band's 170.
        assertEquals(170, Integer.parseInt(changed(treadmill, R.id.stepFrequencyTextView, "0")), 20);
        clockAt(treadmill, 2);
        drag(treadmill, 20, 400);
        assertTrue(run.spoken().contains("跑步已暂停"));
        int pausedAt = seconds(treadmill);
        pass(2100);
        assertEquals(pausedAt, seconds(treadmill));
        drag(treadmill, 400, 20);
        pass(1100);
        assertNotEquals(pausedAt, seconds(treadmill));

        drag(treadmill, 20, 400);
        // Each pair is the typed distance and the toast expected; null means the entry is
        // accepted.
        String[][] entries = {{"", "输入不能为空"}, {"abc", "输入不合法，请输入大于0的数字"},
                {"0", "输入不合法，请输入大于0的数字"}, {"100", "速度太快了，请检查输入的距离"}, {"0.02", null}};
        for (String[] entry : entries) {
            // Every try reopens the finish dialog; a rejected entry leaves the treadmill screen
            // open.
            treadmill.findViewById(R.id.finishButton).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.distanceEditText)).setText(entry[0]);
            input.findViewById(R.id.okButton).performClick();
            if (entry[1] != null) {
                assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
                assertFalse(treadmill.isFinishing());
            }
        }
        ShadowLooper.idleMainLooper();
        // The accepted 0.02 km is stored as 20 m.
        assertEquals(20, finished(treadmill, TreadmillFinishActivity.class).getRecordPackageDistance());
    }

    private static void switchMode(Activity start, int modeId) {
        start.findViewById(R.id.modeImageView).performClick();
        // The mode choices appear in a popup window, not a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(modeId).performClick();
    }

    /** Start on the current page; the countdown hands its extras on to the running screen. */
    private Activity startRun(Activity start, String mode) {
        start.findViewById(R.id.startButton).performClick();
        // The countdown is not run; its intent is read and copied with the class changed, so the
        // running screen gets the same extras.
        Intent countdown = shadowOf(start).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countdown.getComponent().getClassName());
        // planId -1 marks a run started from the start tab rather than from a plan.
        assertEquals(-1, countdown.getIntExtra("planId", 0));
        Activity running = run.driver.start(new Intent(countdown).setClass(start, RunningActivity.class));
        assertEquals(mode, text(running, R.id.titleTextView));
        assertTrue(run.spoken().contains("当前为" + mode + "，准备，开始！"));
        return running;
    }

    /** The finished run's screen opens the summary with the run's file and its saved record. */
    private static RecordPackage finished(Activity running, Class<? extends Activity> summary) {
        // The summary screen is started, not yet created; its intent carries the run's file name.
        Intent intent = shadowOf(running).getNextStartedActivity();
        assertEquals(summary.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("from", 0));
        assertTrue(running.isFinishing());
        String fileName = intent.getStringExtra("fileName");
        assertNotNull(FileUtils.readRunFile(fileName));
        // The file name is also the saved record's id.
        return RecordPackage.selectByRecordPackageId(Integer.parseInt(fileName));
    }
}
