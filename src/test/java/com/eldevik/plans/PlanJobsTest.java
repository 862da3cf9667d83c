package com.eldevik.plans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process2plan.page1planlist.PlanListActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.eldevik.plans.PlanTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
    private BackendServer server;
    private String cookie;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(MyApp.BACKEND_URL, server.url());
        cookie = register(server, "13800000001", "abc12345");
        useSession(cookie);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void job1_choosingAPlanStartsItAndUploadsItsCursor() throws Exception {
        Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class));
        ListView plans = (ListView) list.findViewById(R.id.contentListView);
        assertEquals(Arrays.asList("减脂|燃脂区慢跑，科学减脂", "减脂初级|燃脂区慢跑，轻松减脂",
                "健康|规律跑步，增强体质", "健康初级|每周三次轻松跑，提升心肺",
                "体能提升|从5公里到10公里，逐步提升跑步能力",
                "初学者5公里|四周从走跑结合到跑完5公里", "初学者10公里|三周把距离从5公里推到10公里"), rows(plans));

        plans.performItemClick(null, 3, plans.getAdapter().getItemId(3));
        Activity detail = driver.settle(100);
        assertEquals(Arrays.asList(
                "第1周    轻松起步: 快走5分钟  跑步15分钟  走路5分钟; 快走5分钟  跑步15分钟  走路5分钟; 快走5分钟  跑步15分钟  走路5分钟",
                "第2周    稳定坚持: 快走5分钟  跑步20分钟  走路5分钟; 快走5分钟  跑步2公里  走路5分钟; 快走5分钟  跑步25分钟  走路5分钟"),
                weeks((ListView) detail.findViewById(R.id.contentListView)));
        Button start = (Button) detail.findViewById(R.id.resumeButton);
        assertEquals("开始计划", start.getText().toString());
        start.performClick();

        assertTrue(detail.isFinishing());
        assertEquals(PlanDetailActivity.START_PLAN, shadowOf(detail).getResultCode());
        assertEquals(1001, shadowOf(detail).getResultIntent().getIntExtra("planId", -2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cursor.selectByPlanId(1001).getCursorIsupload() == 1;
            }
        });
        JSONArray cursors = post(server, "/user/get_cursor/", "{}", cookie).getJSONArray("cursors");
        assertEquals(1, cursors.length());
        assertEquals(1001, cursors.getJSONObject(0).getInt("cursorPlanid"));
        assertEquals(1, cursors.getJSONObject(0).getInt("cursorIsstart"));
        assertEquals(0, cursors.getJSONObject(0).getInt("cursorPlanpackageorder"));
    }

    @Test
    public void job2_abandoningTheCurrentPlanResetsAndUploadsItsCursor() throws Exception {
        inProgress(1001, 2, yesterday());
        Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class));
        ListView plans = (ListView) list.findViewById(R.id.contentListView);
        assertEquals("健康初级|每周三次轻松跑，提升心肺|进行中", rows(plans).get(3));
        plans.performItemClick(null, 3, 1001);
        Activity detail = driver.settle(100);
        assertEquals("第1周    轻松起步: [done]快走5分钟  跑步15分钟  走路5分钟; [done]快走5分钟  跑步15分钟  走路5分钟; "
                + "快走5分钟  跑步15分钟  走路5分钟", weeks((ListView) detail.findViewById(R.id.contentListView)).get(0));
        assertEquals("继续计划", ((Button) detail.findViewById(R.id.resumeButton)).getText().toString());

        detail.findViewById(R.id.abandonTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否放弃计划？"));
        dialog.findViewById(R.id.okButton).performClick();

        assertFalse(weeks((ListView) detail.findViewById(R.id.contentListView)).get(0).contains("[done]"));
        assertEquals("开始计划", ((Button) detail.findViewById(R.id.resumeButton)).getText().toString());
        assertEquals(-2, accountPref().getInt("currentPlanId", -2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Cursor.selectByPlanId(1001).getCursorIsupload() == 1;
            }
        });
        JSONObject held = post(server, "/user/get_cursor/", "{}", cookie).getJSONArray("cursors").getJSONObject(0);
        assertEquals(0, held.getInt("cursorIsstart"));
        assertEquals(0, held.getInt("cursorPlanpackageorder"));
    }

    /** Every plan the list offers shows its weeks and days, and each day has its actions. */
    @Test
    public void shippedDataGivesEveryListedPlanItsWeeksDaysAndActions() throws Exception {
        Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class));
        ListView plans = (ListView) list.findViewById(R.id.contentListView);
        int offered = 0;
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            int planId = (int) plans.getAdapter().getItemId(i);
            if (planId == -2) {
                continue;
            }
            offered++;
            plans.performItemClick(null, i, planId);
            Activity detail = driver.settle(100);
            List<String> weeks = weeks((ListView) detail.findViewById(R.id.contentListView));
            List<PlanPackage> days = PlanPackage.selectByShipPlan(planId);
            assertTrue(planId + " weeks", weeks.size() >= 2);
            int shownDays = 0;
            for (String week : weeks) {
                assertTrue(week, week.matches("第\\d周 .+: .+"));
                shownDays += week.split("; ").length;
            }
            assertEquals(days.size(), shownDays);
            for (PlanPackage day : days) {
                List<PlanPackageAction> actions = PlanPackageAction.selectByShipPlanPackage(day.getPlanPackageId());
                assertFalse(day.getPlanPackageText(), actions.isEmpty());
                for (int a = 0; a < actions.size(); a++) {
                    assertEquals(a + 1, actions.get(a).getPlanPackageActionOrder());
                    Action action = Action.selectByActionId(actions.get(a).getShipAction());
                    assertTrue(action.getActionDistance() > 0 || action.getActionDuration() > 0);
                }
            }
        }
        assertEquals(4, offered);
    }

    /** A plan in progress as runs leave it: current, with finishedDays done, uploaded. */
    private void inProgress(int planId, int finishedDays, int updateTime) {
        Cursor cursor = new Cursor();
        cursor.setCursorId(updateTime);
        cursor.setCursorPlanid(planId);
        cursor.setCursorPlanpackageFinishedCount(finishedDays);
        cursor.setCursorHascurrentplanpackagefinished(1);
        cursor.setCursorIsstart(1);
        cursor.setCursorIsupload(1);
        cursor.setCursorUpdatetime(updateTime);
        cursor.insert();
        accountPref().edit().putInt("currentPlanId", planId).commit();
    }

    private static int yesterday() {
        return (int) (System.currentTimeMillis() / 1000) - 86400;
    }

    private static SharedPreferences accountPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
    }
}
