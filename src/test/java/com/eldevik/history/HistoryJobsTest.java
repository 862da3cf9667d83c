/*
 * Robolectric tests that drive the history tab, the run summary screens, statistics and sharing
 * against a local backend server and an on-disk OSS directory, checking both what the screens show
 * and what reaches the server. Each test starts a fresh server in setUp, signs in, saves runs
 * through History.saveRun and then opens screens through the shared AppDriver, whose stack holds
 * activity controllers in start order. The static BaseActivity.isHistoryRefreshingNeeded flag
 * decides whether showing the history tab syncs with the server, so setUp clears it and tests that
 * want a sync set it before opening or resuming the tab. tearDown closes every screen before the
 * server stops.
 */
package com.eldevik.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.finish.TreadmillFinishActivity;
import com.eldevik.library.share.ShareActivity;
import com.eldevik.library.share.TreadmillShareActivity;
import com.eldevik.shareutil.sharedialog.ShareDialogUtil;
import com.eldevik.run.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.BackendServer;

import static com.eldevik.run.AppDriver.text;
import static com.eldevik.run.Backend.*;
import static com.eldevik.history.History.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9's jobs (and the history tab of issue 3), against the backend and OSS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * The account phone used by the tests; assertUploaded and the OSS paths built by hand are
     * keyed on it.
     */
    private static final String PHONE = "13800138001";

    /**
     * A new server per test, stopped in tearDown; count reads its request log.
     */
    private BackendServer server;
    /**
     * Holds the OSS objects laid out as demo-run/<phone>/<run start>, the path two tests build by
     * hand to check or delete an object.
     */
    private File ossDir;
    /**
     * driver.stack keeps each started activity's controller, index 0 being the first started and
     * the last index the newest.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        ossDir = ossDir();
        // The flag is static and so outlives a test; cleared here, a history tab opened later
        // shows local runs only and makes no sync until a test sets it again.
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = false;
    }

    @After
    public void tearDown() {
        // Screens are closed while the server is still running, so their teardown still finds it
        // up.
        driver.closeAll();
        server.stop();
    }

    /**
     * Starts the history screen directly; in a test that starts nothing before it, it becomes
     * driver.stack.get(0).
     */
    private Activity openHistoryTab() {
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
    }

    /** Opens a saved run's summary as the running screens do (from 1: just finished). */
    private Activity openSummary(Class<? extends Activity> screen, int start) {
        return History.openSummary(driver, screen, start, 1);
    }

    private void assertUploaded(String cookie, int start) throws Exception {
        // Passes this test's server, OSS directory and phone, so callers give only the session
        // cookie and the run's start.
        History.assertUploaded(server, ossDir, PHONE, cookie, start);
    }

    private void clickTab(Activity finish, int id) {
        finish.findViewById(id).performClick();
        // Runs the work the click posted, so the chosen tab's views are in place before the
        // asserts read them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Three runs, each at 5 min/km and 60 kcal/km: 5 + 3 + 10 = 18 km, 25 + 15 + 50 = 90 min shown
     * as 01:30:00, 300 + 180 + 600 = 1080 kcal, over two distinct days (May 3 twice and June 1).
     */
    @Test
    public void historyTabShowsEmptyStateThenRunsByMonthWithTotals() throws Exception {
        signIn("13800138001", createAccount(server, "13800138001", "secret1"));
        Activity tab = openHistoryTab();
        // Before any run is saved, the empty-state layout shows, the total reads 0.00 and the
        // month list has no rows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals("0.00", text(tab, R.id.totalDistanceTextView));
        assertEquals(0, ((ListView) tab.findViewById(R.id.listView)).getAdapter().getCount());

        saveRun(time(2024, 5, 3, 7), 5, 0);
        saveRun(time(2024, 5, 3, 19), 3, 0);
        saveRun(time(2024, 6, 1, 8), 10, 0);
        driver.stack.get(0).pause().resume();   // back on the tab: the placeholder goes
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
        // A second instance builds its totals and month rows from the saved runs, so the figures
        // are checked on it rather than on the resumed tab.
        Activity again = openHistoryTab();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals("18.00", text(again, R.id.totalDistanceTextView));
        assertEquals("01:30:00", text(again, R.id.totalTrainingTimeTextView));
        assertEquals("1080.0", text(again, R.id.totalCalorieTextView));
        assertEquals("2", text(again, R.id.dayCountTextView));
        ListView months = (ListView) again.findViewById(R.id.listView);
        // Newest month first: June with 10 km at position 0, then May with 5 + 3 = 8 km.
        assertEquals(2, months.getAdapter().getCount());
        assertEquals("[2024-6, 10.00公里]", AppDriver.texts(months.getAdapter().getView(0, null, months)).toString());
        View may = months.getAdapter().getView(1, null, months);
        assertEquals("[2024-5, 8.00公里]", AppDriver.texts(may).toString());
        // Within May the 19:00 run is listed before the 07:00 one, so later runs of a day come
        // first; 3 km takes 00:15:00 and 180 kcal.
        ListView mayRuns = (ListView) may.findViewById(R.id.historyDetailDayListView);
        assertEquals("[3日下午, 3.00公里, 00:15:00, 180.0千卡]",
                AppDriver.texts(mayRuns.getAdapter().getView(0, null, mayRuns)).toString());
        assertEquals("[3日上午, 5.00公里, 00:25:00, 300.0千卡]",
                AppDriver.texts(mayRuns.getAdapter().getView(1, null, mayRuns)).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // drawn for real: the test looks at pixels
    public void summaryShowsRouteGraphsDetailsAndSplitsAndUploadsTheRun() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        int start = time(2024, 5, 3, 7);
        saveRun(start, 5, 0);
        Activity finish = openSummary(FinishActivity.class, start);

        MapView map = (MapView) finish.findViewById(R.id.map);
        // The route's first polyline carries 51 points for this saved run, and the map holds two
        // ground overlays.
        assertEquals(51, map.getMap().getPolylines().get(0).getOptions().getPoints().size());
        assertEquals(2, map.getMap().getGroundOverlays().size());
        // mapCorner compares a drawn pixel with GROUND, which only works with the native graphics
        // mode set on this test.
        assertNotEquals("the background overlay shades the map", GROUND, mapCorner(finish));
        assertEquals("[关闭, 自由跑, 分享, 5公里, 05月03日, 07:00, 00:25:00, 5'0'', 配速, 300, 热量(千卡), 170, 步频(步/分), 140, 心率(次/分), "
                + "路线, 图表, 详情, 分段]", AppDriver.texts(finish.getWindow().getDecorView()).toString());
        // Opening the summary alone uploads the run; no tab has to be chosen first.
        assertUploaded(cookie, start);

        // main_plan, main_history and main_set switch to the graphs, details and splits tabs in
        // turn.
        clickTab(finish, R.id.main_plan);
        assertEquals(View.VISIBLE, finish.findViewById(R.id.paceLineGraphView).getVisibility());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.heartRateLineGraphView).getVisibility());
        clickTab(finish, R.id.main_history);
        assertEquals("5.00", text(finish, R.id.totalDistanceTextView));
        assertEquals("05'00''", text(finish, R.id.averagePaceTextView));
        assertEquals("140", text(finish, R.id.averageHeartRateTextView));
        clickTab(finish, R.id.main_set);
        ListView splits = (ListView) finish.findViewById(R.id.contentListView);
        // Five rows, one per kilometre in order; the first is labelled fastest and the fifth
        // slowest.
        assertEquals(5, splits.getAdapter().getCount());
        View first = splits.getAdapter().getView(0, null, splits);
        assertEquals("[1, 最快, 05'00'', 00:05:00, 140次/分钟]", AppDriver.texts(first).toString());
        View last = splits.getAdapter().getView(4, null, splits);
        assertEquals("[5, 最慢, 05'40'', 00:26:40, 140次/分钟]", AppDriver.texts(last).toString());

        // A configuration change: the chosen tab alone again, with the run's figures.
        finish = driver.stack.get(0).recreate().get();
        assertEquals(1, shownTabs(finish));
        assertEquals("5公里", text(finish, R.id.distanceTextView));
    }

    /**
     * saveRun with a third argument of 1 is paired with the treadmill screen; the 4 km run gives
     * 00:20:00 and 240 kcal, and equal average and highest values for heart rate (140) and cadence
     * (170).
     */
    @Test
    public void treadmillSummaryShowsTheRunAndUploadsIt() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        int start = time(2024, 5, 4, 18);
        saveRun(start, 4, 1);
        Activity finish = openSummary(TreadmillFinishActivity.class, start);
        assertEquals("[关闭, 自由跑, 分享, 5月4日, 18:00, 4.00, 距离(公里), 00:20:00, 时长, 5'00'', 配速(分/公里), 240, 热量(千卡), "
                + "140, 平均心率(次/分), 140, 最高心率(次/分), 170, 平均步频(步/分), 170, 最高步频(步/分), 心率(次/分), 步频(步/分)]",
                AppDriver.texts(finish.getWindow().getDecorView()).toString());
        assertUploaded(cookie, start);
    }

    /**
     * A 6 km April run uploaded from elsewhere plus a local 5 km May run: after the sync the tab
     * totals 6 + 5 = 11.00, the server holds two records and the local run's upload flag reads 1.
     */
    @Test
    public void historyBringsInAnotherInstallsRunsAndOpensOneFromOss() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        int theirs = time(2024, 4, 20, 6);
        uploadedElsewhere(server, login(server, PHONE), ossDir, PHONE, theirs, 6);
        int mine = time(2024, 5, 3, 7);
        saveRun(mine, 5, 0);
        // Set after the local save so that opening the tab syncs with the server.
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = true;

        Activity tab = openHistoryTab();
        final ListView months = (ListView) tab.findViewById(R.id.listView);
        // The sync completes after the tab is shown, so the test polls until both months are
        // listed.
        waitFor(() -> months.getAdapter().getCount() == 2);
        assertEquals("11.00", text(tab, R.id.totalDistanceTextView));
        assertEquals(2, serverRecords(server, cookie).length());
        assertEquals(1, RecordPackage.selectByRecordPackageId(mine).getRecordPackageIsupload());

        // Position 1 is April, the older month, since May comes first.
        View april = months.getAdapter().getView(1, null, months);
        assertEquals("[2024-4, 6.00公里]", AppDriver.texts(april).toString());
        ListView runs = (ListView) april.findViewById(R.id.historyDetailDayListView);
        // The row is tapped as the list is built anew (the tab shown again): its download still opens the run.
        driver.stack.get(0).pause().resume();
        // The row view is taken from the adapter after the resume, so it belongs to the rebuilt
        // list.
        runs.performItemClick(runs.getAdapter().getView(0, null, runs), 0, 0);
        // The run file is fetched from OSS before the summary opens, so the test waits until a
        // FinishActivity is on top.
        waitFor(() -> driver.settle(100) instanceof FinishActivity);
        Activity summary = driver.top();
        // The run file saved locally must hold the same content as the OSS object it was fetched
        // from.
        assertEquals(FileUtils.readRunFile("" + theirs), ossObject(ossDir, PHONE, theirs));
        assertEquals("6公里", text(summary, R.id.distanceTextView));
        // A summary opened from history shows its back button.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.backImageView).getVisibility());
    }

    @Test
    public void statisticsByWeekAndByMonth() throws Exception {
        signIn(PHONE, createAccount(server, PHONE, "secret1"));
        openHistoryTab().findViewById(R.id.statisticsImageView).performClick();
        Activity none = driver.settle(1000);
        // With no runs the chart is still wide enough that scrollX keeps the 600 asked for.
        none.findViewById(R.id.horizontalScrollView).scrollTo(600, 0);   // scrolled with no runs yet
        assertEquals(600, none.findViewById(R.id.horizontalScrollView).getScrollX());
        // Closes the empty statistics screen and the tab so the next ones are built with the four
        // runs.
        driver.closeAll();
        saveRun(time(2024, 5, 6, 7), 5, 0);
        saveRun(time(2024, 5, 8, 7), 3, 0);
        saveRun(time(2024, 5, 20, 7), 10, 0);
        saveRun(time(2024, 6, 3, 7), 4, 0);
        Activity tab = openHistoryTab();
        tab.findViewById(R.id.statisticsImageView).performClick();
        Activity stats = driver.settle(1000);
        // Before any button is pressed, the selected bar reads 5.0 km.
        assertEquals("5.0公里", text(stats, R.id.selectedItemDistanceTextView));
        // Each button shows its first bar at once, then the chart scrolls to its last bar.
        stats.findViewById(R.id.weekButton).performClick();
        // The week May 6 to 12 holds the 5 km and 3 km runs: 8.0 km, 40 minutes and 480 kcal;
        // subList(5, 15) skips the screen's first five texts and keeps the selected-bar panel.
        assertEquals("[5.6~5.12, 8.0公里, 00:40:00, 时长, 05'00'', 配速(分/公里), 480.0, 热量(千卡), 140, 平均心率(次/分)]",
                AppDriver.texts(stats.getWindow().getDecorView()).subList(5, 15).toString());
        // Lets the scroll to the last bar finish before switching to months.
        driver.settle(1000);
        stats.findViewById(R.id.monthButton).performClick();
        // May totals 5 + 3 + 10 = 18 km, 90 minutes and 1080 kcal, written with a thousands
        // separator as 1,080.0; June's 4 km run is not part of it.
        assertEquals("[5月, 18.0公里, 01:30:00, 时长, 05'00'', 配速(分/公里), 1,080.0, 热量(千卡), 140, 平均心率(次/分)]",
                AppDriver.texts(stats.getWindow().getDecorView()).subList(5, 15).toString());
    }

    /** Presses a button of the share dialog; returns what the WeChat stand-in has been sent so far. */
    private List<SendMessageToWX.Req> share(int button) {
        // The latest dialog is the one the share screen showed.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        List<SendMessageToWX.Req> sent = new java.util.ArrayList<>();
        // Copies every request recorded since clearSent, so the list grows across calls within one
        // test.
        for (Object req : WXApiStandIn.sent()) {
            sent.add((SendMessageToWX.Req) req);
        }
        return sent;
    }

    @Test
    public void shareRendersTheRunAndHandsTheImageToWeChat() throws Exception {
        // The sent list is reached through a static call, so requests from earlier tests are
        // cleared first.
        WXApiStandIn.clearSent();
        signIn(PHONE, createAccount(server, PHONE, "secret1"));
        int start = time(2024, 5, 3, 7);
        saveRun(start, 5, 0);
        Activity finish = openSummary(FinishActivity.class, start);
        assertTrue(finish.findViewById(R.id.shareImageView).performClick());
        assertTrue(driver.settle(100) instanceof ShareActivity);
        // The image is made only after the first 3 seconds, so the test waits 3500 ms before using
        // the dialog's buttons.
        driver.settle(3500);
        List<SendMessageToWX.Req> sent = share(R.id.wechat);
        assertEquals(1, sent.size());
        // The wechat button sends non-empty image bytes to a chat session, and the entry activity
        // it starts is already finishing.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertTrue(((WXImageObject) sent.get(0).message.mediaObject).imageData.length > 0);
        assertTrue(driver.settle(100) instanceof WXEntryActivity);
        assertTrue(driver.top().isFinishing());

        assertEquals("a second share within 5 s is dropped", 1, share(R.id.wechat_moments).size());

        // Left within the first 3 s: no image is made and no share dialog comes up.
        assertTrue(finish.findViewById(R.id.shareImageView).performClick());
        assertTrue(driver.settle(100) instanceof ShareActivity);
        // Destroys the newest screen, the second share activity, before its 3 s delay is over.
        driver.stack.get(driver.stack.size() - 1).pause().stop().destroy();
        driver.settle(3500);
        // The latest dialog is not showing, so the destroyed screen brought none up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void treadmillShareRendersTheRunAndHandsTheImageToWeChat() throws Exception {
        WXApiStandIn.clearSent();
        signIn(PHONE, createAccount(server, PHONE, "secret1"));
        int start = time(2024, 5, 4, 18);
        saveRun(start, 4, 1);
        Activity finish = openSummary(TreadmillFinishActivity.class, start);
        finish.findViewById(R.id.shareImageView).performClick();
        Activity share = driver.settle(100);
        assertTrue(share instanceof TreadmillShareActivity);
        // The treadmill share screen renders the 4 km run as 4.00.
        assertEquals("4.00", text(share, R.id.distanceTextView));
        driver.settle(100);
        List<SendMessageToWX.Req> sent = share(R.id.wechat_moments);
        assertEquals(1, sent.size());
        // The moments button sends to the timeline scene; Cancel then finishes the share screen.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCancel).performClick();
        assertTrue(share.isFinishing());

        // Shown again while it still shows: each dialog's Cancel closes that dialog.
        ShareDialogUtil util = new ShareDialogUtil(() -> { });
        util.showShareDialog(finish, "app", null, null);
        Dialog first = ShadowDialog.getLatestDialog();
        util.showShareDialog(finish, "app", null, null);
        first.findViewById(R.id.ButtonCancel).performClick();
        assertFalse(first.isShowing());
        // util.isShowing stays true because the second dialog is still up after the first one's
        // Cancel.
        assertTrue(util.isShowing());
    }

    /**
     * Counts log lines equal to logLine exactly, so waits and asserts can tell one request from
     * two.
     */
    private int count(String logLine) {
        int n = 0;
        for (String line : server.log()) {
            n += line.equals(logLine) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aFinishedRunMakesTheHistoryTabSyncAgain() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, cookie);
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = true;
        openHistoryTab();
        ActivityController<? extends Activity> tab = driver.stack.get(0);
        final ListView months = (ListView) tab.get().findViewById(R.id.listView);
        // The first sync logs this line once, the count later asserts are compared against.
        waitFor(() -> count("/user/get_record/ -> 0") == 1);

        int theirs = time(2024, 4, 20, 6);
        uploadedElsewhere(server, login(server, PHONE), ossDir, PHONE, theirs, 6);
        // Deleting the OSS object leaves the April run known to the server with no file anywhere.
        new File(ossDir, "demo-run/" + PHONE + "/" + theirs).delete();
        tab.pause().resume();
        assertEquals("no refresh asked: no sync", 1, count("/user/get_record/ -> 0"));
        // What RunningActivityModel sets while a run is saved.
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = true;
        tab.pause().resume();
        // The server's April run is the only run, so the list shows one month.
        waitFor(() -> months.getAdapter().getCount() == 1);

        // Its run file is neither here nor in OSS: the tab says so and opens nothing.
        ListView runs = (ListView) months.getAdapter().getView(0, null, months).findViewById(R.id.historyDetailDayListView);
        runs.performItemClick(runs.getAdapter().getView(0, null, runs), 0, 0);
        // HistoryActivity still on top means no summary was started for the tapped row.
        waitFor(() -> driver.settle(100) instanceof HistoryActivity
                && "读取跑步文件失败".equals(ShadowToast.getTextOfLatestToast()));

        // A file that holds no run: the same message, and still nothing opens.
        FileUtils.saveToRunFiles("no run", "" + theirs);
        // Cleared so the wait below matches the toast from this tap, not the earlier one.
        ShadowToast.reset();
        runs.performItemClick(runs.getAdapter().getView(0, null, runs), 0, 0);
        waitFor(() -> driver.settle(100) instanceof HistoryActivity
                && "读取跑步文件失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRunFinishedWithAnExpiredSessionIsUploadedByTheNextHistorySync() throws Exception {
        String cookie = createAccount(server, PHONE, "secret1");
        signIn(PHONE, "session=expired");
        int start = time(2024, 5, 3, 7);
        saveRun(start, 5, 0);
        openSummary(FinishActivity.class, start);
        waitFor(() -> count("/user/set_record/ -> 2") == 1);
        // Runs the main-thread work the failed upload left before the flag is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, RecordPackage.selectByRecordPackageId(start).getRecordPackageIsupload());
        assertFalse(new File(ossDir, "demo-run/" + PHONE + "/" + start).exists());

        signIn(PHONE, cookie);
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = true;
        openHistoryTab();
        assertUploaded(cookie, start);
    }
}
