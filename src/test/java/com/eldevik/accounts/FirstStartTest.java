/*
 * Launches the app as on a fresh install and checks that the launcher hands over to the guide,
 * that the guide's start button reveals login and register, and that the plan tables already hold
 * rows.
 */
package com.eldevik.accounts;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.activeandroid.ActiveAndroid;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;
import com.eldevik.run.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.eldevik.run.Backend.*;
import static com.eldevik.accounts.Accounts.pressGuideStart;
import static com.eldevik.accounts.Accounts.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 2: the first start on a fresh install shows the guide, with the plan tables filled. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void freshInstallShowsGuide() {
        AppDriver driver = new AppDriver();
        driver.launch();
        // The launcher is on top at first; 1500 ms later the guide has replaced it.
        assertTrue(driver.top() instanceof WelcomeActivity);
        Activity guide = driver.settle(1500);
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Four pages, with one dot per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) guide.findViewById(R.id.page_dots)).getChildCount());
        // Login and register stay hidden until the last page's start button is pressed.
        assertFalse(visible(guide, R.id.loginButton) || visible(guide, R.id.registerButton));
        pressGuideStart(guide);
        assertTrue(visible(guide, R.id.loginButton) && visible(guide, R.id.registerButton));
        // Pressing start hides the pager itself, leaving the buttons in view.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertTrue(AppDriver.texts(guide.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("登录", "注册")));

        // Each plan table must hold at least one row after the first launch, with no account or
        // server involved.
        for (String table : new String[]{"Plan", "PlanPackage", "PlanPackageAction", "Action"}) {
            Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
            c.moveToFirst();
            assertTrue(table, c.getInt(0) > 0);
            c.close();
        }
    }
}
