/*
 * Lets the user set a target run duration with plus and minus buttons. In outdoor mode it also
 * shows the estimated distance and calories for that duration. A press changes the value by one
 * step at once and starts a background thread that repeats steps every 200 ms while the button is
 * held, speeding up after two seconds. Every new value goes as a Message to a Handler, which
 * updates the views on the Handler's thread. startRunning saves the shown duration, plus the
 * distance in outdoor mode or -1 otherwise, and is allowed in every mode.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.DistanceModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.R;
import com.eldevik.util.PaceUtils;

public class CustomizedDurationFragment extends BaseFragment implements View.OnTouchListener, DistanceModel.DistanceInterface {
    /**
     * Bounds for the buttons, in the units that TimeUtils.timeToInt returns; the maximum is 99 *
     * 60 = 5940.
     */
    private static final int MIN_DURATION = 10;
    private static final int MAX_DURATION = 99 * 60;

    private ImageButton durationMinusButton;
    private ImageButton durationPlusButton;

    private TextView durationAmountTextView;
    private TextView distanceAmountTextView;
    private TextView estimatedHeatTextView;

    private TextView distanceAmountNameTextView;
    private TextView estimatedHeatNameTextView;

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        // Only outdoor mode shows a numeric distance; any other mode stores -1 in its place.
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            double displayedDistance = Double.parseDouble(distanceAmountTextView.getText().toString());
            int distance = (int) (displayedDistance * 1000);
            customizeActionModel.setDurationRunDistance(distance);
        } else {
            customizeActionModel.setDurationRunDistance(-1);
        }
        customizeActionModel.setDurationRunDuration(TimeUtils.timeToInt(durationAmountTextView.getText().toString()));
        customizeActionModel.setTrainingMode("\u65f6\u95f4\u8dd1");
        customizeActionModel.save();
        super.startRunning(context, startLatLng);
    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_customized_duration_fragment, container, false);
        setWidgets(view);
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Same press and release handling as the distance fragment, except that each press here
        // starts its own repeat thread through adjustDuration.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.durationMinusButton: {
                    isPressed = true;
                    adjustDuration(durationMinusButton);
                    break;
                }
                case R.id.durationPlusButton: {
                    isPressed = true;
                    adjustDuration(durationPlusButton);
                    break;
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressed = false;
        }
        return true;
    }

    @Override
    public void handleDistanceMessage(int distance) {
        distanceAmountTextView.setText(singleDigitFormat.format(distance / 1000.0));
        estimatedHeatTextView.setText("" + estimateHeat(distance) / 1000);
    }

    @Override
    public double getDistance() {
        return Double.parseDouble(distanceAmountTextView.getText().toString());
    }

    @Override
    protected void refreshViews() {
        int mode = getCurrentMode();

        // Only the distance and calorie views are greyed out; the duration controls stay active in
        // every mode.
        if (mode == StartActivity.MODE_TREADMILL) {
            distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedHeatTextView.setTextColor(Color.rgb(204, 204, 204));
            distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedHeatNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedHeatTextView.setTextColor(Color.parseColor("#C0000000"));
            distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedHeatNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }

        setInitialValue(mode);
    }

    private void setWidgets(View view) {
        durationMinusButton = (ImageButton) view.findViewById(R.id.durationMinusButton);
        durationPlusButton = (ImageButton) view.findViewById(R.id.durationPlusButton);

        durationAmountTextView = (TextView) view.findViewById(R.id.durationAmountTextView);
        distanceAmountTextView = (TextView) view.findViewById(R.id.distanceAmountTextView);

        estimatedHeatTextView = (TextView) view.findViewById(R.id.estimatedHeatTextView);

        distanceAmountNameTextView = (TextView) view.findViewById(R.id.distanceAmountNameTextView);
        estimatedHeatNameTextView = (TextView) view.findViewById(R.id.estimatedHeatNameTextView);

        durationMinusButton.setOnTouchListener(this);
        durationPlusButton.setOnTouchListener(this);

        setInitialValue(0);
    }

    private void setInitialValue(int mode) {
        if (mode == StartActivity.MODE_OUTDOOR) {
            int distance = customizeActionModel.getDurationRunDistance();
            int duration = customizeActionModel.getDurationRunDuration();
            // A duration already on screen takes priority over the saved one, and the distance is
            // recomputed from it. The saved pair is used only while the duration text is empty.
            if (durationAmountTextView != null && !TextUtils.isEmpty(durationAmountTextView.getText())) {
                duration = TimeUtils.timeToInt(durationAmountTextView.getText().toString());
                distance = PaceUtils.estimateDistance(duration);
            }
            String displayedDistance = singleDigitFormat.format(distance / 1000.0);
            distanceAmountTextView.setText(displayedDistance);
            durationAmountTextView.setText(TimeUtils.intToTime(duration));
            estimatedHeatTextView.setText("" + estimateHeat(distance) / 1000);
        } else {
            // The duration text is left as it is, because a duration run stays usable in every
            // mode.
            distanceAmountTextView.setText("--");
            estimatedHeatTextView.setText("--");
        }
    }

    /**
     * Makes one immediate step of 10 and clamps at the bounds: plus at 5940 stays 5940, and minus
     * at 10 stays 10.
     */
    private void adjustDuration(final ImageButton button) {
        final long startTime = System.currentTimeMillis();
        final int duration = TimeUtils.timeToInt(durationAmountTextView.getText().toString());
        //按钮行为
        final int newDuration;
        if (button == durationPlusButton) {
            if (duration < MAX_DURATION) {
                newDuration = duration + 10;
            } else {
                newDuration = duration;
            }
        } else {
            if (duration > MIN_DURATION) {
                newDuration = duration - 10;
            } else {
                newDuration = duration;
            }
        }
        // The duration itself travels in msg.what, and uiHandler turns it into the displayed
        // values.
        Message msg = Message.obtain();
        msg.what = newDuration;
        uiHandler.sendMessage(msg);
        // Outdoor mode also writes the text here directly, not only through the queued message.
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            durationAmountTextView.setText(TimeUtils.intToTime(newDuration));
        }
        Thread thread = new Thread() {
            // Starts from the value just sent, which in mode 1 is not on screen yet.
            int duration = newDuration;

            {
                // The instance initializer registers this thread as the latest one before it
                // starts. A thread from an earlier press then fails the repeatThread check and
                // ends its loop.
                repeatThread = this;
            }

            @Override
            public void run() {
                // Waits 200 ms before the first repeat, so a short tap makes only the single
                // immediate step.
                sleep();//启动一段时间之后改变
                while (isPressed && repeatThread == this) {
                    // Sends the current value before stepping it, so the first repeat sends
                    // newDuration again.
                    Message msg = Message.obtain();
                    msg.what = duration;
                    uiHandler.sendMessage(msg);
                    if (button == durationPlusButton) {
                        // Steps by 10 for the first 2 seconds after the press and by 30 after
                        // that. The 30 step stops once the value reaches 5910, so 5920 no longer
                        // grows after 2 seconds.
                        if (System.currentTimeMillis() - startTime < 2000 && duration < MAX_DURATION) {
                            duration += 10;
                        } else if (duration < MAX_DURATION - 30) {
                            duration += 30;
                        }
                    } else {
                        // After 2 seconds, a 30 step applies only while the value is above 40. So
                        // 70 falls to 40 and stops there, while 50 falls to 20 and stops.
                        if (System.currentTimeMillis() - startTime < 2000 && duration > MIN_DURATION) {
                            duration -= 10;
                        } else if (duration > 40) {
                            duration -= 30;
                        }

                    }
                    sleep();
                }
            }

            private void sleep() {
                try {
                    // An interrupt is only logged; the loop goes on and re-checks its conditions.
                    sleep(200);  //间隔200ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private int estimateHeat(int distance) {
        return HeatUtils.calculateCalorie(distance);
    }

    /**
     * Created without a Looper argument, this Handler binds to the Looper of the thread that
     * builds the fragment. Messages from the repeat thread are therefore handled, and the views
     * updated, on that thread.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int duration = msg.what;
            int estimatedDistance = PaceUtils.estimateDistance(duration);
            // The duration text is updated in every mode; distance and calories follow it only in
            // outdoor mode, where they are shown.
            durationAmountTextView.setText(TimeUtils.intToTime(duration));
            if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
                distanceAmountTextView.setText(singleDigitFormat.format(estimatedDistance / 1000.0));
                estimatedHeatTextView.setText("" + estimateHeat(estimatedDistance) / 1000);
            }
        }
    };
}
