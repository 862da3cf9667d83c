/*
 * Lets the user set a target step frequency and, in outdoor mode, a distance, and shows an
 * estimated duration computed from both and the user's height. A touch on a step frequency button
 * changes the value at once, then starts a background thread that repeats the change every 200 ms
 * while the shared isPressed flag stays set. That thread posts each value to uiHandler, which
 * writes the views. Distance changes go through DistanceModel, which reports back through
 * handleDistanceMessage. startRunning saves the current settings to customizeActionModel and then
 * calls the base class.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.process1start.page1start.DistanceModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.R;

/**
 * 定制的步频Fragment;
 *
 */
public class CustomizedStepFrequencyFragment extends BaseFragment implements View.OnTouchListener, DistanceModel.DistanceInterface {
    /**
     * Bounds for each step of 10: plus applies only while the value is at most 290, so it stops at
     * 300; minus applies only while the value is above 10, so a multiple of 10 stops at 10.
     */
    private static final int MIN_STEP_FREQUENCY = 10;
    private static final int MAX_STEP_FREQUENCY = 300;

    private ImageButton stepFrequencyMinusButton, stepFrequencyPlusButton;
    private TextView stepFrequencyAmountTextView;
    private ImageView distanceMinusButton, distancePlusButton;
    private TextView distanceAmountTextView, estimatedTimeTextView;
    private TextView distanceAmountNameTextView, estimatedTimeNameTextView;

    /**
     * Gets this fragment twice: as its first argument and as the DistanceInterface whose
     * handleDistanceMessage it calls with each new distance.
     */
    private final DistanceModel distanceModel = new DistanceModel(this, this);


    /**
     * Built without an explicit Looper, so it handles messages on the thread that constructs the
     * fragment; the repeat thread sends each new step frequency in msg.what.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /* 调整显示的步频*/
            int stepFrequency = msg.what;
            stepFrequencyAmountTextView.setText(stepFrequency + "");

            /* 计算估计的时间*/
            if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
                // The label shows the raw distance divided by 1000 (see handleDistanceMessage), so
                // multiplying restores the unit estimateDuration is given elsewhere.
                double distance = Double.parseDouble(distanceAmountTextView.getText().toString()) * 1000;
                double duration = estimateDuration(stepFrequency, distance);
                if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
                    estimatedTimeTextView.setText("" + (int) duration);
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

/* 1. 加载视图*/
        View view = inflater.inflate(R.layout.start_customized_step_frequency_fragment, container, false);

/* 2. 获取控件*/
        setWidgets(view);

/* 3. 返回视图*/
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN applies one step and sets isPressed, which keeps the repeat thread going.
        // ACTION_UP, or ACTION_CANCEL when a parent takes the gesture, clears it and stops the loop.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.stepFrequencyMinusButton:
                    isPressed  = true;
                    adjustStepFrequency(stepFrequencyMinusButton);
                    break;

                case R.id.stepFrequencyPlusButton:
                    isPressed  = true;
                    adjustStepFrequency(stepFrequencyPlusButton);
                    break;

                case R.id.distanceMinusButton:
                    isPressed  = true;
                    distanceModel.adjustDistance(MINUS);
                    break;

