/*
 * Drives the plan screens of the whole app under Robolectric against a server started fresh for
 * each test, logged in as a new account whose session cookie is installed before each test. Tests
 * seed plan progress either locally through inProgress (a Cursor row plus the currentPlanId
 * preference) or on the server through its cursor endpoint. They then launch the main screen
 * through the shared AppDriver, click through the plan list, plan detail and confirm dialogs, and
 * check what the start and plan tabs show. Finished screens' results are handed back by the test
 * with returnResult, and a returning screen is paused and resumed with backTo.
 */
package com.eldevik.plans;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page2running.RunningActivityModel;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.Backend;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static com.eldevik.plans.PlanTestSupport.*;
import static com.eldevik.run.AppDriver.tab;
import static com.eldevik.run.Backend.useSession;
import static com.eldevik.run.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
    /**
     * A new server per test, so cursors from one test never reach another; stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Session cookie of the account created in setUp; post() uses it to read and write that
     * account's cursors as another client of the same user would.
     */
    private String cookie;
    /**
     * Holds the activity stack (driver.stack) that backTo and job4 walk and that closeAll tears
     * down.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Order matters: the account needs the running server, and useSession needs the cookie the
        // account creation returns, so the app's own requests run logged in as that user.
        server = Backend.startServer();
        cookie = Backend.createAccount(server, "13800000001", "abc12345");
        useSession(cookie);
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops.
        driver.closeAll();
        server.stop();
    }

    @Test
    public void job1_choosingAPlanOnThePlanTabStartsItOnTheStartTab() throws Exception {
        // No cursor is seeded, so the plan tab opens in its empty state.
        MainActivity main = launchMain(driver);
        Activity startTab = main.getLocalActivityManager().getCurrentActivity();
        ((ViewPager) startTab.findViewById(R.id.viewpager)).setCurrentItem(6, false);   // left far from the plan page
        ShadowLooper.idleMainLooper();
        Activity planTab = tab(main, R.id.main_plan);
        // texts() joins every visible text with "|", so contains checks one whole text among them.
        assertTrue(texts(planTab.getWindow().getDecorView()).contains("你还没有进行中的训练计划"));
        planTab.findViewById(R.id.selectPlanButton).performClick();
        // settle returns the screen now on top, here the plan list the button started.
        Activity list = driver.settle(100);
        ListView plans = (ListView) list.findViewById(R.id.contentListView);
        // Each row reads name|subtitle; seven plans in this order, with row 3 the one job2 and the
        // switching test open as plan id 1001.
        assertEquals(Arrays.asList("减脂|燃脂区慢跑，科学减脂", "减脂初级|燃脂区慢跑，轻松减脂",
                "健康|规律跑步，增强体质", "健康初级|每周三次轻松跑，提升心肺",
                "体能提升|从5公里到10公里，逐步提升跑步能力",
                "初学者5公里|四周从走跑结合到跑完5公里", "初学者10公里|三周把距离从5公里推到10公里"), rows(plans));

        // The item id comes from the adapter, so the click carries the same id a real tap on row 3
        // would.
        plans.performItemClick(null, 3, plans.getAdapter().getItemId(3));
        Activity detail = driver.settle(100);
        // Two weeks of three days, none marked [done]; the day texts are what todaysTraining's
        // time later sums, e.g. 5+15+5 = 25 minutes for day 1.
        assertEquals(Arrays.asList(
                "第1周    轻松起步: 快走5分钟  跑步15分钟  走路5分钟; 快走5分钟  跑步15分钟  走路5分钟; 快走5分钟  跑步15分钟  走路5分钟",
                "第2周    稳定坚持: 快走5分钟  跑步20分钟  走路5分钟; 快走5分钟  跑步2公里  走路5分钟; 快走5分钟  跑步25分钟  走路5分钟"),
                weeks((ListView) detail.findViewById(R.id.contentListView)));
        Button start = (Button) detail.findViewById(R.id.resumeButton);
        assertEquals("开始计划", start.getText().toString());
        // Starting finishes the detail screen with a result; the two returnResult calls pass it
        // down detail to list to plan tab, and each throws if its screen did not finish.
        start.performClick();
        returnResult(detail, list);
        returnResult(list, planTab);

        // The plan tab's handling of the result switched the main screen's current activity back
        // to the start tab.
        startTab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(startTab instanceof StartActivity);
        assertTrue(((RadioButton) main.findViewById(R.id.main_sport)).isChecked());
        // The plan page is found by its tag, not by the pager's position, which was left at page 6
        // above.
        String planPage = texts(startTab.findViewById(R.id.viewpager).findViewWithTag("计划"));
        // 0 finished out of the plan's 6 days (2 weeks of 3).
        assertTrue(planPage, planPage.contains("健康初级") && planPage.contains("0/6"));
        // Distance|minutes|kcal of day 1: 25 minutes is 5+15+5 from week 1's first day.
        assertEquals("3.15|25|195", todaysTraining(startTab));
    }

    @Test
    public void job2_abandoningTheCurrentPlanResetsItsCursorAndItsProgressOnThePlanTab() throws Exception {
        // Two days finished, last updated a day ago, and marked current.
        inProgress(1001, 2, yesterday());
        MainActivity main = launchMain(driver);
        Activity planTab = tab(main, R.id.main_plan);
        List<String> shown = AppDriver.texts(planTab.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("健康初级") && !shown.contains("你还没有进行中的训练计划"));

        // With a plan in progress the list opens from this image instead of the select button.
        planTab.findViewById(R.id.planListImageView).performClick();
        Activity list = driver.settle(100);
        ListView plans = (ListView) list.findViewById(R.id.contentListView);
        // The current plan's row gains a third text while it is in progress.
        assertEquals("健康初级|每周三次轻松跑，提升心肺|进行中", rows(plans).get(3));
        plans.performItemClick(null, 3, 1001);
        Activity detail = driver.settle(100);
        // The first two days carry [done], matching finishedDays = 2 seeded above.
        assertEquals("第1周    轻松起步: [done]快走5分钟  跑步15分钟  走路5分钟; [done]快走5分钟  跑步15分钟  走路5分钟; "
                + "快走5分钟  跑步15分钟  走路5分钟", weeks((ListView) detail.findViewById(R.id.contentListView)).get(0));
        // The current plan's button reads 继续计划; any other plan's reads 开始计划.
        assertEquals("继续计划", ((Button) detail.findViewById(R.id.resumeButton)).getText().toString());

        // Abandoning first asks in a dialog; only its ok button resets the plan.
        detail.findViewById(R.id.abandonTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否放弃计划？"));
        dialog.findViewById(R.id.okButton).performClick();
        // The detail screen refreshes in place: no day is marked done and the button is back to
        // 开始计划.
        assertFalse(weeks((ListView) detail.findViewById(R.id.contentListView)).get(0).contains("[done]"));
        assertEquals("开始计划", ((Button) detail.findViewById(R.id.resumeButton)).getText().toString());
        // Polls until the local cursor row for plan 1001 reports uploaded, so the server read
        // below sees the reset.
        waitFor(() -> Cursor.selectByPlanId(1001).getCursorIsupload() == 1);
        // Only plan 1001 has a cursor for this account, so the server's list holds it at index 0.
        JSONObject held = post(server, "/user/get_cursor/", "{}", cookie).getJSONArray("cursors").getJSONObject(0);
        assertEquals(0, held.getInt("cursorIsstart"));
        assertEquals(0, held.getInt("cursorPlanpackageorder"));

        // Back on both screens finishes them; backTo then pauses and resumes the main screen so
        // its tabs redraw from the reset cursor.
        detail.findViewById(R.id.backImageView).performClick();
        list.findViewById(R.id.backImageView).performClick();
        assertTrue(detail.isFinishing() && list.isFinishing());
        backTo(driver, main);
        assertFalse(weeks((ListView) planTab.findViewById(R.id.contentListView)).toString().contains("[done]"));
        Activity startTab = tab(main, R.id.main_sport);
        // Progress 0/6 and day 1's 25 minutes again, as in job1.
        assertTrue(texts(startTab.findViewById(R.id.viewpager).findViewWithTag("计划")).contains("0/6"));
        assertEquals("3.15|25|195", todaysTraining(startTab));
    }

    @Test
    public void job3_finishingAPlanRunMovesThePlanOn() throws Exception {
        // The running screen's package reads the emulated clock: set it to today, as a phone's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Three days finished yesterday, so today's training is day 4, the first day of week 2.
        inProgress(1001, 3, yesterday());
        MainActivity main = launchMain(driver);
        // planRun plays today's training through RunningActivityModel; the finished count goes
        // from 3 to 4.
        planRun(1001);
        assertEquals(4, Cursor.selectByPlanId(1001).getCursorPlanpackageFinishedCount());
        // A second full run on the same day leaves the count at 4.
        planRun(1001);
        assertEquals("a day done today counts once", 4, Cursor.selectByPlanId(1001).getCursorPlanpackageFinishedCount());

        backTo(driver, main);
        Activity startTab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(texts(startTab.findViewById(R.id.viewpager).findViewWithTag("计划")).contains("4/6"));
        // Day 4's figures: 30 minutes is 5+20+5 from week 2's first day.
        assertEquals("today's training, done", "3.90|30|245", todaysTraining(startTab));
        List<String> weeks = weeks((ListView) tab(main, R.id.main_plan).findViewById(R.id.contentListView));
        assertTrue(weeks.toString(), weeks.get(1).startsWith("第2周    稳定坚持: [done]快走5分钟  跑步20分钟  走路5分钟; 快走5分钟  跑步2公里"));
        // split leaves one more piece than there are [done] markers; a marker always precedes a
        // day text, so no trailing empty piece is dropped and the count is exact: week 1's three
        // days.
        assertEquals(3, weeks.get(0).split("\\[done]").length - 1);

        // Screens are closed before the cursor is backdated, then the app is launched again so it
        // reads the cursor as last updated yesterday and moves on to the next day.
        driver.closeAll();
        Cursor cursor = Cursor.selectByPlanId(1001);
        cursor.setCursorUpdatetime(yesterday());
        cursor.update();
        startTab = launchMain(driver).getLocalActivityManager().getCurrentActivity();
        ((ViewPager) startTab.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Week 2's second day, now that day 4 counts as done on an earlier day.
        assertEquals("the next day's training", "2.90|23|165", todaysTraining(startTab));
    }

    @Test
    public void job4_loggingInOnAFreshInstallRestoresThePlanInProgress() throws Exception {
        // Another install of this account is on day 6 of 初学者5公里, and gave up 健康初级.
        post(server, "/user/set_cursor/", "{\"cursors\":[" + serverCursor(1201, 5, yesterday(), 1) + ","
                + serverCursor(1001, 0, 0, 0) + "]}", cookie);
        // An empty session makes the new launch start logged out, on the guide screens.
        useSession("");
        driver.launch();
        Activity guide = driver.settle(1500);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Only the last guide page's start control is shown; the loop clicks whichever loaded page
        // has it visible, as the pager keeps neighbours loaded too.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        guide.findViewById(R.id.loginButton).performClick();
        final Activity login = driver.settle(0);
        ((EditText) login.findViewById(R.id.loginEditTextUsername)).setText("13800000001");
        ((EditText) login.findViewById(R.id.loginEditTextPassword)).setText("abc12345");
        login.findViewById(R.id.loginButton).performClick();
        // Login finishes after its round trip to the server.
        waitFor(login::isFinishing);
        // Results go back by hand: the login result to the guide, then the guide's to the first
        // screen in the driver's stack.
        shadowOf(guide).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        shadowOf(driver.stack.get(0).get()).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);
        // Polls until the launch flow has put the main screen on top.
        waitFor(() -> driver.settle(10) instanceof MainActivity);

        MainActivity main = (MainActivity) driver.top();
        Activity startTab = main.getLocalActivityManager().getCurrentActivity();
        String planPage = texts(startTab.findViewById(R.id.viewpager).findViewWithTag("计划"));
        // The cursor restored from the server: 5 of 12 days done on plan 1201.
        assertTrue(planPage, planPage.contains("初学者5公里") && planPage.contains("5/12"));
        Activity planTab = tab(main, R.id.main_plan);
        assertTrue(texts(planTab.getWindow().getDecorView()).contains("初学者5公里"));
        String weeks = weeks((ListView) planTab.findViewById(R.id.contentListView)).toString();
        assertEquals(weeks, 5, weeks.split("\\[done]").length - 1);
        // The five done days run past week 1, so the first days of week 2 are marked too.
        assertTrue(weeks, weeks.contains("第2周    延长跑步: [done]快走5分钟  跑步5分钟  走路3分钟  跑步5分钟  走路5分钟; [done]"));
    }

    /** Another plan is current: starting one asks first; going back to a plan keeps its next day. */
    @Test
    public void switchingPlansAsksFirstAndKeepsEachPlansProgress() throws Exception {
        // Plan 1001 is current with two days done, so opening plan 1101 finds another plan
        // unfinished.
        inProgress(1001, 2, yesterday());
        Activity detail = detailOf(1101);
        // Abandon is only offered on the current plan.
        assertTrue(detail.findViewById(R.id.abandonTextView).getVisibility() != View.VISIBLE);
        detail.findViewById(R.id.resumeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您还有健康初级计划未完成"));
        // Cancel keeps plan 1101's detail open and nothing started.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.resumeButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        // Ok finishes the detail with START_PLAN as its result code.
        assertEquals(PlanDetailActivity.START_PLAN, shadowOf(detail).getResultCode());
        // No screen receives that result here, so the test records 1101 as current itself.
        accountPref().edit().putInt("currentPlanId", 1101).commit();

        detail = detailOf(1001);
        detail.findViewById(R.id.resumeButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        // Order 2 is zero-based: plan 1001 resumes at day 3, after the two days done yesterday.
        assertEquals("day 3 is next, not yesterday's day 2", 2, PlanPackage.getCurrentPlanPackageOrder(1001));
    }

    /** A plan in progress as runs leave it: current, with finishedDays done, uploaded. */
    private void inProgress(int planId, int finishedDays, int updateTime) {
        // A cursor as runs leave it: started, uploaded, today's day finished; the update time
        // doubles as the row's id.
        Cursor cursor = new Cursor();
        cursor.setCursorId(updateTime);
        cursor.setCursorPlanid(planId);
        cursor.setCursorPlanpackageFinishedCount(finishedDays);
        cursor.setCursorHascurrentplanpackagefinished(1);
        cursor.setCursorIsstart(1);
        cursor.setCursorIsupload(1);
        cursor.setCursorUpdatetime(updateTime);
        cursor.insert();
        // AccountPref's currentPlanId is what marks the plan as the one in progress.
        accountPref().edit().putInt("currentPlanId", planId).commit();
    }

    private Activity detailOf(int planId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class);
        // The detail screen reads the plan to show from the planId extra.
        return driver.start(intent.putExtra("planId", planId));
    }

    private static String serverCursor(int planId, int finishedDays, int updateTime, int started) {
        // A cursor in the server's JSON form; e.g. planId 1201 gives cursorId 12010, finishedDays
        // goes into cursorPlanpackageorder, the action order is always 1.
        return "{\"cursorId\":" + (planId * 10) + ",\"cursorPlanid\":" + planId + ",\"cursorPlanpackageorder\":"
                + finishedDays + ",\"cursorPlanpackageactionorder\":1,\"cursorUpdatetime\":" + updateTime
                + ",\"cursorIsstart\":" + started + "}";
    }

    /** A run of the plan's training for the day, all its actions done, then finished. */
    private static void planRun(int planId) {
        // Every callback is empty: the test reads the outcome from the Cursor table, not from a
        // screen.
        RunningActivityModel run = new RunningActivityModel(new RunningActivityModel.RunningActivityModelInterface() {
            public void refreshDisplayedData(double h, double s, int t, double d, double p, int c) {
            }

            public void updateProgress(double progress) {
            }

            public void tryReconnect() {
            }

            public void showFinishTrainingDialog() {
            }

            public void finishTraining(String filePath) {
            }
        }, RuntimeEnvironment.getApplication(), planId, null, 0);
        // Each pass finishes one action of the day's training until the model reports the whole
        // training finished.
        while (!run.isTrainingFinished()) {
            run.finishCurrentAction();
        }
        run.finishTraining();
        // Lets the work finishTraining posted to the main looper run before the cursor is read.
        ShadowLooper.idleMainLooper();
    }

    /** What the start tab's plan fragment shows of today's training: distance (km), time (min), kcal. */
    private static String todaysTraining(Activity startTab) {
        // The start tab hosts its pages as fragments; only PlanFragment shows today's training.
        for (Fragment f : startTab.getFragmentManager().getFragments()) {
            if (f instanceof PlanFragment) {
                View v = f.getView();
                return ((TextView) v.findViewById(R.id.goalDistanceTextView)).getText() + "|"
                        + ((TextView) v.findViewById(R.id.estimatedTimeTextView)).getText() + "|"
                        + ((TextView) v.findViewById(R.id.estimatedHeatTextView)).getText();
            }
        }
        // No PlanFragment yields null, so the caller's assertEquals fails on it.
        return null;
    }

    private static int yesterday() {
        // Unix seconds, one day (86400 s) back from now.
        return (int) (System.currentTimeMillis() / 1000) - 86400;
    }

    private static SharedPreferences accountPref() {
        // The same preferences file launchMain writes isLogin into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
    }
}
