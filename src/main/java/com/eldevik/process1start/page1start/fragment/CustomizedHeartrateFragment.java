/*
 * Lets the user set up a heart-rate run: one pair of steppers moves the intensity through
 * Heartrate.heartrateArray, another pair moves a target distance through DistanceModel. The screen
 * shows the zone's heart-rate range, an intensity image, the distance in km and an estimated time
 * in minutes. All choices live in the shared customizeActionModel, and touches set isPressed
 * before each step. adjustHeartrate and the DistanceModel callback handleDistanceMessage rewrite
 * the texts, and startRunning reads the distance back from its text, saves the model and then
 * hands over to the base class. refreshViews greys or restores the distance controls by mode and
 * reloads every display through setInitialValue.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.entity.Heartrate;
import com.eldevik.process1start.page1start.DistanceModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.R;

public class CustomizedHeartrateFragment extends BaseFragment implements View.OnTouchListener,
        DistanceModel.DistanceInterface{
    // View 对象
    private ImageButton heartrateMinusButton, heartratePlusButton;
    private ImageView distanceMinusButton,distancePlusButton;
    private ImageView intensityNameImageView;
    private TextView estimatedDistanceTextView, estimatedTimeTextView,
            estimatedDistanceNameTextView, estimatedTimeNameTextView, heartrateRangeAmountTextView;
    /**
     * Built with this fragment in both roles, so each distance step comes back through
     * handleDistanceMessage with the new distance in metres.
     */
    private final DistanceModel distanceModel = new DistanceModel(this, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.start_customized_heartrate_fragment, container,
                false);

        setWidgets(rootView);

        return rootView;
    }

    /**
     * The distance is parsed from the displayed km text, so whatever handleDistanceMessage last
     * showed is what gets stored; a shown 5.0 saves 5000 m. Modes other than outdoor store -1 in
     * place of a distance, and the model is saved before the base class takes over.
     */
    @Override
    public void startRunning(Context context, LatLng startLatLng){
        if(this.getCurrentMode() == StartActivity.MODE_OUTDOOR){
            // 预计距离，单位 m
            double distance = Double.parseDouble(estimatedDistanceTextView.getText().toString()) * 1000;
            customizeActionModel.setHeartrateRunDistance((int) distance);
        }else {
            customizeActionModel.setHeartrateRunDistance(-1);
        }

        customizeActionModel.setTrainingMode("心率跑");

        customizeActionModel.save();

        super.startRunning(context, startLatLng);
    }

    /**
     * Heart-rate runs may start in every mode, unlike the pace fragment, which allows outdoor mode
     * only.
     */
    @Override
    public boolean isStartRunningAllowed(int currentMode){
        return true;
    }

    /**
     * Acts once per press on ACTION_DOWN: each of the four buttons sets isPressed and then makes
     * one step. UP or CANCEL clears the flag that held-down repetition checks, as adjustPace's
     * thread in the pace fragment does. Returning true for every event keeps the view delivering
     * the rest of the gesture, including the UP that clears it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /*
         * 只处理down和up事件
         */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.heartrateMinusButton:
                    isPressed = true;

                    this.adjustHeartrate(MINUS);

                    break;

                case  R.id.heartratePlusButton:
                    isPressed = true;

                    this.adjustHeartrate(PLUS);

                    break;

                case  R.id.distanceMinusButton:
                    isPressed = true;

                    distanceModel.adjustDistance(MINUS);

                    break;

                case  R.id.distancePlusButton:
                    isPressed = true;

                    distanceModel.adjustDistance(PLUS);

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

    // 更新UI
    @Override
    protected void refreshViews(){
        // In treadmill mode the distance steppers are hidden (INVISIBLE keeps their layout space)
        // and the distance and time texts turn light grey. Any other mode restores them in
        // semi-transparent black. setInitialValue then rewrites every value for the same mode, so
        // a mode switch also swaps the texts between numbers and '--'.
        int mode = this.getCurrentMode();

        if (mode == StartActivity.MODE_TREADMILL) {
            distanceMinusButton.setVisibility(View.INVISIBLE);
            distancePlusButton.setVisibility(View.INVISIBLE);

            estimatedDistanceTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedTimeTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedDistanceNameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            estimatedTimeNameTextView.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));

        } else {
            distanceMinusButton.setVisibility(View.VISIBLE);
            distancePlusButton.setVisibility(View.VISIBLE);

            estimatedDistanceTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedDistanceNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));

        }

        this.setInitialValue(mode);
    }

    /**
     * Receives metres from DistanceModel, shows km through singleDigitFormat and recomputes the
     * time for the current zone; e.g. 3000 m in slot 1 (6 km/h ≈ 1.667 m/s) gives 1800 s, shown as
     * 30.
     */
    @Override
    public void handleDistanceMessage(final int distance){
        // m - > km
        double kmDistance = distance / 1000.0;

        estimatedDistanceTextView.setText(this.singleDigitFormat.format(kmDistance));
        estimatedTimeTextView.setText(""
                + (int) (estimateDuration(distance, customizeActionModel.getHeartrateRunMode()) / 60));
    }

    /**
     * Returns kilometres as displayed, not metres; parseDouble throws NumberFormatException on the
     * '--' that setInitialValue writes outside outdoor mode.
     */
    @Override
    public double getDistance(){
        return Double.parseDouble(estimatedDistanceTextView.getText().toString());
    }

    /**
     * All view fields stay null until this runs from onCreateView; it wires the four steppers to
     * onTouch and seeds the texts with mode 0, which refreshViews redoes for getCurrentMode().
     */
    private void setWidgets(View rootView){
        heartrateMinusButton = (ImageButton) rootView.findViewById(R.id.heartrateMinusButton);
        heartratePlusButton = (ImageButton) rootView.findViewById(R.id.heartratePlusButton);
        heartrateRangeAmountTextView = (TextView) rootView.findViewById(R.id.heartrateRangeAmountTextView);
        intensityNameImageView = (ImageView) rootView.findViewById(R.id.intensityNameImageView);

        distanceMinusButton = (ImageView) rootView.findViewById(R.id.distanceMinusButton);
        distancePlusButton = (ImageView) rootView.findViewById(R.id.distancePlusButton);
        estimatedDistanceTextView = (TextView) rootView
                .findViewById(R.id.estimatedDistanceTextView);
        estimatedTimeTextView = (TextView) rootView
                .findViewById(R.id.estimatedTimeTextView);
        estimatedDistanceNameTextView = (TextView) rootView
                .findViewById(R.id.estimatedDistanceNameTextView);
        estimatedTimeNameTextView = (TextView) rootView
                .findViewById(R.id.estimatedTimeNameTextView);

        heartrateMinusButton.setOnTouchListener(this);
        heartratePlusButton.setOnTouchListener(this);
        distanceMinusButton.setOnTouchListener(this);
        distancePlusButton.setOnTouchListener(this);

        // 设置初值
        this.setInitialValue(0);
    }

    // buttonType: MINUS 为 - 号, PLUS 为 + 号
    private void adjustHeartrate(int buttonType){

        // Steps one slot from the array index of the current mode. Both ends are clamped, so a
        // press at the first or last slot changes nothing but still refreshes the range, image and
        // time.
        String heartrateRunMode = customizeActionModel.getHeartrateRunMode();

        int index = Heartrate.getIndex(heartrateRunMode);

        if (buttonType == MINUS) {
            if (index > 0) {
                heartrateRunMode = Heartrate.heartrateArray[index - 1];

                customizeActionModel.setHeartrateRunMode(heartrateRunMode);
            }
            // This branch tests the index before the move: leaving slot 1 lands on slot 0, where
            // minus is hidden, and leaving the last slot brings plus back.
            if (index == 1) {
                heartrateMinusButton.setVisibility(View.INVISIBLE);
            } else if (index == Heartrate.heartrateArray.length - 1) {
                heartratePlusButton.setVisibility(View.VISIBLE);
            }
        } else if (buttonType == PLUS) {
            if (index < Heartrate.heartrateArray.length - 1) {
                index++;
                heartrateRunMode = Heartrate.heartrateArray[index];

                customizeActionModel.setHeartrateRunMode(heartrateRunMode);
            }
            // Here the index has already been incremented, so reaching slot 1 shows minus again
            // and reaching the last slot hides plus.
            if (index == 1) {
                heartrateMinusButton.setVisibility(View.VISIBLE);
            } else if (index == Heartrate.heartrateArray.length - 1) {
                heartratePlusButton.setVisibility(View.INVISIBLE);
            }
        }

        // The limits are read after setHeartrateRunMode, so they show what the model reports for
        // the new mode. A lower limit of 0 shows as '<upper', an upper of Integer.MAX_VALUE shows
        // as empty (e.g. 'lower~'), and both together show just '<'.
        String heartrateRunHeartrateLowerLimit = customizeActionModel.getHeartrateRunHeartrateLowerLimit() + "";
        String heartrateRunHeartrateUpperLimit = customizeActionModel.getHeartrateRunHeartrateUpperLimit() + "";

        if (customizeActionModel.getHeartrateRunHeartrateUpperLimit() == Integer.MAX_VALUE) {
            heartrateRunHeartrateUpperLimit = "";
        }

        if (heartrateRunHeartrateLowerLimit.equals("0")) {
            heartrateRangeAmountTextView.setText("<" + heartrateRunHeartrateUpperLimit);
        } else {
            heartrateRangeAmountTextView.setText(heartrateRunHeartrateLowerLimit + "~"
                    + heartrateRunHeartrateUpperLimit);
        }

        int resourceId = Heartrate.getResourceId(customizeActionModel.getHeartrateRunMode());
        intensityNameImageView.setImageResource(resourceId);

        // 训练强度选择后更新估计时间
        if(this.getCurrentMode() == StartActivity.MODE_OUTDOOR){
            // 预计距离，单位 m
            double distance = Double.parseDouble(
                    estimatedDistanceTextView.getText().toString()) * 1000;
            // Only outdoor mode holds a number in the distance text; km go back to metres, e.g.
            // 2.5 becomes 2500 m.
            estimatedTimeTextView.setText("" + ((int) (estimateDuration((int) (distance),
                    customizeActionModel.getHeartrateRunMode())) / 60));
        }
    }

    /**
     * @param distance 单位 m
     * @return double类型的估计时间, 单位 s
     */
    private double estimateDuration(int distance, String heartrateMode){
        // Each slot of Heartrate.heartrateArray gets a fixed speed of 4, 6, 8, 9 or 10 km/h for
        // slots 0 to 4. Dividing by 3.6 gives m/s, and metres over m/s gives seconds. A mode not
        // in the array, or a slot past 4, leaves 0.0. E.g. 5000 m in slot 2: 8/3.6 ≈ 2.22 m/s, and
        // 5000/2.22 = 2250 s, shown as 37 min.
        double estimatedDuration = 0.0;

        for(int i = 0; i < Heartrate.heartrateArray.length; i++){
            if(Heartrate.heartrateArray[i].equals(heartrateMode)){
                // 根据不同的心率模式计算预计的时间。
                switch(i){
                    case 0: estimatedDuration = distance / (4 / 3.6);
                        break;
                    case 1: estimatedDuration = distance / (6 / 3.6);
                        break;
                    case 2: estimatedDuration = distance / (8 / 3.6);
                        break;
                    case 3: estimatedDuration = distance / (9 / 3.6);
                        break;
                    case 4: estimatedDuration = distance / (10 / 3.6);
                        break;
                    default:
                }
                // 结束循环
                break;
            }
        }

        return estimatedDuration;
    }

    // 设置UI的初值
    private void setInitialValue(int currentMode){
        // Rebuilds the range, image, distance and time from customizeActionModel for the given
        // mode. The first range text is always replaced by one of the two branches below.
        int heartrateRunHeartrateLowerLimit = customizeActionModel.getHeartrateRunHeartrateLowerLimit();
        int heartrateRunHeartrateUpperLimit = customizeActionModel.getHeartrateRunHeartrateUpperLimit();

        heartrateRangeAmountTextView.setText(heartrateRunHeartrateLowerLimit
                + "~" + heartrateRunHeartrateUpperLimit);
        if(heartrateRunHeartrateLowerLimit == 0){
            heartrateRangeAmountTextView.setText("<" + heartrateRunHeartrateUpperLimit);
        }else{
            // An open upper limit (Integer.MAX_VALUE) is shown empty, as adjustHeartrate shows it.
            heartrateRangeAmountTextView.setText(heartrateRunHeartrateLowerLimit + "~"
                    + (heartrateRunHeartrateUpperLimit == Integer.MAX_VALUE ? "" : heartrateRunHeartrateUpperLimit));
        }

        int resourceId = Heartrate.getResourceId(customizeActionModel.getHeartrateRunMode());
        intensityNameImageView.setImageResource(resourceId);

        // Outdoor mode shows the stored metres as km and derives the time from the same distance
        // and zone; any other mode shows '--' in both texts.
        if(currentMode == StartActivity.MODE_OUTDOOR){
            // customizeActionModel中的距离单位是m, 显示以公里为单位
            int heartrateRunDistance = customizeActionModel.getHeartrateRunDistance();

            String singleDigitStringDistance = this.singleDigitFormat.format(heartrateRunDistance / 1000.0);

            estimatedDistanceTextView.setText("" + singleDigitStringDistance);
            estimatedTimeTextView.setText(""
                    + ((int) (estimateDuration(customizeActionModel.getHeartrateRunDistance(), 
                            customizeActionModel.getHeartrateRunMode())) / 60));
        }else{
            estimatedDistanceTextView.setText("--");
            estimatedTimeTextView.setText("--");
        }
    }
}
