package com.eldevik.process1start;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutdoorRunTest {
    private final AppDriver driver = new AppDriver();
    private final RunFixture run = new RunFixture();

    @Before
    public void setUp() {
        RunFixture.boundUser();
    }

    @After
    public void tearDown() {
        RunFixture.close(driver);
    }

    @Test
    public void freeOutdoorRun() {
        RunFixture.band(150, 170);
        Activity start = driver.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        RunFixture.satellites(30, 32, 28, 25, 40);
        run.fix(34.2000, 108.9000, 5);
        ViewPager pages = (ViewPager) start.findViewById(R.id.viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        driver.settle(100);
        assertTrue(AppDriver.texts(start.getWindow().getDecorView()).contains("不设目标，想跑多远就跑多远"));
        start.findViewById(R.id.startButton).performClick();
        assertTrue(driver.settle(100) instanceof CountdownActivity);

        RunningActivity running = (RunningActivity) RunFixture.waitFor(driver, RunningActivity.class);
        assertEquals("自由跑", text(running, R.id.titleTextView));
        assertEquals(FloatingWindowService.SHOW, shadowOf(running).getNextStartedService().getIntExtra("operation", 0));
        assertTrue(run.spoken().contains("当前为自由跑，准备，开始！"));

        run.fix(34.2000, 108.9000, 5);
        for (int i = 0; i < 100 && !text(running, R.id.heartRateTextView).equals("150"); i++) {
            RunFixture.pass(100);
        }
        run.fix(34.2050, 108.9000, 5);
        run.fix(34.2091, 108.9000, 5);
        int tenth = seconds(running) / 10 * 10 + 10;
        clockAt(running, tenth + 1);
        run.fix(34.20955, 108.9000, 5);
        clockAt(running, tenth + 11);
        assertEquals("1.06公里", text(running, R.id.currentDistanceTextView));
        assertEquals("3'19''", text(running, R.id.runningSpeedTextView));
        assertEquals("66.0", text(running, R.id.calorieTextView));
        assertEquals("150", text(running, R.id.heartRateTextView));
        MapView map = (MapView) running.findViewById(R.id.map);
        assertEquals(3, map.getMap().getPolylines().size());
        assertEquals(1, map.getMap().getGroundOverlays().size());
        List<String> spoken = run.spoken();
        assertTrue(spoken.toString(), RunFixture.anyContains(spoken, "当前已完成一公里"));

        SwipeHorizontalScrollView swipe = (SwipeHorizontalScrollView) running.findViewById(R.id.horizontalScrollView);
        drag(swipe, 20, 400);
        assertTrue(run.spoken().contains("跑步已暂停"));
        String pausedAt = text(running, R.id.currentTimeTextView);
        RunFixture.pass(2100);
        assertEquals(pausedAt, text(running, R.id.currentTimeTextView));
        drag(swipe, 400, 20);
        assertTrue(run.spoken().contains("跑步继续"));
        RunFixture.pass(1100);
        assertNotEquals(pausedAt, text(running, R.id.currentTimeTextView));

        drag(swipe, 20, 400);
        running.findViewById(R.id.finishButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent finish = shadowOf(running).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(1, finish.getIntExtra("from", 0));
        String fileName = finish.getStringExtra("fileName");
        assertNotNull(FileUtils.readRunFile(fileName));
        RecordPackage record = RecordPackage.selectByRecordPackageId(Integer.parseInt(fileName));
        assertEquals(1062, record.getRecordPackageDistance(), 2);
        assertEquals("自由跑", record.getRecordPackagePlanname());
        assertTrue(running.isFinishing());
        assertTrue(RunFixture.anyContains(run.spoken(), "恭喜，本次训练已完成，总计1.06公里"));
    }

    /** Waits until the run's clock shows at least the given second. */
    static void clockAt(Activity running, int second) {
        long end = System.currentTimeMillis() + 30000;
        while (seconds(running) < second && System.currentTimeMillis() < end) {
            RunFixture.pass(100);
        }
    }

    static int seconds(Activity running) {
        String[] t = text(running, R.id.currentTimeTextView).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drags across the swipe bar from x to x and lifts. */
    static void drag(SwipeHorizontalScrollView view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, to, 10, 0));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
