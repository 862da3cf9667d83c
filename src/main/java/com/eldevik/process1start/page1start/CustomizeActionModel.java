/*
 * Holds the user's customized run settings, kept in the private preferences file
 * "CustomizedActionPref": the selected training mode, a distance for each run type, and a target
 * value (mode, pace, step frequency or duration) for every type except the distance run. The
 * constructor loads every value from that file and uses the matching default field when a key is
 * absent. It also derives the heart-rate limits from the user's age and the stored heart-rate
 * mode. Callers change values through the setters and must call save() to write them back, since
 * nothing reaches the file before that.
 */
package com.eldevik.process1start.page1start;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.entity.Heartrate;
import com.eldevik.library.sync.MyApp;

/**
 * 功能说明： 个性化定制的model类
 */
public class CustomizeActionModel {

    /**
     * Each public run-type name is paired with private preference keys for that type's settings;
     * the name itself is only ever stored as the trainingMode value.
     */
    public static final String DISTANCE_RUN = "距离跑";
    private static final String DISTANCE_RUN_DISTANCE = "distanceRunDistance";//距离跑的目标距离

    public static final String HEARTRATE_RUN = "心率跑";
    private static final String HEARTRATE_RUN_MODE = "heartrateRunMode";//心率跑的锻炼类型
    private static final String HEARTRATE_RUN_DISTANCE = "heartrateRunDistance";//心率跑的距离

    public static final String PACE_RUN = "配速跑";
    private static final String PACE_RUN_PACE = "paceRunPace";//配速跑的配速
    private static final String PACE_RUN_DISTANCE = "paceRunDistance";//配速跑的距离

    public static final String STEP_FREQUENCY_RUN = "步频跑";
    private static final String STEP_FREQUENCY_RUN_STEP_FREQUENCY = "stepFrequencyRunStepFrequency";//步频跑的步频
    private static final String STEP_FREQUENCY_RUN_DISTANCE = "stepFrequencyRunDistance";//步频跑的距离

    public static final String DURATION_RUN = "时间跑";
    private static final String DURATION_RUN_DURATION = "durationRunDuration";//时间跑的时长
    private static final String DURATION_RUN_DISTANCE = "durationRunDistance";//时间跑的距离

    /**
     * Preference key for the selected run type, whose default is DISTANCE_RUN.
     */
    private static final String TRAINING_MODE = "trainingMode";

    /**
     * Defaults apply only when a key is missing from the file; every distance default is 5000.
     */
    private final String defaultTrainingMode = DISTANCE_RUN;
    private final int defaultDistanceRunDistance = 5000;

    /**
     * The default heart-rate mode is the third entry of Heartrate.heartrateArray, so reordering
     * that array changes which mode is used when nothing is stored.
     */
    private final String defaultHeartrateRunMode = Heartrate.heartrateArray[2];
    private final int defaultHeartrateRunDistance = 5000;

    /**
     * 7 * 60 gives 420.
     */
    private final int defaultPaceRunPace = 7 * 60;
    private final int defaultPaceRunDistance = 5000;

    private final int defaultStepFrequencyRunStepFrequency = 140;
    private final int defaultStepFrequencyRunDistance = 5000;

    private final int defaultDurationRunDuration = 1800;
    private final int defaultDurationRunDistance = 5000;

    /**
     * The age behind the heart-rate limits is read through this object both at load and on every
     * setHeartrateRunMode call.
     */
    private final UserInfo userInfo;
    private final SharedPreferences customizeActionPreferences;

    //All fields

    private String trainingMode;

    private int distanceRunDistance;

    private String heartrateRunMode;
    /**
     * Both limits are derived rather than loaded: save() does not write them, so a value set
     * through their setters lasts only until the next mode change or the next load.
     */
    private int heartrateRunHeartrateLowerLimit;
    private int heartrateRunHeartrateUpperLimit;
    private int heartrateRunDistance;

    private int paceRunPace;
    private int paceRunDistance;

    private int stepFrequencyRunStepFrequency;
    private int stepFrequencyRunDistance;

    private int durationRunDuration;
    private int durationRunDistance;

    public CustomizeActionModel() {
        userInfo = UserInfo.getUserInfo();
        customizeActionPreferences = MyApp.get().getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);

        //Set values from SharedPreferences
        trainingMode = customizeActionPreferences.getString(TRAINING_MODE, defaultTrainingMode);

        distanceRunDistance = customizeActionPreferences.getInt(DISTANCE_RUN_DISTANCE, defaultDistanceRunDistance);

