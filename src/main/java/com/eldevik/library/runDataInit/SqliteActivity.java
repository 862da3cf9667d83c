/*
 * Activity that, on creation, shows its layout and then fills five tables from JSON files in the
 * app's assets, one file per table. SqliteBuilder parses each file and inserts its rows. All
 * reading and inserting runs synchronously inside onCreate.
 */
package com.eldevik.library.runDataInit;

import android.app.Activity;
import android.os.Bundle;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;

import java.io.IOException;
import java.io.InputStream;

/*
 * 本类用于初始化所有数据库表
 *
 * ---SummaryPlan表
 *
 * ---plan表
 *
 * ---action表
 *
 * ---PlanPackage表
 *
 * ---PLanPackageAction表
 *
 */
public class SqliteActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sqlite);

        initWecoachSqlite();
    }

    private void initWecoachSqlite() {
        String fileNameAction = "Action.json";
        String jsonStringAction = getFileString(fileNameAction);
        SqliteBuilder.parseActionJson(jsonStringAction);

        String fileNameSummaryPlan = "SummaryPlan.json";
        String jsonStringSummaryPlan = getFileString(fileNameSummaryPlan);
        SqliteBuilder.parseSummaryPlanJson(jsonStringSummaryPlan);

        String fileNamePlan = "Plan.json";
        String jsonStringPlan = getFileString(fileNamePlan);
        SqliteBuilder.parsePlanJson(jsonStringPlan);

        String fileNamePlanPackage = "PlanPackage.json";
        String jsonStringPlanPackage = getFileString(fileNamePlanPackage);
        SqliteBuilder.parsePlanPackageJson(jsonStringPlanPackage);

        String fileNamePlanPackageAction = "PlanPackageAction.json";
        String jsonStringPlanPackageAction = getFileString(fileNamePlanPackageAction);
        SqliteBuilder.parsePlanPackageActionJson(jsonStringPlanPackageAction);
    }

    /**
     * Static and based on the application's resources, so SqliteIniter can use it without an
     * activity. A missing or unreadable asset is only logged and yields an empty string, which the
     * SqliteBuilder parsers then fail to parse, so that table gets nothing inserted.
     */
    public static String getFileString(String fileName) {
        String res="";
        try {
            InputStream in = MyApp.get().getResources().getAssets().open(fileName);
            res= SqliteBuilder.getStreamString(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }
}
