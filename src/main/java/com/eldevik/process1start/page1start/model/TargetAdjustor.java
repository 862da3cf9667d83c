/*
 * Repeats a numeric target change while a button stays pressed. adjustTarget starts a Timer whose
 * task runs every 200 ms on the Timer thread: it reads the current value through the callback,
 * computes the next one and posts it to uiHandler. uiHandler then calls setTargetValue on its own
 * thread.
 */
package com.eldevik.process1start.page1start.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 目标值调节类
 */
public class TargetAdjustor {

    public interface TargetAdjustmentInterface {
        boolean isPressed(String targetName);

        int getTargetValue(String targetName);

        void setTargetValue(String targetName, int targetValue);
    }

    private final TargetAdjustmentInterface callback;

    public TargetAdjustor(TargetAdjustmentInterface callback) {
        this.callback = callback;
    }

    /**
     * 按住按钮期间每200毫秒调整一次目标值，前2秒按小步调整，之后按大步调整
     *
     * @param buttonType 1时+，其他时-
     * @param smallStep 前2秒的调整步长
     * @param bigStep 2秒后的调整步长
     */
    public void adjustTarget(final String targetName, final int buttonType, final int maxTargetValue, final int minTargetValue,
                             final int smallStep, final int bigStep) {
        final long startTime = System.currentTimeMillis();
        // Each call gets its own Timer, so two overlapping calls for one target both adjust it
        // until the button is released.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (TargetAdjustor.this.callback.isPressed(targetName)) {

                    int currentNum = TargetAdjustor.this.callback.getTargetValue(targetName);
                    if (buttonType == 1) {
                        // Example with max 100, smallStep 1, bigStep 10: within the first 2 s, 99
                        // becomes 100. After that, 85 becomes 95, but 95 stays 95, because a big
                        // step is taken only while the value is below max minus bigStep.
                        if (System.currentTimeMillis() - startTime < 2000 && currentNum < maxTargetValue) {
                            currentNum = Math.min(currentNum + smallStep, maxTargetValue);
                        } else if (currentNum < maxTargetValue - bigStep){
                            currentNum += bigStep;
                        }
                    } else {
                        // Mirror of the increase branch: after 2 s the value stops changing once
                        // it is within bigStep of the minimum.
                        if (System.currentTimeMillis() - startTime < 2000 && currentNum > minTargetValue) {
                            currentNum = Math.max(currentNum - smallStep, minTargetValue);
                        } else if (currentNum > minTargetValue + bigStep){
                            currentNum -= bigStep;
                        }
                    }

                    // A message is posted on every tick while the button is pressed, even when the
                    // value did not change.
                    Message message = Message.obtain();
                    message.arg1 = currentNum;
                    Bundle bundle = new Bundle();
                    bundle.putString("targetName", targetName);
                    message.setData(bundle);

                    uiHandler.sendMessage(message);
                }else{
                    // Releasing the button ends this task and its Timer thread on the next tick.
                    timer.cancel();
                }
            }

        }, 0, 200);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so it
     * must be built on a thread with a Looper, such as the main thread, or construction throws.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String targetName = msg.getData().getString("targetName");
            TargetAdjustor.this.callback.setTargetValue(targetName, msg.arg1);
        }
    };
}