        heartrateRunMode = customizeActionPreferences.getString(HEARTRATE_RUN_MODE, defaultHeartrateRunMode);
        // The mode must be read before these two calls because both limits are computed from it.
        heartrateRunHeartrateLowerLimit = Heartrate.calculateHeartrateLowerLimit(userInfo.getAge(), heartrateRunMode);
        heartrateRunHeartrateUpperLimit = Heartrate.calculateHeartrateUpperLimit(userInfo.getAge(), heartrateRunMode);
        heartrateRunDistance = customizeActionPreferences.getInt(HEARTRATE_RUN_DISTANCE, defaultHeartrateRunDistance);

        paceRunPace = customizeActionPreferences.getInt(PACE_RUN_PACE, defaultPaceRunPace);
        paceRunDistance = customizeActionPreferences.getInt(PACE_RUN_DISTANCE, defaultPaceRunDistance);

        stepFrequencyRunStepFrequency = customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY, defaultStepFrequencyRunStepFrequency);
        stepFrequencyRunDistance = customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_DISTANCE, defaultStepFrequencyRunDistance);

        durationRunDuration = customizeActionPreferences.getInt(DURATION_RUN_DURATION, defaultDurationRunDuration);
        durationRunDistance = customizeActionPreferences.getInt(DURATION_RUN_DISTANCE, defaultDurationRunDistance);
    }

    /**
     * Loads everything from the file first, then replaces only the training mode in memory; the
     * file keeps the old mode until save() runs.
     */
    public CustomizeActionModel(String trainingMode) {
        this();
        this.trainingMode = trainingMode;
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

    public int getHeartrateRunHeartrateLowerLimit() {
        return heartrateRunHeartrateLowerLimit;
    }

    public void setHeartrateRunHeartrateLowerLimit(int heartrateRunHeartrateLowerLimit) {
        this.heartrateRunHeartrateLowerLimit = heartrateRunHeartrateLowerLimit;
    }

    public int getHeartrateRunHeartrateUpperLimit() {
        return heartrateRunHeartrateUpperLimit;
    }

    public void setHeartrateRunHeartrateUpperLimit(int heartrateRunHeartrateUpperLimit) {
        this.heartrateRunHeartrateUpperLimit = heartrateRunHeartrateUpperLimit;
    }

    public int getHeartrateRunDistance() {
        return heartrateRunDistance;
    }

    public void setHeartrateRunDistance(int heartrateRunDistance) {
        this.heartrateRunDistance = heartrateRunDistance;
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

    public String getHeartrateRunMode() {
        return heartrateRunMode;
    }

    public int getDurationRunDistance() {
        return durationRunDistance;
    }

    public void setDurationRunDistance(int durationRunDistance) {
        this.durationRunDistance = durationRunDistance;
    }

    /**
     * Recomputes both limits at once, discarding any limits set by hand, so after this call the
     * limits match the new mode and the current age.
     */
    public void setHeartrateRunMode(String heartrateRunMode) {
        this.heartrateRunMode = heartrateRunMode;
        heartrateRunHeartrateLowerLimit = Heartrate.calculateHeartrateLowerLimit(userInfo.getAge(), heartrateRunMode);
        heartrateRunHeartrateUpperLimit = Heartrate.calculateHeartrateUpperLimit(userInfo.getAge(), heartrateRunMode);
    }

    /**
     * Writes every stored setting in one editor batch; the heart-rate limits are left out because
     * the constructor rebuilds them from the mode.
     */
    public void save() {
        SharedPreferences.Editor editor = customizeActionPreferences.edit();

        editor.putString(TRAINING_MODE, trainingMode);

        editor.putInt(DISTANCE_RUN_DISTANCE, distanceRunDistance);

        editor.putString(HEARTRATE_RUN_MODE, heartrateRunMode);
        editor.putInt(HEARTRATE_RUN_DISTANCE, heartrateRunDistance);

        editor.putInt(PACE_RUN_PACE, paceRunPace);
        editor.putInt(PACE_RUN_DISTANCE, paceRunDistance);

        editor.putInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY, stepFrequencyRunStepFrequency);
        editor.putInt(STEP_FREQUENCY_RUN_DISTANCE, stepFrequencyRunDistance);

        editor.putInt(DURATION_RUN_DURATION, durationRunDuration);
        editor.putInt(DURATION_RUN_DISTANCE, durationRunDistance);

        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded, a result that is not checked here.
        editor.commit();
    }
}
