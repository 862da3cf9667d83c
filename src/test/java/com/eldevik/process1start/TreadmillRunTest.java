package com.eldevik.process1start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.eldevik.process1start.OutdoorRunTest.drag;
import static com.eldevik.process1start.OutdoorRunTest.seconds;
import static com.eldevik.process1start.OutdoorRunTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TreadmillRunTest {
    private final AppDriver driver = new AppDriver();
    private final RunFixture run = new RunFixture();

    @Before
    public void setUp() {
        RunFixture.boundUser();
    }

    @After
    public void tearDown() {
        RunFixture.close(driver);
    }

    @Test
    public void treadmillRunAsksForTheDistanceAtTheEnd() {
        RunFixture.band(150, 170);
        Activity start = driver.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        start.findViewById(R.id.modeImageView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.treadmillImageView).performClick();
        assertEquals("当前模式不支持该目标", text(start, R.id.startButton));
        ViewPager pages = (ViewPager) start.findViewById(R.id.viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals("开始运动", text(start, R.id.startButton));
        start.findViewById(R.id.startButton).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("跑步机模式不使用GPS，结束时请输入跑步机上显示的距离", text(hint, R.id.warnInfo));
        ((CheckBox) hint.findViewById(R.id.checkbox)).setChecked(true);
        hint.findViewById(R.id.okButton).performClick();
        assertTrue(driver.settle(100) instanceof CountdownActivity);
        assertEquals(1, driver.top().getIntent().getIntExtra("mode", 0));

        Activity treadmill = RunFixture.waitFor(driver, TreadmillActivity.class);
        assertEquals("自由跑", text(treadmill, R.id.titleTextView));
        RunFixture.bandShown(treadmill, "150");
        for (int i = 0; i < 50 && text(treadmill, R.id.stepFrequencyTextView).equals("0"); i++) {
            RunFixture.pass(100);
        }
        assertEquals(170, Integer.parseInt(text(treadmill, R.id.stepFrequencyTextView)), 20);
        OutdoorRunTest.clockAt(treadmill, 2);
        SwipeHorizontalScrollView swipe = (SwipeHorizontalScrollView) treadmill.findViewById(R.id.horizontalScrollView);
        drag(swipe, 20, 400);
        assertTrue(run.spoken().contains("跑步已暂停"));
        int pausedAt = seconds(treadmill);
        RunFixture.pass(2100);
        assertEquals(pausedAt, seconds(treadmill));
        drag(swipe, 400, 20);
        RunFixture.pass(1100);
        assertNotEquals(pausedAt, seconds(treadmill));

        drag(swipe, 20, 400);
        String[][] entries = {{"", "输入不能为空"}, {"abc", "输入不合法，请输入大于0的数字"},
                {"0", "输入不合法，请输入大于0的数字"}, {"100", "速度太快了，请检查输入的距离"}, {"0.02", null}};
        for (String[] entry : entries) {
            treadmill.findViewById(R.id.finishButton).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.distanceEditText)).setText(entry[0]);
            input.findViewById(R.id.okButton).performClick();
            if (entry[1] != null) {
                assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
                assertFalse(treadmill.isFinishing());
            }
        }
        ShadowLooper.idleMainLooper();
        Intent finish = shadowOf(treadmill).getNextStartedActivity();
        assertEquals("com.eldevik.library.finish.TreadmillFinishActivity", finish.getComponent().getClassName());
        assertEquals(1, finish.getIntExtra("from", 0));
        RecordPackage record = RecordPackage.selectByRecordPackageId(Integer.parseInt(finish.getStringExtra("fileName")));
        assertEquals(20, record.getRecordPackageDistance());
        assertTrue(treadmill.isFinishing());
    }
}
