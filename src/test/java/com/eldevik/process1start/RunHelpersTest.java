package com.eldevik.process1start;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.speaker.EldevikSpeaker;
import com.eldevik.speaker.StopSpeakingEvent;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice and the floating window that a run rests on. */
@RunWith(RobolectricTestRunner.class)
public class RunHelpersTest {

    @Test
    public void urgentPromptsGoFirstAndCutInStopsSilenceAndReleaseWaits() {
        Context app = RuntimeEnvironment.getApplication();
        EldevikSpeaker speaker = new EldevikSpeaker(app);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speaker.speak("每分钟", 5);
        speaker.speak("每公里", 4);
        speaker.speak("开始", 2);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("开始", "每公里", "每分钟"), engine.getSpokenTextList());

        speaker.speak("监控", 5);
        speaker.speak("总结", 0);
        assertEquals("总结", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        ShadowLooper.idleMainLooper();

        speaker.speak("定时", 3);
        speaker.speak("每公里", 4);
        EventBus.getDefault().post(new StopSpeakingEvent());
        ShadowLooper.idleMainLooper();
        assertTrue(engine.isStopped());
        assertEquals("定时", engine.getLastSpokenText());

        speaker.speak("完成", 0);
        speaker.speak("再见", 1);
        speaker.release();
        assertFalse(engine.isShutdown());
        ShadowLooper.idleMainLooper();
        assertEquals("再见", engine.getLastSpokenText());
        assertTrue(engine.isShutdown());

        EldevikSpeaker other = new EldevikSpeaker(app);
        ShadowTextToSpeech otherEngine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        otherEngine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        other.speak("总结", 0);
        other.speak("提示", 1);
        other.release();
        app.sendBroadcast(new Intent(EldevikSpeaker.SPEAKER_RECEIVER).putExtra("what", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("总结"), otherEngine.getSpokenTextList());
        assertTrue(otherEngine.isShutdown());
    }

    @Test
    public void floatingWindowShowsTheRunTimeUntilHidden() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingWindowService> service = Robolectric.buildService(FloatingWindowService.class,
                new Intent().putExtra("operation", FloatingWindowService.SHOW)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        TextView time = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        ShadowLooper.idleMainLooper(65500, TimeUnit.MILLISECONDS);
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:01:0[45]"));
        service.withIntent(new Intent().putExtra("operation", FloatingWindowService.HIDE)).startCommand(0, 2);
        assertFalse(windows.getViews().contains(time));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