                case R.id.distancePlusButton:
                    isPressed  = true;
                    distanceModel.adjustDistance(PLUS);
                    break;

            }

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressed  = false;
        }

        // Returning true consumes ACTION_DOWN, which is what lets this listener receive the later
        // ACTION_UP or ACTION_CANCEL that clears isPressed.
        return true;
    }

    @Override
    public void startRunning(Context context, LatLng startPosition) {
        // Saves the displayed distance times 1000, truncated, so "5.0" is stored as 5000; other
        // modes store -1 because their label is "--".
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            double distance = Double.parseDouble(distanceAmountTextView.getText().toString());
            int disInt = (int) (distance * 1000);
            customizeActionModel.setStepFrequencyRunDistance(disInt);
        } else {
            customizeActionModel.setStepFrequencyRunDistance(-1);
        }
        int stepFrequency = Integer.parseInt(stepFrequencyAmountTextView.getText().toString());
        customizeActionModel.setStepFrequencyRunStepFrequency(stepFrequency);
        customizeActionModel.setTrainingMode("步频跑");
        // The settings are saved before super.startRunning runs.
        customizeActionModel.save();
        super.startRunning(context, startPosition);
    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    @Override
    public void handleDistanceMessage(int distance) {
        // The label gets the value divided by 1000, but estimateDuration gets it unscaled.
        double kmDistance = distance / 1000d;
        int stepFrequency = Integer.parseInt(stepFrequencyAmountTextView.getText().toString());
        distanceAmountTextView.setText(singleDigitFormat.format(kmDistance));
        double duration = estimateDuration(stepFrequency, distance);
        estimatedTimeTextView.setText("" + (int) duration);
    }

    @Override
    public double getDistance() {
        // Returns the label value, the raw distance divided by 1000; when the label is "--"
        // outside outdoor mode, parsing throws NumberFormatException.
        return Double.parseDouble(distanceAmountTextView.getText().toString());
    }

    @Override
    protected void refreshViews() {
        int mode = getCurrentMode();

        // Treadmill mode hides the distance buttons and greys the distance and time labels; other
        // modes show them in #C0000000, black at about 75% opacity.
        if (mode == StartActivity.MODE_TREADMILL) {
            distanceMinusButton.setVisibility(View.INVISIBLE);
            distancePlusButton.setVisibility(View.INVISIBLE);
            distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));
            distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            distanceMinusButton.setVisibility(View.VISIBLE);
            distancePlusButton.setVisibility(View.VISIBLE);
            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }

        // In outdoor mode this overwrites any step frequency or distance edit not yet saved by
        // startRunning with the stored values.
        setInitialValue(mode);

    }

    /****************************自定义方法****************************************/

    /**
     * 调整步频
     */
    private void adjustStepFrequency(final ImageButton button) {
        // 第一次调整
        int stepFrequency = Integer.parseInt(stepFrequencyAmountTextView.getText().toString());

        // When the distance label is "--", distance stays 0 and the estimate is not written,
        // because the time label is then "--" as well.
        double distance = 0;
        if (!"--".equals(distanceAmountTextView.getText().toString())) {
            distance = Double.parseDouble(distanceAmountTextView.getText().toString()) * 1000;
        }

        if (button == stepFrequencyPlusButton) {
            if (stepFrequency <= MAX_STEP_FREQUENCY - 10) {
                stepFrequency = stepFrequency + 10;
            }
        } else {
            if (stepFrequency > MIN_STEP_FREQUENCY) {
                stepFrequency = stepFrequency - 10;
            }
        }
        stepFrequencyAmountTextView.setText(stepFrequency + "");
        double duration = estimateDuration(stepFrequency, distance);
        if (!estimatedTimeTextView.getText().toString().equals("--")) {
            estimatedTimeTextView.setText("" + (int) duration);
        }

        // 第2次以后调整
        new Thread() {
            // This initializer runs on the calling thread during construction, after the first
            // step is shown; the loop then counts on this private copy, not on the view.
            int stepFrequency = Integer.parseInt(stepFrequencyAmountTextView.getText().toString());

            {
                // Registering as repeatThread makes any earlier loop fail its repeatThread == this
                // check and exit, so only the newest press keeps repeating.
                repeatThread = this;
            }

            @Override
            public void run() {
                // 先休息
                sleep();

                // 然后循环
                while (isPressed && repeatThread == this) {
                    // 显示步频
                    Message message = Message.obtain();
                    // The value is sent before it changes, so the first message repeats what is
                    // shown: plus at 100 shows 110 at once, 110 again at about 200 ms, then 120 at
                    // 400 ms, 130 at 600 ms.
                    message.what = stepFrequency;
                    uiHandler.sendMessage(message);

                    // 修改步频
                    if (button == stepFrequencyPlusButton) {
                        if (stepFrequency <= MAX_STEP_FREQUENCY - 10) {
                            stepFrequency = stepFrequency + 10;
                        }
                    } else {
                        if (stepFrequency > MIN_STEP_FREQUENCY) {
                            stepFrequency = stepFrequency - 10;
                        }
                    }

                    sleep();
                }
            }

            // An interrupt is only printed and the loop continues. Only a release, or a newer
            // press, stops it.
            private void sleep() {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 时间的估算
     */
    private double estimateDuration(double stepFrequency, double distance) {
        int height = userInfo.getHeight();
        // Example: height 170, step frequency 180 and distance 5000 give 5000 / (170 × 180 ×
        // 0.0045) = 5000 / 137.7 ≈ 36.3, which callers cast to int and show as 36. A height or
        // frequency of 0 makes the divisor 0 and gives Infinity or NaN.
        double duration = distance / (height * stepFrequency * 0.45 * 0.01);
        return duration;
    }

    /**
     * 获取控件
     */
    private void setWidgets(View view) {
        // 获取控件
        stepFrequencyMinusButton = view.findViewById(R.id.stepFrequencyMinusButton);
        stepFrequencyPlusButton = view.findViewById(R.id.stepFrequencyPlusButton);
        stepFrequencyAmountTextView = view.findViewById(R.id.stepFrequencyAmountTextView);

        distanceMinusButton = view.findViewById(R.id.distanceMinusButton);
        distancePlusButton = view.findViewById(R.id.distancePlusButton);
        distanceAmountTextView = view.findViewById(R.id.distanceAmountTextView);
        estimatedTimeTextView = view.findViewById(R.id.estimatedTimeTextView);

        distanceAmountNameTextView = view.findViewById(R.id.distanceAmountNameTextView);
        estimatedTimeNameTextView = view.findViewById(R.id.estimatedTimeNameTextView);

        // 监听
        stepFrequencyMinusButton.setOnTouchListener(this);
        stepFrequencyPlusButton.setOnTouchListener(this);
        distanceMinusButton.setOnTouchListener(this);
        distancePlusButton.setOnTouchListener(this);

        // 设置初始值
        setInitialValue(0);

    }

    /**
     * Outdoor mode fills all three labels from customizeActionModel. Other modes put "--" in
     * distance and time, the marker adjustStepFrequency checks, and leave step frequency as it
     * was.
     */
    private void setInitialValue(int mode) {
        if (mode == StartActivity.MODE_OUTDOOR) {
            int distance = customizeActionModel.getStepFrequencyRunDistance();
            String disStr = singleDigitFormat.format(distance / 1000d);
            stepFrequencyAmountTextView.setText(customizeActionModel.getStepFrequencyRunStepFrequency() + "");
            distanceAmountTextView.setText(disStr + "");
            double duration = estimateDuration(customizeActionModel.getStepFrequencyRunStepFrequency(), distance);
            estimatedTimeTextView.setText((int) duration + "");
        } else {
            distanceAmountTextView.setText("--");
            estimatedTimeTextView.setText("--");
        }
    }
}
