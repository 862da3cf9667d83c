package com.eldevik.process1start;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTabTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        RunFixture.boundUser();
    }

    @After
    public void tearDown() {
        RunFixture.close(driver);
    }

    @Test
    public void startTabShowsModesAndTargets() {
        Activity start = driver.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        driver.settle(100);
        List<String> texts = AppDriver.texts(start.getWindow().getDecorView());
        assertTrue(texts.contains("室外跑"));
        assertTrue(texts.contains("开始运动"));
        assertTrue(texts.contains("距离跑"));
        assertTrue(texts.contains("5.0"));

        start.findViewById(R.id.modeImageView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.treadmillImageView).performClick();
        driver.settle(100);
        assertEquals("跑步机", ((TextView) start.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("当前模式不支持该目标", ((TextView) start.findViewById(R.id.startButton)).getText().toString());
    }
}
