package com.eldevik.process1start;

import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.eldevik.band.BandHost;
import com.eldevik.library.data.UserInfo;
import com.eldevik.run.AppDriver;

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
 * What the run tests share: a user who bound the band before, GPS fixes fed through the platform's
 * LocationManager, the speech engine answering and what it was given to say, real time passing.
 */
class RunFixture {
    private final List<TextToSpeech> engines = new ArrayList<TextToSpeech>();
    private long fixTime = System.currentTimeMillis();
    private long fixNanos = SystemClock.elapsedRealtimeNanos();

    static final String BAND_ADDRESS = "C8:FD:19:4A:2B:01";

    /** A user who bound the band before. The run's classes read the test clock; it starts at today. */
    static void boundUser() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        UserInfo.clearUserInfo();
        UserInfo user = UserInfo.getUserInfo();
        user.setBindMac("c8fd194a2b01");
        user.commit();
    }

    /** The bound band, in range, worn by a runner with this heart rate and cadence. */
    static WeCoachBand band(int heartRate, int cadence) {
        WeCoachBand band = BandHost.place(new WeCoachBand(BAND_ADDRESS));
        band.setHeartRate(heartRate);
        band.setCadence(cadence);
        return band;
    }

    static void close(AppDriver driver) {
        for (int i = driver.stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = driver.stack.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Satellites as the platform reports them; four at 20 dB-Hz or more read as a strong signal. */
    static void satellites(float... cn0) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < cn0.length; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, true, false, 0, false, 0);
        }
        shadowOf(locationManager()).simulateGnssStatus(builder.build());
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
        location.setAltitude(400);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixNanos);
        shadowOf(locationManager()).simulateLocation(location);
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

    /** Lets real time pass (the run's clock ticks on its own thread); the test clock follows it. */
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

    /** Waits up to 15 s of real time until the driver's top screen is of the given kind. */
    static Activity waitFor(AppDriver driver, Class<? extends Activity> kind) {
        long end = System.currentTimeMillis() + 15000;
        while (!kind.isInstance(driver.top()) && System.currentTimeMillis() < end) {
            pass(100);
            driver.settle(0);
        }
        return driver.top();
    }

    static boolean anyContains(List<String> texts, String part) {
        for (String text : texts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
