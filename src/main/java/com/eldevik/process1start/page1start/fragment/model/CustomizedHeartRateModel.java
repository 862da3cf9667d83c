/*
 * Holds a heart-rate run's target, made of a run-mode string from HeartRate.heartRateArray and a
 * distance, both read from CustomizeActionModel at construction. Stepping the heart rate moves to
 * the neighbouring array entry and updates both the action model and the local field. Distance
 * steps go through TargetAdjustor with the distance run's bounds. Estimated time is computed from
 * the distance and the mode's position in the array. savePreferences sets the distance and label
 * and then calls save.
 */
package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.run.R;

public class CustomizedHeartRateModel {
    private final CustomizeActionModel customizeActionModel;
    private final TargetAdjustor targetAdjustor;
    private String heartRateRunMode;
    private int distance;

    public CustomizedHeartRateModel(TargetAdjustor.TargetAdjustmentInterface activity) {
        customizeActionModel = new CustomizeActionModel();
        targetAdjustor = new TargetAdjustor(activity);
        heartRateRunMode = customizeActionModel.getHeartRateRunMode();
        distance = customizeActionModel.getHeartRateRunDistance();
    }

    public void savePreferences(int currentMode) {
        // Only mode 2 keeps the chosen distance; otherwise -1 is stored instead. The run mode is
        // not set here because increaseHeartRate and decreaseHeartRate already put it on the
        // action model.
        if (currentMode == 2) {
            customizeActionModel.setHeartRateRunDistance(distance);
        } else {
            customizeActionModel.setHeartRateRunDistance(-1);
        }

        customizeActionModel.setTrainingMode("心率跑");
        customizeActionModel.save();
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Distance steps reuse the distance run's bounds of 100 to 99000; these methods do not change
     * the distance field, and only setDistance does.
     */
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

    public String getHeartRateRunMode() {
        return heartRateRunMode;
    }

    public int getHeartRateLowerLimit() {
        return customizeActionModel.getHeartRateRunHeartRateLowerLimit();
    }

    public int getHeartRateUpperLimit() {
        return customizeActionModel.getHeartRateRunHeartrateUpperLimit();
    }

    public void increaseHeartRate() {
        // The index is looked up from the current mode string on each call, so the field and the
        // array position stay consistent.
        int index = getCurrentHeartRateIndex();
        String nextRunMode = HeartRate.heartRateArray[index + 1];
        // Both the action model and the cached field are updated, so later getters and
        // savePreferences see the same mode.
        customizeActionModel.setHeartRateRunMode(nextRunMode);
        heartRateRunMode = nextRunMode;
    }

    public void decreaseHeartRate() {
        int index = getCurrentHeartRateIndex();
        String nextRunMode = HeartRate.heartRateArray[index - 1];
        customizeActionModel.setHeartRateRunMode(nextRunMode);
        heartRateRunMode = nextRunMode;
    }

    public int getHeartRateMaxIndex() {
        return HeartRate.heartRateArray.length - 1;
    }

    public int getEstimatedTime() {
        // The cast truncates any fraction. For example, 1000 at position 3 gives 400.0, which
        // becomes 400, and 1001 gives 400.4, which becomes 400.
        return (int)(estimateDuration(distance, heartRateRunMode));
    }

    public int getCurrentHeartRateIndex() {
        return HeartRate.getIndex(heartRateRunMode);
    }

    /**
     * Finds the mode's position in the array and divides the distance by a fixed divisor for
     * positions 0 to 4. For example, 1000 at position 3 gives 1000 / 2.5 = 400. A mode not in the
     * array, or one at a position above 4, breaks out of the switch and ends up returning 0.
     */
    private double estimateDuration(int distance, String heartRateRunMode) {
        for (int i = 0; i < HeartRate.heartRateArray.length; i++) {
            if (HeartRate.heartRateArray[i].equals(heartRateRunMode)) {
                switch (i) {
                    case 0:
                        return distance / 1.1111111111111112;
                    case 1:
                        return distance / 1.6666666666666667;
                    case 2:
                        return distance / 2.2222222222222223;
                    case 3:
                        return distance / 2.5;
                    case 4:
                        return distance / 2.7777777777777777;
                    default:
                        break;
                }
            }
        }

        return 0;
    }
}
