/*
 * Opens the outdoor and treadmill run summaries on runs saved through the History helpers, then
 * checks what they show and that a just-finished run reaches both the server and the OSS
 * directory. Each test gets a fresh server and OSS directory in setUp, and tearDown stops the
 * server. isHistoryRefreshingNeeded is reset first, so assertUploaded can see that the summary set
 * it. A summary opened with from 1 counts as just finished and uploads; with from 0 it only
 * displays the run.
 */
package com.eldevik.history;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.activity.TreadmillFinishActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import backend.BackendServer;

import static com.eldevik.run.AppDriver.text;
import static com.eldevik.run.Backend.*;
import static com.eldevik.history.History.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The run summaries of library/finish/activity (issue 11), against the backend and OSS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FinishScreensTest {

    /**
     * The account name, which is also the folder under demo-run that holds the uploaded run files.
     */
    private static final String PHONE = "13800138002";

    private BackendServer server;
    private File ossDir;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // ossDir also sets the oss.dir property, so the app's uploads land in this directory.
        ossDir = ossDir();
        BaseActivity.isHistoryRefreshingNeeded = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * start is both the run file's name and the record's id.
     */
    private Activity open(Class<? extends Activity> screen, int start, int from) {
        return openSummary(driver, screen, start, from);
    }

    private static String texts(Activity a) {
        // Collects the texts of every view in the window, in order, as one list string, so a
        // single assertion covers the whole screen.
        return AppDriver.texts(a.getWindow().getDecorView()).toString();
    }

    /** Uploaded as on HistoryJobsTest, and the history tab is told to refresh. */
    private void assertUploaded(String cookie, int start) throws Exception {
        History.assertUploaded(server, ossDir, PHONE, cookie, start);
        assertTrue(BaseActivity.isHistoryRefreshingNeeded);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // drawn for real: the test looks at pixels
    public void outdoorSummaryShowsTheSavedRunAndUploadsIt() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        // time gives seconds in the default time zone, so the summary reads back the same day and
        // hour.
        int start = time(2024, 5, 3, 7);
        saveRun(start, 5, 0);
        Activity finish = open(FinishActivity.class, start, 1);
        MapView map = (MapView) finish.findViewById(R.id.map);
        // runFile puts km times 10 plus 1 points on the route, so a 5 km run gives 51.
        assertEquals(51, map.getMap().getPolylines().get(0).getOptions().getPoints().size());
        assertEquals(2, map.getMap().getGroundOverlays().size());
        assertNotEquals("the background overlay shades the map", GROUND, mapCorner(finish));
        // The figures follow from saveRun with 5 km: 5 times 300 s is 00:25:00, and the heat of 5
        // times 60000, which is 300000, shows as 300.
        assertEquals("[关闭, 自由跑, 分享, 5公里, 05月03日, 07:00, 00:25:00, 5'0'', 配速, 300, 热量(千卡), 170, 步频(步/分), "
                + "140, 心率(次/分), 路线, 图表, 详情, 分段]", texts(finish));
        assertUploaded(cookie, start);

        finish.findViewById(R.id.main_plan).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.heartRateLineGraphView).getVisibility());
        finish.findViewById(R.id.main_history).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5.00", text(finish, R.id.totalDistanceTextView));
        assertEquals("05'00''", text(finish, R.id.averagePaceTextView));
        // The altitudes are 400.5 plus s/100 in integer division for s from 0 to 1490, so they
        // climb from 400.5 to 414.5, a rise of 14.0.
        assertEquals("14.0", text(finish, R.id.altitudeRaiseTextView));
        finish.findViewById(R.id.main_set).performClick();
        ShadowLooper.idleMainLooper();
        ListView splits = (ListView) finish.findViewById(R.id.contentListView);
        assertEquals(5, splits.getAdapter().getCount());
        // The fifth split lasts 290 plus 50, which is 340 s or 05'40''; the splits total
        // 300+310+320+330+340 = 1600 s, which is 00:26:40.
        assertEquals("[5, 最慢, 05'40'', 00:26:40, 140次/分钟]",
                AppDriver.texts(splits.getAdapter().getView(4, null, splits)).toString());

        // A configuration change: the chosen tab alone again, with the run's figures.
        finish = driver.stack.get(0).recreate().get();
        // Recreating the activity keeps the chosen tab, so only one fragment stays visible.
        assertEquals(1, shownTabs(finish));
        assertEquals(5, ((ListView) finish.findViewById(R.id.contentListView)).getAdapter().getCount());
    }

    /** Under a locale that writes 1,5 for 1.5 the chart tab still builds its graphs. */
    @Test
    public void chartsUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The previous default locale is restored in finally, so later tests do not run under the
        // German one.
        Locale.setDefault(Locale.GERMANY);
        try {
            int start = time(2024, 5, 3, 7);
            saveRun(start, 5, 0);
            // Opened with from 0 and with no account signed in, so no upload is involved.
            Activity finish = open(FinishActivity.class, start, 0);
            finish.findViewById(R.id.main_plan).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, finish.findViewById(R.id.altitudeLineGraphView).getVisibility());
            // and on the app's own summary, whose charts LineGraphView builds
            Activity summary = open(com.eldevik.library.finish.FinishActivity.class, start, 0);
            summary.findViewById(R.id.main_plan).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, summary.findViewById(R.id.paceLineGraphView).getVisibility());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void treadmillSummaryShowsTheSavedRunAndUploadsIt() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        int start = time(2024, 5, 4, 18);
        // A 4 km treadmill run: 4 times 300 s is 00:20:00, and the heat of 4 times 60000 shows as
        // 240.
        saveRun(start, 4, 1);
        Activity finish = open(TreadmillFinishActivity.class, start, 1);
        assertEquals("[关闭, 自由跑, 分享, 5月4日, 18:00, 4.00, 距离(公里), 00:20:00, 时长, 5'00'', 配速(分/公里), 240, 热量(千卡), "
                + "140, 平均心率(次/分), 140, 最高心率(次/分), 170, 平均步频(步/分), 170, 最高步频(步/分), 心率(次/分), 步频(步/分)]",
                texts(finish));
        assertUploaded(cookie, start);
    }

    /** Only a run just finished (from 1) is uploaded, and only with a network. */
    @Test
    public void uploadsOnlyAJustFinishedRunAndOnlyOnline() throws Exception {
        signIn(PHONE, createAccount(server, PHONE, "secret1"));
        int start = time(2024, 5, 3, 7);
        saveRun(start, 5, 0);
        Activity fromHistory = open(FinishActivity.class, start, 0);
        // From history, the summary offers the back arrow instead of the finish icon, and back
        // closes it.
        assertEquals(View.VISIBLE, fromHistory.findViewById(R.id.backImageView).getVisibility());
        assertEquals(View.INVISIBLE, fromHistory.findViewById(R.id.finishImageView).getVisibility());
        fromHistory.findViewById(R.id.backImageView).performClick();
        assertTrue(fromHistory.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) MyApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so opening a just-finished run toasts instead
        // of uploading.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(TreadmillFinishActivity.class, start, 1);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The sleep lets any request that was sent reach the server's log before the log is
        // checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        for (String line : server.log()) {
            assertFalse(line, line.startsWith("/user/set_record/"));
        }
        // The run stays marked not uploaded, and no object appears under the account in the OSS
        // directory.
        assertEquals(0, RecordPackage.selectByRecordPackageId(start).getRecordPackageIsupload());
        assertFalse(new File(ossDir, "demo-run/" + PHONE + "/" + start).exists());
    }
}
