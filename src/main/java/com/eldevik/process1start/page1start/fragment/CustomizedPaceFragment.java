/*
 * Lets the user set up a pace run: pace steppers change the pace, in seconds per km, within
 * MIN_PACE and MAX_PACE, and distance steppers go through DistanceModel. The screen shows the pace
 * as m'ss'', the distance in km and an estimated time in minutes. A press makes one pace step at
 * once and starts a thread that repeats the step every 200 ms. While isPressed holds and that
 * thread is still the newest repeatThread, it posts the pace to uiHandler, stepping by 1 for the
 * first 2 s and by 10 after. The pace and distance texts are the working state: adjustments, the
 * handler and startRunning all parse them back, and startRunning copies them into
 * customizeActionModel and saves it.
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
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.process1start.page1start.DistanceModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.R;

public class CustomizedPaceFragment extends BaseFragment implements View.OnTouchListener,
        DistanceModel.DistanceInterface{
    // 配速设置上下限
    private static final int MAX_PACE = 99 * 60;
    /**
     * Pace is in seconds per km: MAX_PACE is 5940 (99'00''), and this floor of 90 is 1'30''.
     */
    private static final int MIN_PACE = 90;

    // View 对象
    private ImageButton paceMinusButton, pacePlusButton;
    private ImageView distanceMinusButton, distancePlusButton;
    private TextView paceAmountTextView, estimatedDistanceTextView, estimatedTimeTextView,
            paceAmountNameTextView, estimatedDistanceNameTextView, estimatedTimeNameTextView;
    // Model 对象
    private final DistanceModel distanceModel = new DistanceModel(this, this);

    // 文本信息实时更新
    private final Handler uiHandler = new Handler(){
        // A Handler built with no arguments binds to the looper of the thread that constructs the
        // fragment, so this runs there and not on the repeat thread, which only sends the pace as
        // msg.what. E.g. what = 330 shows 5'30'', and with 5.0 km shown the time is 5000/1000 ×
        // 330 = 1650 s, displayed as 27.
        @Override
        public void handleMessage(Message msg) {
            // 每次调整的结果
            int adjustedPace = msg.what;

            // 调整距离之后, 估计时间也需要变化
            // 预估距离, 单位 m
            double adjustedDistance = Double.parseDouble(estimatedDistanceTextView.getText().toString()) * 1000;

            // 调整之后配速的显示
            int adjustedPaceMinute = adjustedPace / 60;
            int adjustedPaceSecond = adjustedPace % 60;

            paceAmountTextView.setText(
                    String.format("%d'%02d''", adjustedPaceMinute, adjustedPaceSecond));

            estimatedTimeTextView.setText(""
                    + ((int) (estimateDuration(adjustedPace, adjustedDistance)) / 60));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.start_customized_pace_fragment, container, false);
        this.setWidgets(rootView);

        return rootView;
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng){
        // Distance and pace are both read back from their texts, so the saved values are exactly
        // what was last shown; e.g. a shown 10.0 saves 10000 m. Modes other than outdoor store -1
        // as the distance.
        if(this.getCurrentMode() == StartActivity.MODE_OUTDOOR){
            // 预估距离, 单位 m
            double adjustedDistance = Double.parseDouble(estimatedDistanceTextView.getText().toString()) * 1000;
            customizeActionModel.setPaceRunDistance((int) adjustedDistance);
        }else{
            customizeActionModel.setPaceRunDistance(-1);
        }

        customizeActionModel.setPaceRunPace(
                TimeUtils.paceToInt(paceAmountTextView.getText().toString()));
        customizeActionModel.setTrainingMode("配速跑");

        customizeActionModel.save();

        super.startRunning(context, startLatLng);
    }

    @Override
    public boolean isStartRunningAllowed(int currentMode){
        // Only outdoor mode lets a pace run start; the heart-rate fragment allows every mode.
        if(currentMode == StartActivity.MODE_OUTDOOR){
            return true;
        }else{
            return false;
        }
    }

    /**
     * ACTION_DOWN sets isPressed before the step, which matters because adjustPace's thread checks
     * it after its first 200 ms sleep. UP or CANCEL clears it and so ends that loop, and returning
     * true keeps the UP arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
             /*
             * 只处理down和up事件
             */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.distanceMinusButton:
                    isPressed = true;

                    distanceModel.adjustDistance(MINUS);

                    break;

                case R.id.distancePlusButton:
                    isPressed = true;

                    distanceModel.adjustDistance(PLUS);

                    break;


                case R.id.paceMinusButton:
                    isPressed = true;

                    this.adjustPace(paceMinusButton);

                    break;

                case R.id.pacePlusButton:
                    isPressed = true;

                    this.adjustPace(pacePlusButton);

                    break;

                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressed = false;
        }

        return true;
    }

    /**
     * Called by DistanceModel with metres; the time uses the pace currently shown, e.g. 8000 m at
     * 6'00'' (360 s) is 8 × 360 = 2880 s, shown as 48.
     */
    @Override
    public void handleDistanceMessage(final int distance){
        // 预估距离, 单位 m
        double adjustedDistance = distance;
        // m - > km
        double kmDistance = distance / 1000.0;

        // 当前配速
        int pace = TimeUtils.
                paceToInt(paceAmountTextView.getText()
                        .toString());

        estimatedDistanceTextView.setText(this.singleDigitFormat.format(kmDistance));
        estimatedTimeTextView.setText("" + (int) (estimateDuration(pace, adjustedDistance) / 60));
    }

    /**
     * Returns km as displayed; parseDouble throws NumberFormatException on the '--' written
     * outside outdoor mode.
     */
    @Override
    public double getDistance(){
        return Double.parseDouble(estimatedDistanceTextView.getText().toString());
    }

    @Override
    protected void refreshViews(){
        // Treadmill mode hides all four steppers and greys every pace, distance and time text and
        // label. Other modes bring them back in semi-transparent black, and setInitialValue then
        // rewrites the values for the mode.
        int mode = this.getCurrentMode();

        if (mode == StartActivity.MODE_TREADMILL) {
            paceMinusButton.setVisibility(View.INVISIBLE);
            pacePlusButton.setVisibility(View.INVISIBLE);
            distanceMinusButton.setVisibility(View.INVISIBLE);
            distancePlusButton.setVisibility(View.INVISIBLE);

            paceAmountTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedDistanceTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedTimeTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            paceAmountNameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedDistanceNameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedTimeNameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
        } else {
            paceMinusButton.setVisibility(View.VISIBLE);
            pacePlusButton.setVisibility(View.VISIBLE);
            distanceMinusButton.setVisibility(View.VISIBLE);
            distancePlusButton.setVisibility(View.VISIBLE);

            paceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedDistanceTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            paceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedDistanceNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }

        this.setInitialValue(mode);
    }

    // 调整配速, 按住不放时持续调整
    private void adjustPace(final ImageButton button){
        // startTime is the press moment the repeat thread compares against to switch from 1 s to
        // 10 s steps after 2000 ms. Both current values are parsed from the texts, so they must
        // hold the outdoor numbers.
        final long startTime = System.currentTimeMillis();

        // 获取当前的配速
        int adjustedPace = TimeUtils.
                paceToInt(paceAmountTextView.getText()
                        .toString());
        // 预估距离, 单位 m
        final double adjustedDistance = Double.parseDouble(
                estimatedDistanceTextView.getText().toString()) * 1000;

        // One immediate step: plus acts only below MAX_PACE and minus only above MIN_PACE, so a
        // press at a limit changes nothing.
        if (button == pacePlusButton) {
            // 只要没有达到MAX_PACE就可以继续加
            if (adjustedPace < MAX_PACE) {
                adjustedPace++;
            }
        } else {
            // 只要没有达到MIN_PACE就可以继续减
            if (adjustedPace > MIN_PACE) {
                adjustedPace--;
            }
        }
        // 每次调整更新UI界面
        int adjustedPaceMinute = adjustedPace / 60;
        int adjustedPaceSecond = adjustedPace % 60;

        paceAmountTextView.setText(
                String.format("%d'%02d''", adjustedPaceMinute, adjustedPaceSecond));
        // E.g. 301 s with 5.0 km shown: 5000/1000 × 301 = 1505 s; the cast truncates first, then
        // the division by 60 gives 25 min.
        estimatedTimeTextView.setText("" + ((int) (estimateDuration(adjustedPace, adjustedDistance)) / 60));

        // 长按自动调整

        final Thread thread = new Thread() {
            // Field initializers and the block below run in textual order during construction on
            // the calling thread. pace therefore reads the text just updated above, already one
            // step on, and the block then claims repeatThread. A later press replaces that claim,
            // so this loop stops at its next check even while isPressed is still true.
            int pace = TimeUtils.paceToInt(paceAmountTextView.getText().toString());

            {
                repeatThread = this;
            }

            @Override
            public void run() {
                sleep();

                // Each pass sends the pace before stepping it, so every message shows the previous
                // pass's value and the step made just before release is never displayed. After the
                // 2000 ms mark, a step of 10 that would cross MAX_PACE or MIN_PACE is skipped, so
                // the value can stop up to 9 s short of the limit; e.g. 5935 stays 5935.
                while (isPressed && repeatThread == this) {
                    uiHandler.sendEmptyMessage(pace);

                    if (button == pacePlusButton) {
                        if (System.currentTimeMillis() - startTime < 2000
                                && pace < MAX_PACE) {
                            pace++;
                        } else if (pace <= MAX_PACE - 10) {
                            pace = pace + 10;
                        }
                    } else {
                        if (System.currentTimeMillis() - startTime < 2000
                                && pace > MIN_PACE) {
                            pace--;
                        } else if (pace >= MIN_PACE + 10) {
                            pace = pace - 10;
                        }
                    }

                    sleep();
                }
            }

            // The private no-argument sleep() and the inherited static Thread.sleep(long) are
            // overloads, so sleep(200) inside it calls Thread.sleep and waits 200 ms between
            // messages.
            private void sleep() {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt ends only the current wait. The loop keeps running until
                    // isPressed is false or a newer press has taken over.
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * All view fields stay null until this runs from onCreateView; it wires the four steppers to
     * onTouch and seeds the texts with mode 0, which refreshViews redoes for getCurrentMode().
     */
    private void setWidgets(View rootView){
        paceMinusButton = (ImageButton) rootView.findViewById(R.id.paceMinusButton);
        pacePlusButton = (ImageButton) rootView.findViewById(R.id.pacePlusButton);
        paceAmountTextView = (TextView) rootView.findViewById(R.id.paceAmountTextView);
        distanceMinusButton = (ImageView) rootView.findViewById(R.id.distanceMinusButton);
        distancePlusButton = (ImageView) rootView.findViewById(R.id.distancePlusButton);
        estimatedDistanceTextView = (TextView) rootView.findViewById(R.id.estimatedDistanceTextView);
        estimatedTimeTextView = (TextView) rootView.findViewById(R.id.estimatedTimeTextView);
        paceAmountNameTextView = (TextView) rootView.findViewById(R.id.paceAmountNameTextView);
        estimatedDistanceNameTextView = (TextView) rootView.findViewById(R.id.estimatedDistanceNameTextView);
        estimatedTimeNameTextView = (TextView) rootView.findViewById(R.id.estimatedTimeNameTextView);

        paceMinusButton.setOnTouchListener(this);
        pacePlusButton.setOnTouchListener(this);
        distanceMinusButton.setOnTouchListener(this);
        distancePlusButton.setOnTouchListener(this);

        // 设置初值
        this.setInitialValue(0);
    }

    /**
     * @param pace 每公里用时, 单位 s
     * @param distance 运动距离, 单位 m
     * @return double类型，返回估计的总的时间
     */
    private double estimateDuration(double pace, double distance){
        // 时间， 单位 s
        return distance / 1000 * pace;
    }

    // 设置UI的初值
    private void setInitialValue(int currentMode){
        // Outdoor mode loads pace and distance from customizeActionModel, e.g. 5000 m and 330 s
        // show 5'30'', the km text for 5.0, and 1650 s as 27 min. Here the cast binds before /60,
        // which truncates just as the other forms do. Other modes show '--' in all three texts.
        if(currentMode == StartActivity.MODE_OUTDOOR){
            // customizeActionModel中的距离单位是m, 显示以公里为单位
            int paceRunDistance = customizeActionModel.getPaceRunDistance();

            String singleDigitStringDistance = this.singleDigitFormat.format(paceRunDistance / 1000.0);

            int defaultPaceMinute = customizeActionModel.getPaceRunPace() / 60;
            int defaultPaceSecond = customizeActionModel.getPaceRunPace() % 60;
            paceAmountTextView.setText(String.format(
                    "%d'%02d''", defaultPaceMinute, defaultPaceSecond));

            estimatedDistanceTextView.setText("" + singleDigitStringDistance);

            estimatedTimeTextView.setText(""
                    + (int) estimateDuration(customizeActionModel.getPaceRunPace(), paceRunDistance) / 60);
        }else{
            paceAmountTextView.setText("--");
            estimatedDistanceTextView.setText("--");
            estimatedTimeTextView.setText("--");
        }
    }
}
