/*
 * Tracks the timing and sampled sensor history of one running session and turns them into
 * averages, a GPS-derived pace and Chinese voice-prompt text. The caller drives it by passing a
 * running second counter to updateTimeInfo. That call sets currentSecondCount, which the action
 * and kilometre methods measure against, and every tenth second it appends samples and recomputes
 * pace. finishCurrentAction and finishCurrentKilometer move those baselines forward and reset
 * per-action or per-kilometre state. pause drops the last GPS fix, so pace is never computed
 * across a break.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.util.LineGraphUtils;
import com.eldevik.run.R;
import com.eldevik.run.RunLog;

import java.util.ArrayList;
import java.util.List;

class TimeModel {
    /**
     * Session start as Unix seconds, truncated to int and set once by the constructor.
     */
    private int startTime;
    /**
     * Wall-clock milliseconds of the last low-pace prompt. Because it starts at 0, the first
     * low-pace prompt is not held back by MONITORING_SPEAK_INTERVAL.
     */
    private long lastLowPaceSpeakTime = 0;
    public int finishTime;
    private static final long MONITORING_SPEAK_INTERVAL = 60 * 1000;        //语音监控时间间隔(ms)
    /**
     * Counts consecutive getMonitoringInstruction calls, not clock seconds; a prompt needs more
     * than this many in a row.
     */
    private static final int LOW_PACE_SPEAK_DELAY = 30;
    private static final int NORMAL_PACE_SPEAK_DELAY = 30;
    /**
     * Serves both as the modulus that picks calculation seconds and as the elapsed time in the
     * pace formula, so changing it keeps the two consistent.
     */
    private static final int PACE_CALCULATION_TIME_INTERVAL = 10;
    /**
     * Besides the sampling modulus, it sets how many samples make up five minutes in the
     * last-five-minute averages.
     */
    private static final int SAVE_DATA_TIME_INTERVAL = 10;
    /**
     * Null before the first calculation, after pause(), or after a null location was passed; while
     * null, the next calculation only stores a new reference point.
     */
    private LatLng lastPaceCalculationLocation;
    private double currentPace;
    /**
     * Baseline second for the current action, moved forward by finishCurrentAction.
     */
    private int currentActionStartSecondCount = 0;
    private int currentSecondCount = 0;

    /**
     * Whole-session histories, each holding one sample per SAVE_DATA_TIME_INTERVAL seconds, in
     * call order.
     */
    private final List<Double> heartrateList = new ArrayList<Double>();
    private final List<Double> altitudeList = new ArrayList<Double>();
    private final List<Double> stepFrequencyList = new ArrayList<Double>();
    private final List<Double> paceList = new ArrayList<Double>();

    /**
     * Same sampling as the session lists but cleared by finishCurrentKilometer, so averages cover
     * only the current kilometre.
     */
    private final List<Double> currentKilometerStepFrequencyList = new ArrayList<>();
    private final List<Double> currentKilometerHeartrateList = new ArrayList<>();
    private int currentKilometerStartSecondCount = 0;

    /**
     * Streak counters for getMonitoringInstruction; entering one state zeroes the other.
     */
    private int lowPaceSecondCount = 0;
    private int normalPaceSecondCount = 0;
    private boolean hasSpokenNormalPace = false;

    public TimeModel() {

        startTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void updateTimeInfo(LatLng location, double heartRate, double pace,
                               double altitude, double stepFrequency, int secondCount) {

        // Stored on every call, not just sampling seconds, so the action-duration checks stay
        // second-accurate.
        currentSecondCount = secondCount;

        //添加数据
        if (secondCount % SAVE_DATA_TIME_INTERVAL == 0) {
            heartrateList.add(heartRate);
            paceList.add(pace);
            altitudeList.add(altitude);
            stepFrequencyList.add(stepFrequency);
            currentKilometerStepFrequencyList.add(stepFrequency);
            currentKilometerHeartrateList.add(heartRate);
        }

        //计算pace
        if (secondCount % PACE_CALCULATION_TIME_INTERVAL == 0) {
            if (lastPaceCalculationLocation != null && location != null) {
                // Straight-line metres between the two fixes, so any curve in between is not
                // counted.
                double distance = AMapUtils.calculateLineDistance(lastPaceCalculationLocation, location);
                if (distance > 0) {
                    // The result is minutes per kilometre: 50 m in 10 s gives (10/60)/(0.05) ≈
                    // 3.33.
                    currentPace = (PACE_CALCULATION_TIME_INTERVAL / 60.0) / (distance / 1000);
                } else {
                    currentPace = 25;   //未移动时配速设为25
                }
            }
            // Assigned even when location is null, which suspends the next calculation until a
            // real fix arrives.
            lastPaceCalculationLocation = location;
        }
    }

    public boolean isCurrentActionFinished(ActionTarget actionTarget) {

        int duration = actionTarget.getDuration();
        RunLog.i("TimeModel", "currentSecondCount: " + currentSecondCount);
        RunLog.i("TimeModel", "currentActionStartSecondCount: " + currentActionStartSecondCount);
        RunLog.i("TimeModel", "duration: " + duration);

        // A non-positive duration never finishes. The comparison is strict, so with duration 60
        // and a start at second 100, this first returns true at second 161.
        return duration > 0 && (currentSecondCount - currentActionStartSecondCount) > duration;
    }

    public int getCurrentActionSecondCount() {
        return currentSecondCount - currentActionStartSecondCount;
    }

    public double getCurrentKilometerStepFrequency() {
        double stepFrequency = 0;
        // The mean is truncated to a whole number before returning it as a double: samples 170 and
        // 171 give 170.0. An empty list gives 0.
        if (currentKilometerStepFrequencyList != null && currentKilometerStepFrequencyList.size() != 0) {
            double sum = 0;
            for (double i : currentKilometerStepFrequencyList) {
                sum += i;
            }
            stepFrequency = (int) (sum / currentKilometerStepFrequencyList.size());
        }
        return stepFrequency;
    }

    public int getCurrentKilometerHeartrate() {
        int heartrate = 0;
        if (currentKilometerHeartrateList != null && currentKilometerHeartrateList.size() != 0) {
            double sum = 0;
            for (double i : currentKilometerHeartrateList) {
                sum += i;
            }
            // Truncated integer mean; 0 when no sample has been taken since the last kilometre
            // boundary.
            heartrate = (int) (sum / currentKilometerHeartrateList.size());
        }

        return heartrate;
    }

    public void finishCurrentKilometer() {
        // The kilometre baseline moves to the latest second given to updateTimeInfo.
        currentKilometerStartSecondCount = currentSecondCount;
        currentKilometerStepFrequencyList.clear();
        currentKilometerHeartrateList.clear();
    }

    public void finishCurrentAction() {
        currentActionStartSecondCount = currentSecondCount;
        // Clearing the flag lets the next getActionInstruction call build a prompt for the new
        // action.
        currentActionStarted = false;
    }

    private boolean currentActionStarted;
    private boolean currentPackageStarted;

    public String getActionInstruction(ActionTarget actionTarget, int planId) {
        String instruction = "";

        // Text is produced only on the first call after an action starts; later calls return an
        // empty string until finishCurrentAction.
        if (!currentActionStarted) {
            currentActionStarted = true;

            // The started flag is already set, so for free-training and customized plans no prompt
            // is produced for this action at all.
            if (planId == Plan.FREE_TRAINING) {
                return instruction;
            }

            if (planId == Plan.CUSTOMIZED_PLAN) {
                return instruction;
            }

            //首先
            int distance = actionTarget.getDistance();
            int duration = actionTarget.getDuration();

            // Only the first action that builds a prompt gets "首先，"; the flag is set here and is
            // not cleared anywhere in this class.
            if (!currentPackageStarted) {
                instruction += "首先，";
                currentPackageStarted = true;
            } else {
                instruction += "接下来，";
            }

            // Only types 1 to 7 add a word. Any other type leaves just the prefix and the
            // quantity.
            switch (actionTarget.getActionType()) {
                case 7:
                    instruction += "快跑";
                    break;
                case 6:
                    instruction += "慢跑";
                    break;
                case 5:
                    instruction += "加速跑";
                    break;
                case 4:
                    instruction += "休息";
                    break;
                case 3:
                    instruction += "快走";
                    break;
                case 2:
                    instruction += "跑步";
                    break;
                case 1:
                    instruction += "走路";
                    break;
            }

            // Distance takes priority over duration. Duration is shown in whole minutes by integer
            // division, so 90 seconds becomes "1分钟".
            if (distance != ActionTarget.UNDEFINED) {
                instruction += String.format("%s米", NumberUtils.intToString(distance));
            } else if (duration != ActionTarget.UNDEFINED) {
                instruction += String.format("%s分钟", NumberUtils.intToString(duration / 60));
            }
        }

        return instruction;
    }

    /**
     * 监控配速，过慢或正常时生成语音提示
     */
    public String getMonitoringInstruction(ActionTarget actionTarget) {
        System.out.println("getMonitoringInstruction 0");

        String instruction = "";
        // This local shadows the field. Monitoring uses the latest pace sample stored in paceList,
        // not the GPS-derived value.
        double currentPace = 0;
        if (paceList.size() > 0) {
            currentPace = paceList.get(paceList.size() - 1);
        }

        int paceLowerLimit = actionTarget.getPaceLowerLimit();

        // A stored pace near zero counts as too slow, the same as a value above the limit.
        if (paceLowerLimit != ActionTarget.UNDEFINED && (currentPace < 0.0001 || currentPace > paceLowerLimit)) {
            System.out.println("getMonitoringInstruction 1 lowPaceSecondCount: " + lowPaceSecondCount);
            lowPaceSecondCount++;
            normalPaceSecondCount = 0;
            // Both gates must pass: more than 30 consecutive slow calls, and over 60 s since the
            // previous slow prompt.
            if (lowPaceSecondCount > LOW_PACE_SPEAK_DELAY && System.currentTimeMillis() - lastLowPaceSpeakTime > MONITORING_SPEAK_INTERVAL) {
                System.out.println("getMonitoringInstruction 2");
                instruction += String.format(MyApp.get().getString(R.string.pace_too_low), NumberUtils.intToString((int) currentPace));
                // Re-arms the good-pace prompt, so it can play again once the pace recovers.
                hasSpokenNormalPace = false;
                lastLowPaceSpeakTime = System.currentTimeMillis();
            }
        } else if (paceLowerLimit != ActionTarget.UNDEFINED && currentPace < paceLowerLimit) {
            lowPaceSecondCount = 0;
            normalPaceSecondCount++;
            // The good-pace prompt is spoken once per recovery, after more than 30 consecutive
            // good calls.
            if (normalPaceSecondCount > NORMAL_PACE_SPEAK_DELAY && !hasSpokenNormalPace) {
                instruction += String.format(MyApp.get().getString(R.string.pace_good), NumberUtils.intToString((int) currentPace));
                hasSpokenNormalPace = true;
            }
        }
        return instruction;
    }

    public void pause() {
        // The next calculation after resuming only stores a fresh reference point, so the paused
        // interval does not count as distance.
        lastPaceCalculationLocation = null;
    }

    public void resume() {

    }

    public double getCurrentPace() {
        return currentPace;
    }

    public List<Double> getHeartRateList() {
        // Returns the live list, so callers see later samples and any change they make alters the
        // session history.
        return heartrateList;
    }

    public int getStartTime() {
        return startTime;
    }

    public List<Double> getAltitudeList() {
        return altitudeList;
    }

    public List<Double> getStepFrequencyList() {
        return stepFrequencyList;
    }

    public List<Double> getPaceList() {
        return paceList;
    }

    public int getCurrentKilometerStartSecondCount() {
        return currentKilometerStartSecondCount;
    }

    public double getLast5MinutesAverageStepFrequency() {
        double stepFrequency = 0;
        if (stepFrequencyList != null && stepFrequencyList.size() != 0) {

            // 60 / 10 * 5 = 30 samples. With 45 samples the average covers indices 15 to 44; with
            // fewer than 30 it covers all of them.
            int dataCountFor5Minutes = 60 / SAVE_DATA_TIME_INTERVAL * 5;
            int startIndex;
            int endIndex;
            if (dataCountFor5Minutes > stepFrequencyList.size()) {
                startIndex = 0;
            } else {
                startIndex = stepFrequencyList.size() - dataCountFor5Minutes;
            }
            endIndex = stepFrequencyList.size();

            double sum = 0;
            for (int i = startIndex; i < endIndex; i++) {
                sum += stepFrequencyList.get(i);
            }
            stepFrequency = sum / (endIndex - startIndex);
        }
        return stepFrequency;
    }

    public double getLast5MinutesAverageHeartRate() {
        double heartRate = 0;
        if (heartrateList != null && heartrateList.size() != 0) {

            int dataCountFor5Minutes = 60 / SAVE_DATA_TIME_INTERVAL * 5;
            int startIndex;
            int endIndex;
            if (dataCountFor5Minutes > heartrateList.size()) {
                startIndex = 0;
            } else {
                startIndex = heartrateList.size() - dataCountFor5Minutes;
            }
            endIndex = heartrateList.size();

            double sum = 0;
            for (int i = startIndex; i < endIndex; i++) {
                sum += heartrateList.get(i);
            }
            heartRate = sum / (endIndex - startIndex);
        }
        return heartRate;
    }

    public int getSmoothenedAverageStepFrequency() {
        int stepFrequency = 0;
        // Smoothing runs on a copy rather than on the recorded history.
        List<Double> tempStepFrequencyList = new ArrayList<>(stepFrequencyList);
        LineGraphUtils.smoothen(tempStepFrequencyList);
        if (tempStepFrequencyList != null && tempStepFrequencyList.size() != 0) {
            double sum = 0;
            for (double i : tempStepFrequencyList) {
                sum += i;
            }
            stepFrequency = (int) (sum / tempStepFrequencyList.size());
        }

        return stepFrequency;
    }

    public int getSmoothenedAverageHeartRate() {
        int heartRate = 0;
        // Heart rate follows the same path: a copied list is smoothed, then its mean is truncated
        // to int.
        List<Double> tempHeartRateList = new ArrayList<>(heartrateList);
        LineGraphUtils.smoothen(tempHeartRateList);
        if (tempHeartRateList != null && tempHeartRateList.size() != 0) {
            double sum = 0;
            for (double i : tempHeartRateList) {
                sum += i;
            }
            heartRate = (int) (sum / tempHeartRateList.size());
        }

        return heartRate;
    }
}
