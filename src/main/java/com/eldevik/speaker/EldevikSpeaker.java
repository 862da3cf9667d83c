/*
 * speak sorts each prompt into the waiting list, and speakNext hands the head of that list to the
 * engine only while nothing is being said, so the engine holds one utterance at a time. The
 * engine's done and error reports are moved to the main thread, where they clear speaking and call
 * speakNext again, driving the queue forward. Three flags gate this: nothing is spoken before
 * initialisation succeeds, released turns an empty queue into a shutdown, and after shutDown the
 * engine, the EventBus registration and the receiver are released and later calls have no further
 * effect.
 */
package com.eldevik.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks voice prompts through the platform's TextToSpeech, one at a time. A lower priority number
 * is more urgent (0 the run's summary ... 5 monitoring): it cuts off a less urgent prompt being
 * spoken and goes ahead of the waiting ones. release() shuts down once everything is spoken,
 * forceRelease() at once. A StopSpeakingEvent or the "SPEAKER_RECEIVER" broadcast with what=1
 * stops the speech.
 */
public class EldevikSpeaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    public static final String SPEAKER_RECEIVER = "SPEAKER_RECEIVER";

    private final Context context;
    private final TextToSpeech textToSpeech;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Prompt> waiting = new ArrayList<Prompt>();
    private Prompt speaking;
    /**
     * Source of the prompt ids; unique ids let onDone ignore late reports for a prompt that was
     * cut off or stopped.
     */
    private int promptCount;
    /**
     * Set only by a successful onInit; until then every prompt waits, even an urgent one.
     */
    private boolean ready;
    private boolean released;
    private boolean shutDown;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("what", 0) == 1) {
                stop();
            }
        }
    };

    public EldevikSpeaker(Context context) {
        this.context = context.getApplicationContext();
        textToSpeech = new TextToSpeech(this.context, this);
        textToSpeech.setOnUtteranceProgressListener(this);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(SPEAKER_RECEIVER);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 on; the flag limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(stopReceiver, filter);
        }
    }

    public void speak(String text, int priority) {
        if (shutDown) {
            return;
        }
        Prompt prompt = new Prompt(text, priority, "prompt" + promptCount++);
        // The interrupted prompt is dropped, not put back; QUEUE_FLUSH makes the engine cut it
        // off.
        if (ready && speaking != null && priority < speaking.priority) {
            speaking = prompt;
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, prompt.id);
            return;
        }
        int index = 0;
        // Inserts after every waiting prompt of equal or lower number, so equal priorities keep
        // arrival order: with waiting priorities 1, 3, 3, a new 3 goes to index 3 and a new 2 to
        // index 1.
        while (index < waiting.size() && waiting.get(index).priority <= priority) {
            index++;
        }
        waiting.add(index, prompt);
        speakNext();
    }

    /** Stops what is being said and drops what waits. */
    public void stop() {
        waiting.clear();
        speaking = null;
        // After shutdown the engine can no longer be used, so it is not touched.
        if (!shutDown) {
            textToSpeech.stop();
        }
        if (released) {
            shutDown();
        }
    }

    public void release() {
        released = true;
        // Otherwise speakNext shuts down once the last waiting prompt has finished.
        if (speaking == null && waiting.isEmpty()) {
            shutDown();
        }
    }

    public void forceRelease() {
        waiting.clear();
        speaking = null;
        shutDown();
    }

    public void onEvent(StopSpeakingEvent event) {
        stop();
    }

    @Override
    public void onInit(int status) {
        if (shutDown) {
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.CHINA);
            ready = true;
            speakNext();
        } else {
            // A failed engine leaves shutDown set, so later speak calls are dropped.
            waiting.clear();
            shutDown();
        }
    }

    @Override
    public void onStart(String utteranceId) {
    }

    // The engine reports from its own thread; the queue is kept on the main thread.
    @Override
    public void onDone(final String utteranceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (speaking != null && speaking.id.equals(utteranceId)) {
                    speaking = null;
                    speakNext();
                }
            }
        });
    }

    @Override
    public void onError(String utteranceId) {
        // A failed prompt advances the queue the same way a finished one does.
        onDone(utteranceId);
    }

    private void speakNext() {
        if (!ready || shutDown || speaking != null) {
            return;
        }
        if (waiting.isEmpty()) {
            if (released) {
                shutDown();
            }
            return;
        }
        speaking = waiting.remove(0);
        textToSpeech.speak(speaking.text, TextToSpeech.QUEUE_FLUSH, null, speaking.id);
    }

    private void shutDown() {
        // Several paths reach here; the guard keeps the engine and the receiver from being
        // released twice, and unregistering a receiver twice would throw.
        if (shutDown) {
            return;
        }
        shutDown = true;
        textToSpeech.stop();
        textToSpeech.shutdown();
        EventBus.getDefault().unregister(this);
        context.unregisterReceiver(stopReceiver);
    }

    private static class Prompt {
        final String text;
        final int priority;
        final String id;

        Prompt(String text, int priority, String id) {
            this.text = text;
            this.priority = priority;
            this.id = id;
        }
    }
}
