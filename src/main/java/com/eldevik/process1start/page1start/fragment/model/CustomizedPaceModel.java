/*
 * Holds a pace run's target pace and distance, read from CustomizeActionModel when built and
 * written back in savePreferences. Estimated duration is the distance in kilometres times the
 * pace. Pace steps go to TargetAdjustor with bounds 90 to 5940 (99 * 60) and step values 1 and 10.
 * Distance steps reuse the bounds of CustomizedDistanceModel.
 */
package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.run.R;

public class CustomizedPaceModel {
    private final CustomizeActionModel customizeActionModel;
    private final TargetAdjustor targetAdjustor;
    private int pace;
    private int distance;
    private static final int MIN_PACE = 90; // Total time in seconds to finish a 1000m run.
    private static final int MAX_PACE = 99 * 60;

    public CustomizedPaceModel(TargetAdjustor.TargetAdjustmentInterface activity) {
        customizeActionModel = new CustomizeActionModel();
        targetAdjustor = new TargetAdjustor(activity);
        distance = customizeActionModel.getPaceRunDistance();
        pace = customizeActionModel.getPaceRunPace();
    }

    public void savePreferences(int currentMode) {
        // Mode 2 stores the chosen distance and any other mode stores -1 in its place, while the
        // pace is stored either way.
        if (currentMode == 2) {
            customizeActionModel.setPaceRunDistance(distance);
        } else {
            customizeActionModel.setPaceRunDistance(-1);
        }

        customizeActionModel.setPaceRunPace(pace);
        customizeActionModel.setTrainingMode("配速跑");
        customizeActionModel.save();
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getPace() {
        return pace;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getEstimatedDuration() {
        // Dividing by 1000.0 keeps the fraction. For example, 5000 at pace 300 gives 5.0 * 300 =
        // 1500, and 2500 at pace 333 gives 832.5, which truncates to 832.
        double kilometers = distance / 1000.0;
        return (int) (kilometers * pace);
    }

    public void increasePace() {
        // None of the step methods change pace or distance here; only the setters do.
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.pace),
                1, MAX_PACE, MIN_PACE, 1, 10);
    }

    public void decreasePace() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.pace),
                2, MAX_PACE, MIN_PACE, 1, 10);
    }

    public void increaseDistance() {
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
