package com.eldevik.history;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.sync.MyApp;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import backend.BackendServer;

import static com.eldevik.history.History.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9's jobs (and the history tab of issue 3), against the backend and OSS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private BackendServer server;
    private File ossDir;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(MyApp.BACKEND_URL, server.url());
        ossDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "oss");
        System.setProperty("oss.dir", ossDir.getPath());
        com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : driver.stack) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        server.stop();
    }

    private Activity openHistoryTab() {
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void historyTabShowsEmptyStateThenRunsByMonthWithTotals() throws Exception {
        signIn("13800138001", register(server, "13800138001"));
        Activity tab = openHistoryTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals("0.00", text(tab, R.id.totalDistanceTextView));
        assertEquals(0, ((ListView) tab.findViewById(R.id.listView)).getAdapter().getCount());

        saveRun(time(2024, 5, 3, 7), 5, 0);
        saveRun(time(2024, 5, 3, 19), 3, 0);
        saveRun(time(2024, 6, 1, 8), 10, 0);
        Activity again = openHistoryTab();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals("18.00", text(again, R.id.totalDistanceTextView));
        assertEquals("01:30:00", text(again, R.id.totalTrainingTimeTextView));
        assertEquals("1080.0", text(again, R.id.totalCalorieTextView));
        assertEquals("2", text(again, R.id.dayCountTextView));
        ListView months = (ListView) again.findViewById(R.id.listView);
        assertEquals(2, months.getAdapter().getCount());
        assertEquals("[2024-6, 10.00公里]", AppDriver.texts(months.getAdapter().getView(0, null, months)).toString());
        View may = months.getAdapter().getView(1, null, months);
        assertEquals("[2024-5, 8.00公里]", AppDriver.texts(may).toString());
        ListView mayRuns = (ListView) may.findViewById(R.id.historyDetailDayListView);
        assertEquals("[3日下午, 3.00公里, 00:15:00, 180.0千卡]",
                AppDriver.texts(mayRuns.getAdapter().getView(0, null, mayRuns)).toString());
        assertEquals("[3日上午, 5.00公里, 00:25:00, 300.0千卡]",
                AppDriver.texts(mayRuns.getAdapter().getView(1, null, mayRuns)).toString());
    }
}
