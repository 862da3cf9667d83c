/*
 * Holds the user's customized run settings, one target and one distance per training mode plus the
 * chosen mode, loaded from the private SharedPreferences file "CustomizedActionPref" when the
 * object is constructed. Getters and setters only touch fields, so callers must call save() to
 * write changes back; nothing is persisted before that. The heart-rate lower and upper limits are
 * never stored: they are derived from the user's age and the heart-rate mode, in the constructor
 * and again in setHeartRateRunMode.
 */
package com.eldevik.process1start.page1start.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;

public class CustomizeActionModel {
    /**
     * Mode names used as values of trainingMode; their text is identical to the RUN_ constants in
     * TargetMode, so a mode string taken from either class compares equal in the other.
     */
    public static final String DISTANCE_RUN = "距离跑";
    public static final String HEARTRATE_RUN = "心率跑";
    public static final String PACE_RUN = "配速跑";
    public static final String STEP_FREQUENCY_RUN = "步频跑";
    public static final String DURATION_RUN = "时间跑";

    /**
     * Android returns one SharedPreferences object per file name within a process, but each model
     * copies values into its own fields, so a second model built before the first calls save()
     * sees the old values.
     */
    private final SharedPreferences customizeActionPreferences;

    /**
     * Preference keys; the constructor and save() must use the same key for each field, or a
     * written value is not found on load and its default comes back.
     */
    private static final String TRAINING_MODE = "trainingMode";
    private static final String DISTANCE_RUN_DISTANCE = "distanceRunDistance";
    private static final String HEARTRATE_RUN_MODE = "heartRateRunMode";
    private static final String HEARTRATE_RUN_DISTANCE = "heartRateRunDistance";
    private static final String PACE_RUN_PACE = "paceRunPace";
    private static final String PACE_RUN_DISTANCE = "paceRunDistance";
    private static final String STEP_FREQUENCY_RUN_STEP_FREQUENCY = "stepFrequencyRunStepFrequency";
    private static final String STEP_FREQUENCY_RUN_DISTANCE = "stepFrequencyRunDistance";
    private static final String DURATION_RUN_DURATION = "durationRunDuration";
    private static final String DURATION_RUN_DISTANCE = "durationRunDistance";

    /**
     * Defaults apply per key whenever that key is absent, so on first launch every distance is
     * 5000 and the training mode is DISTANCE_RUN.
     */
    private final String defaultTrainingMode = DISTANCE_RUN;

    private final int defaultDistanceRunDistance = 5000;


    /**
     * The default heart-rate mode is the element at index 2 of HeartRate.heartRateArray, so that
     * array needs at least three entries when this class is constructed.
     */
    private final String defaultHeartRateRunMode = HeartRate.heartRateArray[2];
    private final int defaultHeartRateRunDistance = 5000;


    private final int defaultPaceRunPace = 420;

    private final int defaultPaceRunDistance = 5000;

    private final int defaultStepFrequencyRunStepFrequency = 140;

    private final int defaultStepFrequencyRunDistance = 5000;


    private final int defaultDurationRunDuration = 1800;

    private final int defaultDurationRunDistance = 5000;

    private String trainingMode;

    private int distanceRunDistance;

    private String heartRateRunMode;
    /**
     * Both limits are derived from age and heartRateRunMode, not loaded or saved. Their setters
     * change only this instance, until setHeartRateRunMode or a new instance recomputes them.
     */
    private int heartRateRunHeartrateLowerLimit;
    private int heartRateRunHeartrateUpperLimit;
    private int heartRateRunDistance;

    /**
     * Captured once at construction; setHeartRateRunMode reuses this same object's age.
     */
    private final UserInfo userInfo;

    private int paceRunPace;
    private int paceRunDistance;

    private int stepFrequencyRunStepFrequency;
    private int stepFrequencyRunDistance;

    private int durationRunDuration;
    private int durationRunDistance;


    /**
     * Loads all stored values first, then replaces only the mode in memory; the stored mode stays
     * unchanged until save() runs.
     */
    public CustomizeActionModel(String trainingMode) {
        this();
        this.trainingMode = trainingMode;
    }

