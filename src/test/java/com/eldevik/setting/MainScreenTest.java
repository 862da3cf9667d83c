/*
 * Checks a user who is already logged in. The launch must reach the main screen with the sport tab
 * current. Each radio button must show its activity inside the tab host with some text. The
 * settings tab must list the profile the server holds. The test also checks how the back key
 * exits.
 */
package com.eldevik.setting;

import android.app.Activity;

import com.eldevik.library.data.UserInfo;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.process4setting.page1setting.SettingActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static com.eldevik.run.AppDriver.tab;
import static com.eldevik.run.Backend.*;
import static com.eldevik.setting.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 3: a logged-in user's start shows the main screen, whose four tabs show their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer server;
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.closeAll();
        server.stop();
    }

    @Test
    public void tabsAndDoubleBackExit() throws Exception {
        server = startServer();
        UserInfo.clearUserInfo();
        // sex 1, height 175 and the birthday set here reappear as the texts checked on the
        // settings tab.
        loggedIn(server, "13900000003", "secret1", new JSONObject().put("nickname", "老张").put("sex", 1)
                .put("height", 175).put("weight", 68).put("birthday", "1985-06-01").put("device_id", ""));

        MainActivity main = driver.launchMain();
        assertSame(main.getLocalActivityManager().getCurrentActivity().getClass(), StartActivity.class);

        // Parallel arrays: radios[i] must show screens[i], so main_sport pairs with StartActivity.
        int[] radios = {R.id.main_plan, R.id.main_history, R.id.main_sport, R.id.main_set};
        Class<?>[] screens = {CurrentPlanActivity.class, HistoryActivity.class, StartActivity.class,
                SettingActivity.class};
        Activity shown = null;
        for (int i = 0; i < radios.length; i++) {
            shown = tab(main, radios[i]);
            assertSame(screens[i], shown.getClass());
            // The tab activity's window is the view the tab host currently shows.
            assertSame(shown.getWindow().getDecorView(), MainActivity.tabHost.getCurrentView());
            assertFalse(AppDriver.texts(shown.getWindow().getDecorView()).isEmpty());
        }
        // The settings tab lists the user's data as the server holds it.
        List<String> texts = AppDriver.texts(shown.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("老张") && texts.contains("175cm") && texts.contains("1985-06-01"));

        // Back once only warns; after two seconds the next back warns again; two within two seconds leave.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(homeStarted(main));
        // Real time, 100 ms past the two-second window, so the next press counts as a first one
        // again.
        Thread.sleep(2100);
        back(main);
        assertFalse(homeStarted(main));
        back(main);
        // homeStarted drains the started intents, so each check sees only presses since the
        // previous one; the second press in the window starts home without finishing the main
        // screen.
        assertTrue(homeStarted(main));
        assertFalse(main.isFinishing());
    }
}
