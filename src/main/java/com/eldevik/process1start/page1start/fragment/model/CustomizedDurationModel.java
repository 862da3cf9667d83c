/*
 * Holds the duration target for a duration run, read from CustomizeActionModel when built and
 * written back by savePreferences. Distance is estimated from the duration through PaceUtils, and
 * calories from that estimated distance, so both follow every setDuration. Step requests go to
 * TargetAdjustor with bounds 10 to 5940 (99 * 60) and step values 10 and 30.
 */
package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.run.R;
import com.eldevik.util.PaceUtils;

public class CustomizedDurationModel {
    private final TargetAdjustor targetAdjustor;
    private final CustomizeActionModel customizeActionModel;
    private int duration;
    private static final int MAX_DURATION = 99 * 60;
    private static final int MIN_DURATION = 10;

    public CustomizedDurationModel(TargetAdjustor.TargetAdjustmentInterface activity) {
        customizeActionModel = new CustomizeActionModel();
        targetAdjustor = new TargetAdjustor(activity);
        duration = customizeActionModel.getDurationRunDuration();
    }

    public void savePreferences(int currentMode) {
        // In mode 2 the estimated distance for the current duration is stored alongside it; in any
        // other mode -1 is stored in its place.
        if (currentMode == 2) {
            customizeActionModel.setDurationRunDistance(getEstimatedDistance());
        } else {
            customizeActionModel.setDurationRunDistance(-1);
        }

        customizeActionModel.setDurationRunDuration(duration);
        customizeActionModel.setTrainingMode("时间跑");
        customizeActionModel.save();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getEstimatedDistance() {
        return PaceUtils.estimateDistance(duration);
    }

    public int getEstimatedHeat() {
        // Calories chain through getEstimatedDistance, so they depend on the duration alone.
        return HeatUtils.calculateCalorie(getEstimatedDistance());
    }

    public void increaseDuration() {
        // Neither step method changes the duration field; only setDuration does.
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.duration),
                1, MAX_DURATION, MIN_DURATION, 10, 30);
    }

    public void decreaseDuration() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.duration),
                2, MAX_DURATION, MIN_DURATION, 10, 30);
    }
}
