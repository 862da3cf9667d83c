/*
 * Robolectric tests of the two offline map screens opened with from=2, covering the province tree,
 * city search, download with pause and resume, and the downloaded list. The static helpers are
 * package-visible and take the AppDriver as a parameter, and each click or search is followed by
 * driver.settle so posted work and timed progress run before the asserts. Rows are found by their
 * shown text, and only rows currently laid out as list children are searched.
 */
package com.eldevik.offlinemap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.eldevik.library.offlinemap.OfflineMapActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The offline map screen as Settings opens it (extra from=2). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {
    private final AppDriver driver = new AppDriver();

    static Activity open(AppDriver driver, Class<? extends Activity> screen) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from", 2));
        // Returns the activity on top after 100 ms of posted work has run.
        return driver.settle(100);
    }

    static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** Clicks the visible row of the list that shows the text, as a tap on it would. */
    static void clickRow(AppDriver driver, AdapterView<?> list, String text) {
        // Scans laid-out children only; the adapter position is the first visible position plus
        // the child index, the item id comes from the adapter, and with no matching row it throws,
        // listing the list's texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                driver.settle(0);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    /** The texts of the row that shows the city name. */
    static List<String> row(AdapterView<?> list, String name) {
        // Returns the texts of the first child row that includes the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = AppDriver.texts(list.getChildAt(i));
            if (texts.contains(name)) {
                return texts;
            }
        }
        throw new AssertionError("no row " + name + " in " + AppDriver.texts(list));
    }

    static void search(AppDriver driver, Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(name);
        // settle(0) runs the search's posted work before results are read.
        activity.findViewById(R.id.searchButton).performClick();
        driver.settle(0);
    }

    @Test
    public void browseProvincesAndSearchCities() {
        Activity activity = open(driver, OfflineMapActivity.class);
        List<String> shown = texts(activity);
        assertTrue(shown.containsAll(java.util.Arrays.asList("陕西省", "广东省", "浙江省", "四川省")));
        // Cities stay hidden until their province is expanded.
        assertFalse(shown.contains("西安市"));

        AdapterView<?> tree = activity.findViewById(R.id.main_expandable_listview);
        clickRow(driver, tree, "陕西省");
        assertEquals("[西安市, 55.52 MB]", row(tree, "西安市").toString());
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("咸阳市", "宝鸡市", "延安市")));

        search(driver, activity, "州");
        ListView results = activity.findViewById(R.id.searchListView);
        // The 州 search lists three cities with their sizes in this order; a search with no match
        // leaves the result list empty.
        assertEquals("[广州市, 82.40 MB, 杭州市, 67.94 MB, 温州市, 37.10 MB]", AppDriver.texts(results).toString());

        search(driver, activity, "北京");
        assertEquals(0, results.getCount());

        activity = driver.stack.get(0).recreate().get();   // a configuration change
        driver.settle(0);
        // After recreation the container holds one child, and the provinces show again.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("陕西省", "四川省")));
    }

    @Test
    public void downloadPauseResumeThenDownloadedList() {
        Activity activity = open(driver, OfflineMapActivity.class);
        AdapterView<?> tree = activity.findViewById(R.id.main_expandable_listview);
        clickRow(driver, tree, "陕西省");

        // A tap on a city not yet downloaded starts its download; 600 ms in, the row shows 30%.
        clickRow(driver, tree, "西安市");
        driver.settle(600);
        assertEquals("[西安市, 55.52 MB, 30%]", row(tree, "西安市").toString());

        // A second tap pauses: a further second leaves it at 30%.
        clickRow(driver, tree, "西安市");
        driver.settle(1000);
        assertEquals("paused", "[西安市, 55.52 MB, 30%]", row(tree, "西安市").toString());

        activity.findViewById(R.id.downloaded_list_radiobutton).performClick();
        driver.settle(0);
        ListView downloaded = activity.findViewById(R.id.listview);
        assertEquals("[西安市, 55.52 MB, 30%]", AppDriver.texts(downloaded).toString());

        // A tap in the downloaded list resumes: 50% after 400 ms, then 已下载 within 2000 ms more.
        clickRow(driver, downloaded, "西安市");
        driver.settle(400);
        assertEquals("resumed", "[西安市, 55.52 MB, 50%]", AppDriver.texts(downloaded).toString());
        driver.settle(2000);
        assertEquals("[西安市, 55.52 MB, 已下载]", AppDriver.texts(downloaded).toString());

        activity.findViewById(R.id.city_list_radiobutton).performClick();
        driver.settle(0);
        // Looked up again after switching back; the tree shows the finished download too.
        tree = activity.findViewById(R.id.main_expandable_listview);
        assertEquals("[西安市, 55.52 MB, 已下载]", row(tree, "西安市").toString());
    }

    /** The other version's screen (offlinemap1) does the same jobs. */
    @Test
    public void offlinemap1ScreenBrowsesSearchesAndDownloads() {
        // The same resource ids serve both screens, so the same helpers drive this one.
        Activity activity = open(driver, com.eldevik.offlinemap1.ui.OfflineMapActivity.class);
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("离线地图", "浙江省", "四川省")));
        AdapterView<?> tree = activity.findViewById(R.id.main_expandable_listview);
        clickRow(driver, tree, "浙江省");
        assertEquals("[宁波市, 43.69 MB]", row(tree, "宁波市").toString());

        search(driver, activity, "北京");
        ListView results = activity.findViewById(R.id.searchListView);
        assertEquals(0, results.getCount());
        search(driver, activity, "宁波");
        clickRow(driver, results, "宁波市");
        // 400 ms in, the row shows 20%; a second tap pauses it there.
        driver.settle(400);
        assertEquals("[宁波市, 43.69 MB, 20%]", row(results, "宁波市").toString());
        clickRow(driver, results, "宁波市");
        driver.settle(400);
        assertEquals("paused", "[宁波市, 43.69 MB, 20%]", row(results, "宁波市").toString());
        clickRow(driver, results, "宁波市");
        // The third tap resumes, and 2200 ms is long enough for the download to finish.
        driver.settle(2200);
        activity.findViewById(R.id.downloaded_list_radiobutton).performClick();
        driver.settle(0);
        assertEquals("[宁波市, 43.69 MB, 已下载]", AppDriver.texts(activity.findViewById(R.id.listview)).toString());

        // A configuration change recreates the screen: one city list again, built on the manager.
        activity.findViewById(R.id.city_list_radiobutton).performClick();
        driver.settle(0);
        activity = driver.stack.get(0).recreate().get();
        driver.settle(0);
        // After recreation the container holds one fragment, and search still finds the city as
        // downloaded.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        search(driver, activity, "宁波");
        assertEquals("[宁波市, 43.69 MB, 已下载]", row((ListView) activity.findViewById(R.id.searchListView), "宁波市").toString());
    }
}
