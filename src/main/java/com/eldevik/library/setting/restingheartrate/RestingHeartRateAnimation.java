/*
 * Runs a 40-second resting heart-rate measurement on a java.util.Timer that ticks every 10 ms on
 * its own thread, so every callback runs off the main thread. Each tick reports a progress angle
 * from 0 to 360 degrees. From second 15 onward it stores the caller's current rate in one slot per
 * second. After 40 s it averages the 25 slots, reports once through onAnimationFinish, and stops.
 */
package com.eldevik.library.setting.restingheartrate;

import com.eldevik.run.RunLog;

import java.util.Timer;
import java.util.TimerTask;

class RestingHeartRateAnimation {
    private final static int GAUGE_SECOND_COUNT = 40;
    private final static int DISCARD_SECOND_COUNT = 15;

    private final RestingHeartRateAnimationInterface callback;
    /**
     * After cancel, init throws IllegalStateException, so each run needs a new instance.
     */
    private final Timer timer = new Timer();

    public interface RestingHeartRateAnimationInterface {
        void setProgress(float progress);
        int getHeartRate();
        void onAnimationFinish(int averageHeartRate);
    }

    public RestingHeartRateAnimation(RestingHeartRateAnimationInterface callback) {
        this.callback = callback;
    }

    public void init() {
        // 25 slots, one per second from 15 to 39.
        final int[] heartRateArray = new int[GAUGE_SECOND_COUNT - DISCARD_SECOND_COUNT];

        final long startTime = System.currentTimeMillis();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        if (elapsedTime <= GAUGE_SECOND_COUNT * 1000) {
                            // For example, 20000 ms elapsed gives 180 degrees.
                            float progress = 360.0f * elapsedTime / (1000 * GAUGE_SECOND_COUNT);
                            // Whole seconds elapsed minus 15: at 15500 ms this is 15 - 15 = 0.
                            // About 100 ticks hit each slot and the last one wins; at exactly
                            // 40000 ms the index is 25 and is skipped.
                            int currentIndex = (int) (progress / 360.0 * GAUGE_SECOND_COUNT) - DISCARD_SECOND_COUNT;
                            if ((currentIndex >= 0) && (currentIndex < heartRateArray.length)) {
                                heartRateArray[currentIndex] = callback.getHeartRate();
                            }
                            callback.setProgress(progress);
                        } else {
                            int averageHeartRate = 0;
                            // Slots never written stay 0 and still count; for example, 25 slots of
                            // 60 give 1500 / 25 = 60, truncated by integer division.
                            for (int heartRate : heartRateArray) {
                                averageHeartRate += heartRate;
                                RunLog.i("SteadyHeartRate", "" + averageHeartRate);
                            }
                            averageHeartRate /= heartRateArray.length;
                            callback.onAnimationFinish(averageHeartRate);

                            // Stops further ticks and the timer's thread, so the finish callback
                            // runs only once.
                            timer.cancel();
                        }
                    }
                },
                0, 10
        );
    }

    /** Stops a running measurement; its finish callback then never runs. */
    public void cancel() {
        // Timer.cancel has no further effect on an already cancelled timer, so calling this after
        // a finished run changes nothing.
        timer.cancel();
    }
}
