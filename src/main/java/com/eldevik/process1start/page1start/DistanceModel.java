/*
 * Steps a distance while a fragment's plus or minus button is held, working in whole metres
 * between 100 and 99000 while the display shows thousands. adjustDistance applies one step at
 * once, then starts a background thread that posts the current value to uiHandler every 200 ms,
 * and uiHandler passes it to DistanceInterface.handleDistanceMessage. The thread ends when the
 * fragment's isPressed turns false or another thread takes its place in repeatThread.
 */
package com.eldevik.process1start.page1start;

import android.os.Handler;
import android.os.Message;

import com.eldevik.process1start.page1start.fragment.BaseFragment;

public class DistanceModel {
    private static final int MIN_DISTANCE = 100;
    private static final int MAX_DISTANCE = 99000;

    private final BaseFragment baseFragment;
    private final DistanceInterface mCallback;

    /**
     * Built without a Looper argument, so messages sent from the worker thread reach the callback
     * on the thread that created this model.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCallback.handleDistanceMessage(msg.arg1);
        }
    };

    public DistanceModel(BaseFragment baseFragment, DistanceInterface mCallback) {
        this.baseFragment = baseFragment;
        this.mCallback = mCallback;
    }

    /**
     * Changes the distance by 100 at once, then keeps changing it while the
     * button stays pressed: by 100 during the first two seconds, by 1000 after.
     *
     * @param buttonType BaseFragment.PLUS to add, BaseFragment.MINUS to subtract
     */
    public void adjustDistance(final int buttonType) {
        final double displayedDistance = mCallback.getDistance();
        // The displayed value is in thousands: 5.0 becomes 5000, one add press gives 5100. Rounded,
        // so a product just below the whole number does not lose a metre.
        int distance = (int) Math.round(displayedDistance * 1000);
        if (buttonType == BaseFragment.PLUS && distance < MAX_DISTANCE) {
            distance += 100;
        } else if (buttonType == BaseFragment.MINUS && distance > MIN_DISTANCE) {
            distance -= 100;
        }
        mCallback.handleDistanceMessage(distance);

        new Thread() {
            // The thread reads the displayed value again instead of reusing the step computed
            // above.
            final double displayedDistance = mCallback.getDistance();
            int distance = (int) Math.round(displayedDistance * 1000);
            final long startTime = System.currentTimeMillis();

            {
                // Registering in the instance initializer, before start(), makes any earlier
                // repeat thread fail its loop check and stop.
                baseFragment.repeatThread = this;
            }

            @Override
            public void run() {
                while (baseFragment.isPressed && baseFragment.repeatThread == this) {
                    Message msg = Message.obtain();
                    msg.arg1 = distance;
                    uiHandler.sendMessage(msg);

                    // About ten 100-metre steps fit in the first 2000 ms at one per 200 ms, and
                    // later steps are 1000. A 1000 step runs only while it stays inside the
                    // bounds: at 98500 adding leaves the value unchanged, and at 1100 subtracting
                    // gives 100.
                    if (buttonType == BaseFragment.PLUS) {
                        if (System.currentTimeMillis() - startTime < 2000 && distance < MAX_DISTANCE) {
                            distance += 100;
                        } else if (distance < MAX_DISTANCE - 1000) {
                            distance += 1000;
                        }
                    } else {
                        if (System.currentTimeMillis() - startTime < 2000 && distance > MIN_DISTANCE) {
                            distance -= 100;
                        } else if (distance > MIN_DISTANCE + 900) {
                            distance -= 1000;
                        }
                    }
                    sleep();
                }
            }

            private void sleep() {
                try {
                    // This call resolves to the static Thread.sleep(long); an interrupt is only
                    // logged, and the loop goes on.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void adjustDistanceOnClick() {

    }

    /**
     * getDistance returns the shown value in thousands, while handleDistanceMessage receives the
     * whole value in metres.
     */
    public interface DistanceInterface {
        double getDistance();

        void handleDistanceMessage(int distance);
    }
}