    public CustomizeActionModel() {
        userInfo = UserInfo.getUserInfo();
        customizeActionPreferences = AppHolder.getInstance().getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);
        // Every field is read from the file, falling back to its default when the key is missing.
        trainingMode = customizeActionPreferences.getString(TRAINING_MODE, defaultTrainingMode);
        distanceRunDistance = customizeActionPreferences.getInt(DISTANCE_RUN_DISTANCE, defaultDistanceRunDistance);
        heartRateRunMode = customizeActionPreferences.getString(HEARTRATE_RUN_MODE, defaultHeartRateRunMode);
        // The limits must be computed after heartRateRunMode is read, since both calls take that
        // mode along with the user's age.
        heartRateRunHeartrateLowerLimit = HeartRate.calculateHeartRateLowerLimit(userInfo.getAge(), heartRateRunMode);
        heartRateRunHeartrateUpperLimit = HeartRate.calculateHeartRateUpperLimit(userInfo.getAge(), heartRateRunMode);
        heartRateRunDistance = customizeActionPreferences.getInt(HEARTRATE_RUN_DISTANCE, defaultHeartRateRunDistance);
        paceRunPace = customizeActionPreferences.getInt(PACE_RUN_PACE, defaultPaceRunPace);
        paceRunDistance = customizeActionPreferences.getInt(PACE_RUN_DISTANCE, defaultPaceRunDistance);
        stepFrequencyRunStepFrequency = customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY, defaultStepFrequencyRunStepFrequency);
        stepFrequencyRunDistance = customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_DISTANCE, defaultStepFrequencyRunDistance);
        durationRunDuration = customizeActionPreferences.getInt(DURATION_RUN_DURATION, defaultDurationRunDuration);
        durationRunDistance = customizeActionPreferences.getInt(DURATION_RUN_DISTANCE, defaultDurationRunDistance);
    }

    public String getTrainingMode() {
        return trainingMode;
    }

    public void setTrainingMode(String trainingMode) {
        this.trainingMode = trainingMode;
    }

    public int getDistanceRunDistance() {
        return distanceRunDistance;
    }

    public void setDistanceRunDistance(int distanceRunDistance) {
        this.distanceRunDistance = distanceRunDistance;
    }

    public int getHeartRateRunHeartRateLowerLimit() {
        return heartRateRunHeartrateLowerLimit;
    }

    public void setHeartRateRunHeartRateLowerLimit(int heartRateRunHeartRateLowerLimit) {
        this.heartRateRunHeartrateLowerLimit = heartRateRunHeartRateLowerLimit;
    }

    public int getHeartRateRunHeartrateUpperLimit() {
        return heartRateRunHeartrateUpperLimit;
    }

    public void setHeartRateRunHeartRateUpperLimit(int heartRateRunHeartRateUpperLimit) {
        this.heartRateRunHeartrateUpperLimit = heartRateRunHeartRateUpperLimit;
    }

    public int getHeartRateRunDistance() {
        return heartRateRunDistance;
    }

    public void setHeartRateRunDistance(int heartRateRunDistance) {
        this.heartRateRunDistance = heartRateRunDistance;
    }

    public int getPaceRunPace() {
        return paceRunPace;
    }

    public void setPaceRunPace(int paceRunPace) {
        this.paceRunPace = paceRunPace;
    }

    public int getPaceRunDistance() {
        return paceRunDistance;
    }

    public void setPaceRunDistance(int paceRunDistance) {
        this.paceRunDistance = paceRunDistance;
    }

    public int getStepFrequencyRunStepFrequency() {
        return stepFrequencyRunStepFrequency;
    }

    public void setStepFrequencyRunStepFrequency(int stepFrequencyRunStepFrequency) {
        this.stepFrequencyRunStepFrequency = stepFrequencyRunStepFrequency;
    }

    public int getStepFrequencyRunDistance() {
        return stepFrequencyRunDistance;
    }

    public void setStepFrequencyRunDistance(int stepFrequencyRunDistance) {
        this.stepFrequencyRunDistance = stepFrequencyRunDistance;
    }

    public int getDurationRunDuration() {
        return durationRunDuration;
    }

    public void setDurationRunDuration(int durationRunDuration) {
        this.durationRunDuration = durationRunDuration;
    }

    public String getHeartRateRunMode() {
        return heartRateRunMode;
    }

    public int getDurationRunDistance() {
        return durationRunDistance;
    }

    public void setDurationRunDistance(int durationRunDistance) {
        this.durationRunDistance = durationRunDistance;
    }

    /**
     * Changing the mode always recomputes both limits from the user's age, discarding any values
     * set through the limit setters.
     */
    public void setHeartRateRunMode(String heartRateRunMode) {
        this.heartRateRunMode = heartRateRunMode;
        this.heartRateRunHeartrateLowerLimit = HeartRate.calculateHeartRateLowerLimit(userInfo.getAge(), heartRateRunMode);
        this.heartRateRunHeartrateUpperLimit = HeartRate.calculateHeartRateUpperLimit(userInfo.getAge(), heartRateRunMode);
    }

    /**
     * Writes every stored field, including unchanged ones, through one editor. The heart-rate
     * limits are left out because they are recomputed on load.
     */
    @SuppressLint("CommitPrefEdits")
    public void save() {
        SharedPreferences.Editor editor = customizeActionPreferences.edit();
        editor.putString(TRAINING_MODE, trainingMode);
        editor.putInt(DISTANCE_RUN_DISTANCE, distanceRunDistance);
        editor.putString(HEARTRATE_RUN_MODE, heartRateRunMode);
        editor.putInt(HEARTRATE_RUN_DISTANCE, heartRateRunDistance);
        editor.putInt(PACE_RUN_PACE, paceRunPace);
        editor.putInt(PACE_RUN_DISTANCE, paceRunDistance);
        editor.putInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY, stepFrequencyRunStepFrequency);
        editor.putInt(STEP_FREQUENCY_RUN_DISTANCE, stepFrequencyRunDistance);
        editor.putInt(DURATION_RUN_DURATION, durationRunDuration);
        editor.putInt(DURATION_RUN_DISTANCE, durationRunDistance);

        // commit() writes synchronously on the calling thread before returning, so a model created
        // right after save() reads the new values.
        editor.commit();
    }
}
