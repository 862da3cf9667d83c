/*
 * Counts down from 60 once per second on whatever thread runs it, sending each value through
 * CountdownInterface.sendMessage as SET_COUNTDOWN_TEXT with the remaining seconds in arg1, and
 * END_COUNTDOWN once the count reaches zero. stopThread ends the loop after the current sleep, and
 * no further text update is sent after that.
 */
package com.eldevik.library.login.register;

import android.os.Message;

public class CountdownRunnable implements Runnable {

    private CountdownInterface countdownInterface;

    /**
     * The starting value is never reset, so each instance runs one countdown.
     */
    private int count = 60;
    private boolean isRunning;

    public CountdownRunnable(CountdownInterface countdownInterface) {
        this.countdownInterface = countdownInterface;
        isRunning = true;
    }

    public interface CountdownInterface {
        void sendMessage(Message msg);
    }

    @Override
    public void run() {
        // For example, after the first sleep 59 is sent, and after the sixtieth sleep 0 is sent
        // followed by END_COUNTDOWN, which ends the loop.
        while (isRunning) {
            try {
                Thread.sleep(1000);
                count--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked after the sleep so that a stopThread call made during the sleep suppresses
            // the update.
            if (isRunning == true) {
                Message msg = new Message();
                msg.what = RegisterActivity.SET_COUNTDOWN_TEXT;
                msg.arg1 = count;
                countdownInterface.sendMessage(msg);
            }

            if (count == 0) {
                Message message = new Message();
                message.what = RegisterActivity.END_COUNTDOWN;
                countdownInterface.sendMessage(message);
                stopThread();
            }
        }


    }

    public void stopThread() {
        isRunning = false;
    }

}
