/*
 * Holds the distance target for a distance run. It is loaded from CustomizeActionModel at
 * construction and written back with the training-mode label in savePreferences. Estimated time
 * and calories are derived from the current distance on each call. The step methods hand bounds
 * 100 to 99000 and step values 100 and 1000 to a TargetAdjustor built around the interface passed
 * in.
 */
package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.run.R;
import com.eldevik.util.PaceUtils;

public class CustomizedDistanceModel {
    private final CustomizeActionModel customizeActionModel;
    private final TargetAdjustor targetAdjustor;
    private int distance;
    public final static int MIN_DISTANCE = 100;
    public final static int MAX_DISTANCE = 99000;

    public CustomizedDistanceModel(
            TargetAdjustor.TargetAdjustmentInterface activity) {
        customizeActionModel = new CustomizeActionModel();
        targetAdjustor = new TargetAdjustor(activity);
        distance = customizeActionModel.getDistanceRunDistance();
    }

    public void savePreferences() {
        // Both values are set before save runs, so the single save call covers the distance and
        // the mode label together.
        customizeActionModel.setDistanceRunDistance(distance);
        customizeActionModel.setTrainingMode("距离跑");
        customizeActionModel.save();
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public int getEstimatedTime() {
        return PaceUtils.estimateRunningTime(distance);
    }

    public int getEstimatedHeat() {
        return HeatUtils.calculateCalorie(distance);
    }

    /**
     * Does not change the distance field itself; only setDistance does.
     */
    public void increaseDistance() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.distance),
                1, MAX_DISTANCE,
                MIN_DISTANCE, 100, 1000);
    }

    /**
     * Same bounds and step values as increaseDistance; only the second argument differs, 2 instead
     * of 1.
     */
    public void decreaseDistance() {
        targetAdjustor.adjustTarget(AppHolder.getInstance().getString(R.string.distance),
                2, MAX_DISTANCE,
                MIN_DISTANCE, 100, 1000);
    }
}
