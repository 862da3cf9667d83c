package com.eldevik.legacy;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.eldevik.library.runData.PlanSummary;
import com.eldevik.library.runData.SummaryPlan;
import com.eldevik.library.runDataInit.SqliteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SqliteActivityTest {

    private static final String[] TABLES = {"Action", "SummaryPlan", "Plan", "PlanPackage", "PlanPackageAction"};

    @Test
    public void startingItFillsThePlanTablesFromTheShippedJson() throws Exception {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        // Twice: the unique plan keys replace rows instead of adding them.
        Robolectric.buildActivity(SqliteActivity.class).setup();
        Robolectric.buildActivity(SqliteActivity.class).setup();

        for (String table : TABLES) {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open(table + ".json");
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            assertEquals(table, new JSONObject(json).getJSONArray(table).length(),
                    DatabaseUtils.queryNumEntries(db, table));
        }
        // Written through PlanSummary, read through SummaryPlan: both map the same columns.
        SummaryPlan plan = SummaryPlan.selectByPlanIndex(1002);
        assertEquals("体能提升", plan.getPlanName());
        assertEquals(3, plan.getPlanLevel());
        assertEquals(plan.getPlanText(), PlanSummary.selectByPlanIndex(1002).getPlanText());
    }
}
