package com.eldevik.process1start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.eldevik.library.ui.RunningProgressView;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.eldevik.process1start.OutdoorRunTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetedRunTest {
    private final AppDriver driver = new AppDriver();
    private final RunFixture run = new RunFixture();
    private Activity start;

    @Before
    public void setUp() {
        RunFixture.boundUser();
        // Saved targets near their limits, as a user who set them before would have them.
        RuntimeEnvironment.getApplication().getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE).edit()
                .putInt("distanceRunDistance", 200).putInt("paceRunPace", 5939)
                .putInt("stepFrequencyRunStepFrequency", 290).putInt("durationRunDuration", 20).commit();
        RunFixture.band(150, 170);
        start = driver.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        RunFixture.satellites(30, 32, 28, 25);
    }

    @After
    public void tearDown() {
        RunFixture.close(driver);
    }

    @Test
    public void eachTargetHeldInItsLimitsIsTrackedAndSpoken() {
        page(0);
        tap(R.id.minusButton, 2);
        assertEquals("0.1", text(start, R.id.distanceAmountTextView));
        RunningActivity running = startRun("距离跑");
        run.fix(34.2000, 108.9000, 5);
        run.fix(34.20054, 108.9000, 5);
        RunFixture.pass(1500);
        assertEquals(0.6, (Integer) ReflectionHelpers.getField(running.findViewById(R.id.progressView), "progressLength")
                / (double) RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, 0.01);
        run.fix(34.20108, 108.9000, 5);
        RunFixture.pass(1500);
        assertTrue(run.spoken().contains("本次训练已完成"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertEquals("com.eldevik.library.finish.FinishActivity", shadowOf(running).getNextStartedActivity().getComponent().getClassName());
        RunFixture.destroyFinished(driver);

        page(2);
        assertEquals("110~147", text(start, R.id.heartrateRangeAmountTextView));
        tap(R.id.heartrateMinusButton, 3);
        assertEquals("<82", text(start, R.id.heartrateRangeAmountTextView));
        assertEquals(View.INVISIBLE, start.findViewById(R.id.heartrateMinusButton).getVisibility());
        tap(R.id.heartratePlusButton, 2);
        running = startRun("心率跑");
        RunFixture.bandShown(running, "150");
        // The screen speaks of the heart rate only from 200 s on: the band's clock runs ahead.
        for (int i = 0; i < 1010; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        RunFixture.pass(1500);
        assertTrue(run.spoken().toString(), run.spoken().contains("心率一百五十，偏高，请放慢速度"));
        finish(running);
        RunFixture.destroyFinished(driver);

        page(3);
        tap(R.id.pacePlusButton, 2);
        assertEquals("99'00''", text(start, R.id.paceAmountTextView));
        tap(R.id.pacePlusButton, 1);
        assertEquals("99'00''", text(start, R.id.paceAmountTextView));
        finish(startRun("配速跑"));

        page(4);
        tap(R.id.stepFrequencyPlusButton, 2);
        assertEquals("300", text(start, R.id.stepFrequencyAmountTextView));
        finish(startRun("步频跑"));

        page(5);
        tap(R.id.durationMinusButton, 2);
        assertEquals("00:00:10", text(start, R.id.durationAmountTextView));
        running = startRun("时间跑");
        OutdoorRunTest.clockAt(running, 11);
        RunFixture.pass(1500);
        assertTrue(run.spoken().contains("本次训练已完成"));
        assertEquals("是否结束训练？", text(ShadowDialog.getLatestDialog(), R.id.warnInfo));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    private void page(int index) {
        ((ViewPager) start.findViewById(R.id.viewpager)).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a +/- button (finger down, then up) the given number of times. */
    private void tap(int id, int times) {
        View button = start.findViewById(id);
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Start on the current page; the countdown hands its extras to the running screen. */
    private RunningActivity startRun(String mode) {
        start.findViewById(R.id.startButton).performClick();
        Intent countdown = shadowOf(start).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals(-1, countdown.getIntExtra("planId", 0));
        RunningActivity running = (RunningActivity) driver.start(
                new Intent(countdown).setClass(RuntimeEnvironment.getApplication(), RunningActivity.class));
        assertEquals(mode, text(running, R.id.titleTextView));
        assertTrue(run.spoken().contains("当前为" + mode + "，准备，开始！"));
        return running;
    }

    /** Back pauses the run; the finish button ends it. */
    static void finish(Activity running) {
        running.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        running.findViewById(R.id.finishButton).performClick();
        ShadowLooper.idleMainLooper();
    }
}
