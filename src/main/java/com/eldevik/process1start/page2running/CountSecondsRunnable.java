/*
 * Drives the running screen with a one-second tick. run() loops on a worker thread and, while not
 * paused, posts a message carrying the tick number to a Handler. handleMessage then calls back
 * into CountSecondsInterface to update time, speak prompts, close kilometres and actions, finish
 * the training and retry the Bluetooth connection. The Handler is created with the object, so the
 * callbacks run on the thread that constructed it.
 */
package com.eldevik.process1start.page2running;

import android.os.Handler;
import android.os.Message;

import com.eldevik.run.RunLog;

class CountSecondsRunnable implements Runnable {
    private static final int RECONNECT_INTERVAL = 5;//重新连接蓝牙的时间间隔
    private final CountSecondsInterface mCallback;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mCallback.timeUpdate();

                    mCallback.speakVocalInstruction();//语音播报提示
                    //进行训练逻辑匹配
                    if (mCallback.hasCurrentKilometerFinished()) {
                        mCallback.finishCurrentKilometer();
                    }
                    // Training completion is checked only right after an action finishes, and the
                    // finish prompt is sent before the dialog is shown.
                    if (mCallback.isCurrentActionFinished()) {
                        RunLog.i("CountSecondsRunnable", "CurrentActionFinished");
                        mCallback.finishCurrentAction();
                        if (mCallback.isTrainingFinished()) {
                            RunLog.i("CountSecondsRunnable", "finishTraining");
                            mCallback.sendFinishInstruction();//模式结束停止跑步后要最后播放以下提示语
                            mCallback.showFinishTrainingDialog();
                        }
                    }
                    // Reconnecting also happens on the very first tick, because 0 % 5 == 0. The
                    // message's own tick is used; the worker may have counted on since.
                    if (msg.arg1 % RECONNECT_INTERVAL == 0) {//重新连接蓝牙
                        RunLog.i("CountSecondsRunnable", "tryReconnect");
                        mCallback.tryReconnect();
                    }
                    break;
                default:
            }
        }
    };
    /**
     * Counts only ticks sent while running, so paused seconds are skipped; written by the worker
     * thread.
     */
    private int secondCount = 0;
    // Set on the UI thread and read by the worker, so volatile.
    private volatile boolean isAlive = true;
    private volatile boolean isRunning = true;
    private volatile Thread worker;

    public CountSecondsRunnable(CountSecondsInterface countSecondsInterface) {
        this.mCallback = countSecondsInterface;
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        while (isAlive) {
            // While paused the loop keeps sleeping one second at a time, so resumeThread takes
            // effect within about a second.
            if (isRunning) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = secondCount;
                handler.sendMessage(message);
                // Incremented after the message is built, so the first message carries 0.
                secondCount++;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The interrupt cuts the current sleep short; the InterruptedException is caught, and the loop
     * then sees isAlive false and ends.
     */
    public void stopThread() {
        isAlive = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public void pauseThread() {
        isRunning = false;
    }

    public void resumeThread() {
        isRunning = true;
    }

    public int getSecondCount() {
        return secondCount;
    }

    interface CountSecondsInterface {
        void timeUpdate();

        void speakVocalInstruction();

        boolean hasCurrentKilometerFinished();

        void finishCurrentKilometer();

        boolean isCurrentActionFinished();

        void finishCurrentAction();

        boolean isTrainingFinished();

        void sendFinishInstruction();

        void showFinishTrainingDialog();

        void tryReconnect();
    }
}
