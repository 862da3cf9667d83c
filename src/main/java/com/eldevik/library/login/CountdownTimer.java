/*
 * Counts down once per second on a java.util.Timer background thread and reports each tick through
 * CountdownInterface as a Message. Each tick sends SET_COUNTDOWN_TEXT with the remaining count in
 * arg1. A final END_COUNTDOWN follows, after which the timer cancels itself.
 */
package com.eldevik.library.login;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer extends Timer{
    private int count = 60;
    private final CountdownInterface countdownInterface;
    public static final int SET_COUNTDOWN_TEXT = 4003;
    public static final int END_COUNTDOWN = 4004;

    public CountdownTimer(CountdownInterface countdownInterface) {
        this.countdownInterface = countdownInterface;
    }

    public void init() {
        // Runs at once with a one-second period, so the callback gets 60 down to 1 and the end
        // message about 60 seconds later. A cancelled Timer cannot schedule again, so init works
        // only once per instance.
        this.schedule(new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    Message message = new Message();
                    message.what = SET_COUNTDOWN_TEXT;
                    message.arg1 = count;
                    countdownInterface.sendCountDownMessage(message);
                } else if (count == 0) {
                    Message message = new Message();
                    message.what = END_COUNTDOWN;
                    countdownInterface.sendCountDownMessage(message);
                    stopCountdown();

                }
                count--;
            }
        },0,1000);
    }

    public void stopCountdown() {
        this.cancel();
    }

    public interface CountdownInterface {
        void sendCountDownMessage(Message message);
    }

}
