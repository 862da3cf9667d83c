/*
 * Drives the resting heart rate screen end to end, with a WeCoachBand placed through BandHost and
 * uploads written as files under a directory set by the "oss.dir" property. Setup pins the clock
 * and signs in with a bound band address, so month titles and row times match fixed strings. The
 * measure helper advances the main looper for the screen's timers and waits on the separate
 * measuring thread through the gauge's private progress field. Readings are stored as JSON under
 * the key "resting_heart_rates", each keyed by a timestamp in seconds. Tests compare the rows
 * rendered from the list adapter, the local file, and the uploaded object.
 */
package com.eldevik.rhr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.band.BandHost;
import com.eldevik.library.data.PrefNames;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.setting.R;
import com.eldevik.library.setting.restingheartrate.CircularProgressView;
import com.eldevik.library.setting.restingheartrate.RestingHeartRateActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import band.WeCoachBand;

import static com.eldevik.run.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 11: the resting heart rate screen, measured with the band stand-in, kept in the OSS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestingHeartRateTest {

    private static final String PHONE = "13800138011";
    private static final String MAC = "c8fd194a2b01";
    private static final String FILE = "resting_heart_rates";

    private final AppDriver driver = new AppDriver();
    private File ossObject;

    @Before
    public void setUp() {
        // Uploads go to a directory in the app cache, and ossObject is where this account's upload
        // is expected under the demo-public/rhr prefix.
        File ossDir = new File(MyApp.get().getCacheDir(), "oss");
        System.setProperty("oss.dir", ossDir.getPath());
        ossObject = new File(ossDir, "demo-public/rhr/" + PHONE);
        Calendar may3 = Calendar.getInstance();
        may3.set(2024, Calendar.MAY, 3, 8, 0, 0);
        // A fixed clock makes the month title and the row time of a new reading predictable.
        SystemClock.setCurrentTimeMillis(may3.getTimeInMillis());
        // MAC is the band's address in lower case without colons, so the screen sees the placed
        // band as the bound one.
        signIn(MAC);
    }

    @After
    public void tearDown() {
        driver.closeAll();
    }

    @Test
    public void measureShowsStoresAndListsTheAverageAndAnotherInstallGetsItFromOss() throws Exception {
        WeCoachBand band = BandHost.place(new WeCoachBand("C8:FD:19:4A:2B:01"));
        band.setHeartRate(62);
        Activity screen = open();
        // The empty-history text is visible before any reading exists.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTextView).getVisibility());
        measure(screen, band);
        assertEquals("62", text(screen, R.id.heartRateTextView));
        assertEquals("重新测量", text(screen, R.id.startButton));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.emptyTextView).getVisibility());
        List<List<String>> history = Arrays.asList(Arrays.asList("2024年5月", "平均 62"),
                Arrays.asList("05月03日 08:00", "62", "次/分"));
        assertEquals(history, rows(screen));
        JSONObject stored = new JSONObject(FileUtils.readHeartRateFile(FILE)).getJSONObject(FILE);
        assertEquals(1, stored.length());
        // The single stored entry is the reading just measured, whatever timestamp key it was
        // filed under.
        assertEquals(62, stored.getInt(stored.keys().next()));
        waitFor(ossObject);
        // The upload must match the local file exactly, compared as UTF-8 text.
        assertEquals(FileUtils.readHeartRateFile(FILE), new String(Files.readAllBytes(ossObject.toPath()), "UTF-8"));

        // Another install: the app's data is gone, the same account signs in.
        driver.stack.get(0).pause().stop().destroy();
        FileUtils.deleteAllFiles();
        // "CookiePref" is cleared along with the user and run preferences, so no session survives
        // into the second sign-in.
        for (String pref : new String[]{PrefNames.USERINFO_PREF, PrefNames.RUN_PREF, "CookiePref"}) {
            MyApp.get().getSharedPreferences(pref, Context.MODE_PRIVATE).edit().clear().commit();
        }
        UserInfo.clearUserInfo();
        // No band is bound this time, so the history can only come from the uploaded object.
        signIn("");
        Activity again = open();
        // The download runs in the background; this polls for up to about 5 s (100 × 50 ms) until
        // the list fills.
        for (int i = 0; i < 100 && rows(again).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(history, rows(again));
        assertEquals(stored.toString(), new JSONObject(FileUtils.readHeartRateFile(FILE)).getJSONObject(FILE).toString());
    }

    @Test
    public void aReadingMoreThanTwentyPercentAboveTheAverageOfFiveIsFlaggedAndStillKept() throws Exception {
        // The five earlier readings average 60; 20% above that is 72, so a reading of 73 must be
        // flagged.
        FileUtils.saveToHeartRateFiles("{\"resting_heart_rates\":{\"1712000000\":58,\"1712100000\":59,"
                + "\"1712200000\":60,\"1712300000\":61,\"1712400000\":62}}", FILE);
        WeCoachBand band = BandHost.place(new WeCoachBand("C8:FD:19:4A:2B:01"));
        band.setHeartRate(73);   // the limit is 72
        Activity screen = open();
        measure(screen, band);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(screen.getString(R.string.heart_rate_too_high), dialogText());
        // The flagged reading is still stored, giving 6 entries.
        assertEquals(6, new JSONObject(FileUtils.readHeartRateFile(FILE)).getJSONObject(FILE).length());
        // The month shows an average of 73, so the five earlier readings fall outside the current
        // month's group.
        assertEquals(Arrays.asList("2024年5月", "平均 73"), rows(screen).get(0));

        // The alert's cancel button starts a new measurement, after which the dialog shows the
        // ordinary hint again.
        alert.findViewById(com.eldevik.run.R.id.cancelButton).performClick();   // 重新测量
        assertEquals(screen.getString(R.string.resting_heart_rate_hint), dialogText());
    }

    @Test
    public void deletingARecordRecomputesItsMonthAndIsStoredAndUploaded() throws Exception {
        // Two readings, 60 and 64, fall in May and average 62; the third, 58, falls in April.
        FileUtils.saveToHeartRateFiles("{\"resting_heart_rates\":{\"1714700000\":60,\"1714800000\":64,"
                + "\"1712000000\":58}}", FILE);
        Activity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.historyListView);
        assertEquals("平均 62", rows(screen).get(0).get(1));
        // Position 0 is a month title, and a long press on it must open no dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);   // a month title: nothing to delete
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);   // the 60 of May
        clickOk();
        ShadowLooper.idleMainLooper();
        List<List<String>> rows = rows(screen);
        // The four rows are the May title, the remaining 64, the April title and its 58, with May
        // recomputed from 62 to 64.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("2024年5月", "平均 64"), rows.get(0));
        assertEquals("64", rows.get(1).get(1));
        assertEquals(Arrays.asList("2024年4月", "平均 58"), rows.get(2));
        String saved = FileUtils.readHeartRateFile(FILE);
        assertFalse(new JSONObject(saved).getJSONObject(FILE).has("1714700000"));
        waitFor(ossObject);
        assertEquals(saved, new String(Files.readAllBytes(ossObject.toPath()), "UTF-8"));
    }

    @Test
    public void leavingMidMeasurementEndsItWithNothingStored() throws Exception {
        WeCoachBand band = BandHost.place(new WeCoachBand("C8:FD:19:4A:2B:01"));
        band.setHeartRate(62);
        Activity screen = open();
        // The measurement is stopped halfway, 20 s into its 40 s.
        measure(screen, band, 20000);
        screen.findViewById(R.id.backImageView).performClick();
        clickOk();   // leave anyway
        assertTrue(screen.isFinishing());
        driver.stack.get(0).pause().stop().destroy();
        // The looper is advanced past when the measurement would have ended, and the sleep lets
        // the measuring thread run, so a late write would show up.
        idle(30000);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // readHeartRateFile gives null here, meaning no reading was written.
        assertEquals(null, FileUtils.readHeartRateFile(FILE));
    }

    @Test
    public void startingNeedsABoundBandThatIsConnected() {
        // The account is bound but no band was placed, so starting asks to shake the band awake
        // and the button label stays unchanged.
        Activity screen = open();   // bound, but no band around
        screen.findViewById(R.id.startButton).performClick();
        assertEquals(screen.getString(R.string.shake_to_activate), dialogText());
        assertEquals("开始测量", text(screen, R.id.startButton));

        // Unbinding while the screen is open makes the next start ask for a binding, and
        // confirming that closes the screen.
        signIn("");
        screen.findViewById(R.id.startButton).performClick();
        assertEquals(screen.getString(R.string.bind_first), dialogText());
        clickOk();
        assertTrue(screen.isFinishing());
    }

    private static void signIn(String bindMac) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(PHONE);
        userInfo.setBindMac(bindMac);
        userInfo.commit();
    }

    private Activity open() {
        return driver.start(new Intent(MyApp.get(), RestingHeartRateActivity.class));
    }

    /**
     * Waits for the screen's reconnect timer to link the band, confirms the start, then moves the
     * clock through the 40 s measurement in half seconds, each time until the measuring timer (a
     * thread of its own) has read the new time, and waits for the list to show the result.
     */
    private static void measure(Activity screen, WeCoachBand band) throws Exception {
        measure(screen, band, 40000);
    }

    /** As above, up to the given time into the measurement (the whole 40 s: up to the result). */
    private static void measure(Activity screen, WeCoachBand band, long until) throws Exception {
        // Waits while the band still advertises, each round sleeping 20 ms and advancing the
        // looper 100 ms, up to 100 rounds; the 4 s that follow let the reconnect timer link it.
        for (int i = 0; i < 100 && band.isAdvertising(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        idle(4000);
        screen.findViewById(R.id.startButton).performClick();
        clickOk();
        long start = SystemClock.uptimeMillis();
        // The row count before measuring lets the final loop tell when the list has been
        // refreshed.
        int rows = rows(screen).size();
        // The gauge's private progress angle is read by reflection, because it is the only sign of
        // how far the measuring thread has got.
        Field progress = CircularProgressView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        Object gauge = screen.findViewById(R.id.circularProgressView);
        while (SystemClock.uptimeMillis() - start <= until) {
            idle(500);
            // The expected angle in degrees, e.g. 10000 ms in gives 360 × 10000 / 40000 − 0.01 =
            // 89.99; the small margin absorbs float rounding.
            float due = 360f * Math.min(SystemClock.uptimeMillis() - start, 40000) / 40000 - 0.01f;
            // Waits up to about 4 s (2000 × 2 ms) for the measuring thread to catch up with the
            // advanced clock.
            for (int i = 0; i < 2000 && progress.getFloat(gauge) < due; i++) {
                Thread.sleep(2);
            }
            assertTrue(progress.getFloat(gauge) >= due);
        }
        // Only a full measurement waits for the result row, polling up to 500 times every 10 ms
        // until the row count changes.
        for (int i = 0; until == 40000 && i < 500 && rows(screen).size() == rows; i++) {   // the list is refreshed last
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<List<String>> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.historyListView);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds each row fresh from the adapter, so rows not on
            // screen are read too.
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void clickOk() {
        // The dialog's button ids come from the com.eldevik.run R class, not from the settings
        // library's.
        ShadowDialog.getLatestDialog().findViewById(com.eldevik.run.R.id.okButton).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.eldevik.run.R.id.warnInfo)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls for up to about 5 s for the uploaded file; the extra 100 ms gives a write still in
     * progress time to finish before its content is compared.
     */
    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertTrue(file.getPath(), file.isFile());
    }
}
