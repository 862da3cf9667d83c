package com.eldevik.process1start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldevik.band.BandHost;
import com.eldevik.library.data.UserInfo;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import band.WeCoachBand;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the run tests share: a user who bound the band before, the band, GPS fixes and satellites
 * fed through the platform's LocationManager, the speech engine answering and what it was given to
 * say, real time passing (the run's clock ticks on its own thread), and a user's touches.
 */
class RunFixture {
    final AppDriver driver = new AppDriver();
    private final List<TextToSpeech> engines = new ArrayList<TextToSpeech>();
    private long fixTime = System.currentTimeMillis();
    private long fixNanos;

    /** A user who bound the band before. The run's classes read the test clock; it starts at today. */
    void boundUser() {
        fixNanos = SystemClock.elapsedRealtimeNanos();
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        UserInfo.clearUserInfo();
        UserInfo user = UserInfo.getUserInfo();
        user.setBindMac("c8fd194a2b01");
        user.commit();
    }

    /** The bound band, in range, worn by a runner with this heart rate and cadence. */
    static WeCoachBand band(int heartRate, int cadence) {
        WeCoachBand band = BandHost.place(new WeCoachBand("C8:FD:19:4A:2B:01"));
        band.setHeartRate(heartRate);
        band.setCadence(cadence);
        return band;
    }

    Activity startTab() {
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
    }

    /** Destroys the screens that finished (as Android does after finish()), or all of them. */
    void close(boolean all) {
        for (ActivityController<? extends Activity> c : driver.stack) {
            if ((all || c.get().isFinishing()) && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Satellites as the platform reports them; four at 20 dB-Hz or more read as a strong signal. */
    static void satellites(float... cn0) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < cn0.length; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, true, false, 0, false, 0);
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateGnssStatus(builder.build());
        ShadowLooper.idleMainLooper();
    }

    /** A GPS fix at (lat, lng), 3 s after the last one. */
    void fix(double lat, double lng, float accuracy) {
        fixTime += 3000;
        fixNanos += 3000000000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixNanos);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Everything given to the speech engines so far; each engine reports ready when first seen. */
    List<String> spoken() {
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last != null && !engines.contains(last)) {
            engines.add(last);
            shadowOf(last).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<String>();
        for (TextToSpeech engine : engines) {
            out.addAll(shadowOf(engine).getSpokenTextList());
        }
        return out;
    }

    boolean spokeSomething(String start) {
        for (String text : spoken()) {
            if (text.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Lets real time pass; the test clock follows it. */
    static void pass(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (last < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    /** Waits up to 15 s until the top screen is of the given kind. */
    Activity waitFor(Class<? extends Activity> kind) {
        for (int i = 0; i < 150 && !kind.isInstance(driver.top()); i++) {
            pass(100);
            driver.settle(0);
        }
        return driver.top();
    }

    /** Waits up to 15 s until the view shows something other than the given text. */
    static String changed(Activity screen, int id, String from) {
        for (int i = 0; i < 150 && AppDriver.text(screen, id).equals(from); i++) {
            pass(100);
        }
        return AppDriver.text(screen, id);
    }

    /** Waits until the run's clock shows at least the given second. */
    static void clockAt(Activity running, int second) {
        for (int i = 0; i < 300 && seconds(running) < second; i++) {
            pass(100);
        }
    }

    static int seconds(Activity running) {
        String[] t = AppDriver.text(running, R.id.currentTimeTextView).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void page(Activity start, int index) {
        ViewPager pages = (ViewPager) start.findViewById(R.id.viewpager);
        pages.setCurrentItem(index < 0 ? pages.getAdapter().getCount() + index : index);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a +/- button (finger down, then up) the given number of times. */
    static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            touch(screen, id, MotionEvent.ACTION_DOWN);
            touch(screen, id, MotionEvent.ACTION_UP);
        }
    }

    /** One touch event on a button. */
    static void touch(Activity screen, int id, int action) {
        long t = SystemClock.uptimeMillis();
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger drags across the running screen's swipe bar from x to x and lifts. */
    static void drag(Activity running, float from, float to) {
        View bar = running.findViewById(R.id.horizontalScrollView);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 10, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, to, 10, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** Back pauses the run; the finish button then ends it. */
    static void finish(Activity running) {
        running.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        running.findViewById(R.id.finishButton).performClick();
        ShadowLooper.idleMainLooper();
    }
}
