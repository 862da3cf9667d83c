/*
 * Maps one of three fixed training-mode names to a drawable id and an introduction string id. The
 * private constructor means instances come only from getInstance, and any other name gives null.
 */
package com.eldevik.library.entity;

import com.eldevik.library.offlinemap.R;

public class CyclingMode {
    public static final String FREE_TRAINING = "自由骑行";
    public static final String CADENCE_TRAINING = "踏频训练";
    public static final String SPEED_TRAINING = "速度训练";

    private int imageIdentifier;
    private String name;
    private int introduction;

    private CyclingMode() {
    }

    /**
     * name must not be null, since equals is called on it. Matching is exact and case-sensitive
     * against the three constants.
     */
    public static CyclingMode getInstance(String name) {
        CyclingMode mode = new CyclingMode();
        mode.name = name;

        if (name.equals(FREE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_free_training;
            mode.introduction = R.string.free_training_introduction;
        } else if (name.equals(CADENCE_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_cadence_training;
            mode.introduction = R.string.cadence_training_introduction;
        } else if (name.equals(SPEED_TRAINING)) {
            mode.imageIdentifier = R.drawable.mode_speed_training;
            mode.introduction = R.string.speed_training_introduction;
        } else {
            // An unrecognised name drops the partly filled object, so callers must null-check the
            // result.
            mode = null;
        }
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getIntroduction() {
        return introduction;
    }

    public int getImageIdentifier() {
        return imageIdentifier;
    }
}
