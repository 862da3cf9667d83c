/*
 * Holds a step-frequency run's target frequency and distance, read from CustomizeActionModel when
 * built and written back in savePreferences. Estimated duration divides the distance by a speed
 * built from the frequency and the user's height, which is taken from UserInfo at call time.
 * Frequency steps go to TargetAdjustor with bounds 10 to 300, and distance steps reuse
 * CustomizedDistanceModel's bounds.
 */
package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.run.R;

public class CustomizedStepFrequencyModel {
    private final CustomizeActionModel customizeActionModel;
    private final TargetAdjustor targetAdjustor;
    private int stepFrequency;
    private int distance;
    private static final int MIN_STEP_FREQUENCY = 10;
    private static final int MAX_STEP_FREQUENCY = 300;

    public CustomizedStepFrequencyModel(TargetAdjustor.TargetAdjustmentInterface activity) {
        customizeActionModel = new CustomizeActionModel();
        targetAdjustor = new TargetAdjustor(activity);
        stepFrequency = customizeActionModel.getStepFrequencyRunStepFrequency();
        distance = customizeActionModel.getStepFrequencyRunDistance();
    }

    public void savePreferences(int currentMode) {
        // Only mode 2 keeps the distance; otherwise -1 is stored, and the step frequency is saved
        // in both cases.
        if (currentMode == 2) {
            customizeActionModel.setStepFrequencyRunDistance(distance);
        } else {
            customizeActionModel.setStepFrequencyRunDistance(-1);
        }

        customizeActionModel.setStepFrequencyRunStepFrequency(stepFrequency);
        customizeActionModel.setTrainingMode("步频跑");
        customizeActionModel.save();
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Height is read again on every call, so the estimate follows whatever UserInfo holds at that
     * moment.
     */
    public int getEstimatedDuration() {
        // Ratio of forward stride length to height.
        final double COEFFICIENT_TO_FORWARD_STRIDE_LENGTH = 0.45;
        // Height in centimeters.
        int height = UserInfo.getUserInfo().getHeight();
        // Step frequency times stride length in meters.
        double runSpeed = (double) stepFrequency * height * COEFFICIENT_TO_FORWARD_STRIDE_LENGTH * 0.01;

        // For example, frequency 180 and height 170 give 180 * 170 * 0.45 * 0.01 = 137.7, so 5000
        // / 137.7 ≈ 36.3, which truncates to 36. If height or frequency is 0 the speed is 0.0, and
        // the division yields Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0 when distance
        // is also 0.
        return (int) (((double) distance) / runSpeed);
    }

    public void increaseStepFrequency() {
        // Unlike the other adjusters in these models, the last two arguments here are equal, 10
        // and 10.
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(
                R.string.step_frequency), 1, MAX_STEP_FREQUENCY,
                MIN_STEP_FREQUENCY, 10, 10);
    }

    public void decreaseStepFrequency() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.step_frequency),
                2, MAX_STEP_FREQUENCY,
                MIN_STEP_FREQUENCY, 10, 10);
    }

    public void increaseDistance() {
        // Distance steps share CustomizedDistanceModel's bounds and step values and leave the
        // distance field untouched; only setDistance changes it.
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.distance),
                1, CustomizedDistanceModel.MAX_DISTANCE,
                CustomizedDistanceModel.MIN_DISTANCE, 100, 1000);
    }

    public void decreaseDistance() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.distance),
                2, CustomizedDistanceModel.MAX_DISTANCE,
                CustomizedDistanceModel.MIN_DISTANCE, 100, 1000);
    }
}
