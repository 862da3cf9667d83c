/*
 * Runs one workout session, using a runnable posted to its own HandlerThread plus location and
 * Bluetooth readings that the screen passes in. Location samples go into LocationModel and sensor
 * samples into BlueToothModel. In timeUpdate, TimeModel copies the latest of both into its
 * per-second lists and the screen callback is refreshed. The CountSecondsInterface methods
 * implemented here speak voice prompts, report action and kilometer completion, and advance all
 * three models together. Every 60 counted seconds, and once more on finish, the collected data is
 * written to a file named after the start time and the matching RecordPackage row is replaced.
 * finishTraining runs its work only once: it stops the counter thread, speaks a summary, persists
 * the run and, for plan runs, updates plan progress before handing the file name back.
 */
package com.eldevik.process1start.page2running;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.activeandroid.query.Delete;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.entity.Heartrate;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.speaker.EldevikSpeaker;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.CustomizeActionModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.RunLog;
import com.eldevik.util.PaceUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunningActivityModel implements CountSecondsRunnable.CountSecondsInterface {

    private static final String TAG = "RunningActivityModel";
    /**
     * Outdoor fixed-time prompt period: with 180 s, prompts come at minutes 3, 6, 9 and so on.
     */
    private static final int HEARTRATE_STEP_FREQUENCY_INTERVAL = 180; // unit: s
    /**
     * Treadmill fixed-time prompt period: with 300 s, prompts come at minutes 5, 10, 15 and so on.
     */
    private static final int TREADMILL_FIXED_TIME_INTERVAL = 300; // unit: s
    /**
     * timeUpdate persists the file and record on every multiple of this count, so saved data can
     * trail live data by up to 59 seconds.
     */
    private static final int WRITE_TO_FILE_INTERVAL = 60; // unit: s
    /**
     * Entered treadmill distance, divided by 1000 for the spoken kilometres; 0 means none was
     * entered, and the distance is then estimated from elapsed seconds. It is only set through
     * finishTraining(int).
     */
    private int inputTreadmillDistance;
    private final int planId;
    private final LatLng startLatLng;
    private final int mode;
    private final TimeModel timeModel;
    private final LocationModel locationModel;
    private final PlanModel planModel;
    private final BlueToothModel blueToothModel;
    private final RunningActivityModelInterface mCallback;
    /**
     * Read for the user's age when naming the heart-rate zone in fixed-time prompts; the
     * constructor reads the weight from its own local copy.
     */
    private final UserInfo userInfo = UserInfo.getUserInfo();
    private final Handler countSecondsHandler;
    private final CountSecondsRunnable countSecondsRunnable;
    /**
     * Not final because finishTraining force-releases it and speaks the summary on a new instance.
     */
    private EldevikSpeaker speaker;
    private boolean isPaused;
    /**
     * Guards finishTraining so a second call does nothing.
     */
    private boolean hasFinished;

    /**
     * Builds the three models before posting the runnable, and assigns mCallback before posting
     * too, so anything the runnable calls finds them ready; it then speaks the opening prompt.
     */
    public RunningActivityModel(RunningActivityModelInterface callback, Context context, int planId, LatLng startLatLng, int mode) {

        this.mode = mode;
        this.planId = planId;
        this.startLatLng = startLatLng;
        UserInfo userInfo = UserInfo.getUserInfo();
        this.timeModel = new TimeModel();
        this.locationModel = new LocationModel(userInfo.getWeight());
        this.planModel = new PlanModel(planId, mode);
        this.blueToothModel = new BlueToothModel();

        speaker = new EldevikSpeaker(context);
        this.mCallback = callback;

        // init and start count seconds thread
        HandlerThread thread = new HandlerThread("CountSecondsThread");
        // The handler is bound to this thread's looper, so countSecondsRunnable's run executes on
        // that thread, not on the caller's thread.
        thread.start();
        this.countSecondsHandler = new Handler(thread.getLooper());
        this.countSecondsRunnable = new CountSecondsRunnable(this);
        countSecondsHandler.post(countSecondsRunnable);

        // speak initial instruction
        String voiceInstruction = this.planModel.getStartInstruction();
        ActionTarget currentActionTarget = this.planModel.getCurrentActionTarget();
        voiceInstruction += this.timeModel.getActionInstruction(currentActionTarget, planId);
        if (!voiceInstruction.equals(""))
            speaker.speak(voiceInstruction, 2);

        this.isPaused = false;
    }

    /* update and display running data */
    @Override
    public void timeUpdate() {
        // All readings are taken before updateTimeInfo stores them, so the values shown and the
        // values recorded for this second come from the same sample.
        double currentHeartrate = blueToothModel.getHeartRate();
        double currentPace = timeModel.getCurrentPace();
        double altitude = locationModel.getCurrentAltitude();
        double currentStepFrequency = blueToothModel.getStepFrequency();
        int secondCount = countSecondsRunnable.getSecondCount();
        double currentTotalDistance = locationModel.getTotalDistance();
        double currentTotalPace = timeModel.getCurrentPace();
        int currentTotalCalorie = locationModel.getTotalCalorie();
        LatLng latLng = locationModel.getCurrentLocation();
        timeModel.updateTimeInfo(latLng, currentHeartrate, currentPace, altitude, currentStepFrequency, secondCount);
        // display the updated data
        mCallback.refreshDisplayedData(currentHeartrate, currentStepFrequency,
                secondCount, currentTotalDistance, currentTotalPace, currentTotalCalorie);

        // calculate and display progress
        mCallback.updateProgress(calculateProgress());

        // Example: at counts 60, 120 and 180 the snapshot is written; at count 0 the test also
        // passes.
        if (countSecondsRunnable.getSecondCount() % WRITE_TO_FILE_INTERVAL == 0) {
            // Static flag checked by other screens so the history list reloads and picks up the
            // snapshot.
            BaseActivity.isHistoryRefreshingNeeded = true;
            try {
                // The file name is the start time as a decimal string, the same name
                // finishTraining uses, so the periodic snapshots and the final save overwrite one
                // file.
                this.writeToFile(MyApp.get(), timeModel.getStartTime() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveRecord();
        }
    }

    @Override
    public void speakVocalInstruction() {
        ActionTarget currentActionTarget = planModel.getCurrentActionTarget();
        int secondCount = countSecondsRunnable.getSecondCount();

        if (currentActionTarget == null) { /* no current action target */
            sendKilometerInstruction(secondCount);
            sendFixedTimeInstruction(secondCount);
        } else {
            if (blueToothModel.getConnectionState()) { /* blue tooth is connected */
                sendMonitoringInstruction(currentActionTarget);
                sendKilometerInstruction(secondCount);
                sendFixedTimeInstruction(secondCount);
                sendActionInstruction(currentActionTarget);
            }
            sendBluetoothConnectionInstruction(secondCount);
        }
    }

    @Override
    public void sendFinishInstruction() {
        String finishInstruction = "本次训练已完成";
        if (!finishInstruction.equals(""))
            speaker.speak(finishInstruction, 0);
    }

    @Override
    public boolean isCurrentActionFinished() {
        ActionTarget actionTarget = planModel.getCurrentActionTarget();
        if (actionTarget == null) {
            return false;
        } else if (timeModel.isCurrentActionFinished(actionTarget)) {
            return true;
        } else return locationModel.isCurrentActionFinished(actionTarget);
    }

    @Override
    public void finishCurrentAction() {
        planModel.finishCurrentAction();
        timeModel.finishCurrentAction();
        locationModel.finishCurrentAction();
    }

    @Override
    public boolean hasCurrentKilometerFinished() {
        return locationModel.isCurrentKilometerFinished();
    }

    @Override
    public void finishCurrentKilometer() {
        // The duration and average heart rate are read before timeModel.finishCurrentKilometer
        // runs. Example: count 1530 with the kilometer started at 1200 gives 330 s, which
        // LocationModel receives with the heart rate.
        int currentKilometerDuration = countSecondsRunnable.getSecondCount() - timeModel.getCurrentKilometerStartSecondCount();
        int currentKilometerAverageHeartrate = timeModel.getCurrentKilometerHeartrate();
        timeModel.finishCurrentKilometer();
        locationModel.finishCurrentKilometer(currentKilometerDuration, currentKilometerAverageHeartrate);
    }

    @Override
    public boolean isTrainingFinished() {
        return planModel.isTrainingFinished();
    }

    @Override
    public void tryReconnect() {
        RunLog.i(TAG, "tryReconnect");
        mCallback.tryReconnect();
    }

    @Override
    public void showFinishTrainingDialog() {
        mCallback.showFinishTrainingDialog();
    }

    /* pause and resume run */
    public void pause() {
        // Stops the counter first, then pauses the models and sets the flag that isPaused()
        // reports to the screen; resume mirrors this order.
        this.countSecondsRunnable.pauseThread();
        this.timeModel.pause();
        this.isPaused = true;
        locationModel.pause();
        this.speaker.speak("跑步已暂停", 2);
    }

    public void resume() {
        this.countSecondsRunnable.resumeThread();
        this.timeModel.resume();
        this.isPaused = false;
        locationModel.resume();
        this.speaker.speak("跑步继续", 2);
    }

    public boolean isPaused() {
        return isPaused;
    }

    /*--------blue tooth delegation--------*/
    public void updateBlueToothData(boolean connected) {
        blueToothModel.setConnectionState(connected);
    }

    public void updateBlueToothData(float stepFrequency, float heartrate) {
        blueToothModel.updateBlueToothData(stepFrequency, heartrate);
    }

    /*--------finish training delegation--------*/
    public void finishTraining() {
        if (!hasFinished) {
            if (countSecondsRunnable != null) {
                countSecondsRunnable.stopThread();
                countSecondsHandler.removeCallbacks(countSecondsRunnable);
                // Quitting the looper ends the HandlerThread's loop so the thread can exit.
                countSecondsHandler.getLooper().quit();
            }
            this.hasFinished = true;

            Context context = MyApp.get();
            // getStartTime is in epoch seconds (saveRecord multiplies it by 1000 for a Date).
            // Example: start 1,000,000 plus 1800 counted seconds gives finishTime 1,001,800.
            this.timeModel.finishTime = countSecondsRunnable.getSecondCount() + timeModel.getStartTime();
            String filePath = String.valueOf(this.timeModel.getStartTime());

            speaker.forceRelease();
            speaker = new EldevikSpeaker(context);
            String finishInstruction = getFinishInstruction();
            if (!finishInstruction.equals(""))
                speaker.speak(finishInstruction, 0);

            try {
                this.writeToFile(context, filePath);
            } catch (IOException e) {
                RunLog.i(TAG, "IOException: " + e);
                e.printStackTrace();
            }
            saveRecord();
            // Only plan runs update the stored current plan id, the progress cursor and the plan
            // list refresh flag.
            if (Plan.isPlan(planId)) {
                saveSharedPreferences();
                saveCursor();
                PlanFragment.isRefreshingNeeded = true;
            }
            mCallback.finishTraining(filePath);

            speaker.release();
        }
    }

    public void finishTraining(int inputTreadmillDistance) {
        // This must be set before finishTraining() runs, because writeToFile, saveRecord and
        // getFinishInstruction all read it. If training has already finished, the value is stored
        // but nothing reads it again.
        this.inputTreadmillDistance = inputTreadmillDistance;
        this.finishTraining();
    }

    /*--------location model delegation--------*/
    public void locationUpdate(LatLng latLng, double altitude, boolean paused) {
        locationModel.insertLocation(latLng, altitude, paused);
    }

    public LatLng getCurrentLocation() {
        return locationModel.getCurrentLocation();
    }

    /*--------plan model delegation--------*/
    public String getPlanName() {
        String planName;
        if (planId == Plan.CUSTOMIZED_PLAN) {
            CustomizeActionModel customizeActionModel = new CustomizeActionModel();
            planName = customizeActionModel.getTrainingMode();
        } else {
            planName = Plan.getPlanName(planId);
        }

        return planName;
    }

    public int getSecondCount() {
        return countSecondsRunnable.getSecondCount();
    }

    /**
     * Gathers all lists and totals into a FinishActivityModel and saves it under filePath. For
     * treadmill runs the location totals are replaced: an entered 5000 gives distance 5000 and
     * HeatUtils.calculateCalorie(5000), and with no entry both come from
     * PaceUtils.estimateDistance of the elapsed seconds.
     */
    private void writeToFile(Context context, String filePath) throws IOException {
        List<LatLng> latLngList = locationModel.getLocationList();
        List<Double> heartrateList = timeModel.getHeartRateList();
        List<Double> altitudeList = timeModel.getAltitudeList();
        List<Double> stepFrequencyList = timeModel.getStepFrequencyList();
        List<Double> paceList = timeModel.getPaceList();
        List<KilometerListItem> kilometerList = locationModel.getKilometerList();
        double totalDistance = locationModel.getTotalDistance();
        int totalCalorie = locationModel.getTotalCalorie();
        int totalTime = countSecondsRunnable.getSecondCount();
        if (mode == StartActivity.MODE_TREADMILL) {
            if (this.inputTreadmillDistance > 0) {
                totalDistance = this.inputTreadmillDistance;
                totalCalorie = HeatUtils.calculateCalorie(this.inputTreadmillDistance);
            } else {
                totalDistance = PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount());
                totalCalorie = HeatUtils.calculateCalorie(totalDistance);
            }
        }
        FinishActivityModel model = new FinishActivityModel(latLngList, heartrateList, altitudeList, stepFrequencyList,
                paceList, kilometerList, totalDistance, totalCalorie, totalTime, getPlanName(), getPlanPackageOrder(),
                timeModel.getStartTime(), startLatLng, mode);
        // Deleting first means the file ends up holding only the newest snapshot.
        FileUtils.deleteFile(context, filePath);
        model.saveToFile(filePath, context);
    }

    private void sendMonitoringInstruction(ActionTarget currentActionTarget) {
        // Time-based and Bluetooth-based monitoring texts are joined into one utterance; this is
        // only reached while Bluetooth is connected.
        String monitorInstruction = "";
        monitorInstruction += timeModel.getMonitoringInstruction(currentActionTarget);
        monitorInstruction += blueToothModel.getMonitoringInstruction(currentActionTarget);
        if (!monitorInstruction.equals(""))
            speaker.speak(monitorInstruction, 5);
    }

    private void sendKilometerInstruction(int secondCount) {
        // LocationModel decides from these values whether a kilometer prompt is due; an empty
        // string means silence.
        int currentKilometerDuration = secondCount - timeModel.getCurrentKilometerStartSecondCount();
        double currentKilometerStepFrequency = timeModel.getCurrentKilometerStepFrequency();
        String kilometerInstruction = locationModel.getKilometerInstruction(currentKilometerDuration, currentKilometerStepFrequency, secondCount);
        if (!kilometerInstruction.equals(""))
            speaker.speak(kilometerInstruction, 4);
    }

    private void sendFixedTimeInstruction(int secondCount) {
        // fixed time instruction
        if (mode == StartActivity.MODE_OUTDOOR) {
            String fixedTimeInstruction = "";
            if (secondCount % HEARTRATE_STEP_FREQUENCY_INTERVAL == 0 && secondCount > 0) {
                fixedTimeInstruction += String.format("你已经跑步%s分钟", NumberUtils.intToString(secondCount / 60));
                fixedTimeInstruction += String.format("，平均步频为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageStepFrequency()));
                fixedTimeInstruction += String.format("，平均心率为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageHeartRate()));
                // The heart-rate zone comes from the user's age and the truncated recent average
                // heart rate.
                fixedTimeInstruction += String.format("，处于%s运动区间", Heartrate.calculateMode(userInfo.getAge(), (int) timeModel.getLast5MinutesAverageHeartRate()));
            }
            if (!fixedTimeInstruction.equals(""))
                speaker.speak(fixedTimeInstruction, 3);
        } else if (mode == StartActivity.MODE_TREADMILL) {
            String fixedTimeInstruction = "";
            if (secondCount % TREADMILL_FIXED_TIME_INTERVAL == 0 && secondCount > 0) {
                fixedTimeInstruction += String.format("你已经跑步%s分钟", NumberUtils.intToString(secondCount / 60));
                fixedTimeInstruction += String.format("，最近五分钟平均步频为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageStepFrequency()));
                fixedTimeInstruction += String.format("，平均心率为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageHeartRate()));
                fixedTimeInstruction += String.format("，处于%s运动区间", Heartrate.calculateMode(userInfo.getAge(), (int) timeModel.getLast5MinutesAverageHeartRate()));
            }
            if (!fixedTimeInstruction.equals(""))
                speaker.speak(fixedTimeInstruction, 3);
        }
    }

    private void sendActionInstruction(ActionTarget currentActionTarget) {
        String instruction = "";
        instruction += timeModel.getActionInstruction(currentActionTarget, planId);
        if (!instruction.equals("")) {
            speaker.speak(instruction, 2);
        }
    }

    private void sendBluetoothConnectionInstruction(int secondCount) {
        String instruction = blueToothModel.getBluetoothConnectionInstruction(secondCount);
        if (!instruction.equals("")) {
            speaker.speak(instruction, 1);
        }
    }

    /**
     * Builds the spoken summary: completion status, total kilometres, time, average pace, cadence
     * and heart rate.
     */
    private String getFinishInstruction() {
        StringBuilder instruction = new StringBuilder();
        if (planModel.isTrainingFinished()) {
            instruction.append("恭喜，本次训练已完成，");
        } else {
            instruction.append("本次训练未完成，");
        }
        double totalDistance = locationModel.getTotalDistance();
        // The treadmill's entered distance, or without one the same estimate the saved record uses.
        if (mode == StartActivity.MODE_TREADMILL)
            totalDistance = this.inputTreadmillDistance > 0 ? this.inputTreadmillDistance
                    : PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount());
        instruction.append(String.format("总计%.2f公里，", totalDistance / 1000));
        int totalTime = countSecondsRunnable.getSecondCount();
        // Example: 3725 s is spoken as 1 h 2 min 5 s. Below an hour only minutes and seconds are
        // used, so 1500 s gives 25 min 0 s.
        if (totalTime >= 3600) {
            instruction.append(String.format("用时%s小时%s分%s秒，",
                    NumberUtils.intToString(totalTime / 3600),
                    NumberUtils.intToString((totalTime % 3600) / 60),
                    NumberUtils.intToString(totalTime % 60)));
        } else {
            instruction.append(String.format("用时%s分%s秒，",
                    NumberUtils.intToString((totalTime % 3600) / 60),
                    NumberUtils.intToString(totalTime % 60)));
        }
        int averagePace = 0;
        // Pace is seconds per kilometre: 1500 s over 5000 m gives 300, that is 5 min 0 s. A zero
        // distance leaves the pace at 0 instead of dividing.
        if (totalDistance > 0) {
            averagePace = (int) (totalTime * 1000.0 / totalDistance);
        }
        int paceMinute = averagePace / 60;
        int paceSecond = averagePace % 60;
        instruction.append(String.format("平均配速%s分%s秒每公里，", NumberUtils.intToString(paceMinute), NumberUtils.intToString(paceSecond)));
        instruction.append(String.format("平均步频为%s步每分钟，", NumberUtils.intToString(timeModel.getSmoothenedAverageStepFrequency())));
        instruction.append(String.format("平均心率为%s", NumberUtils.intToString(timeModel.getSmoothenedAverageHeartRate())));
        return instruction.toString();
    }

    /**
     * Replaces the run's RecordPackage row, keyed by the start time, with current totals; it is
     * called both periodically and at finish.
     */
    private void saveRecord() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeModel.getStartTime() * 1000L));
        // Calendar.MONTH is zero-based, hence the +1; the date has no zero padding, as in
        // 2024-3-7.
        String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Both averages run over every stored sample and stay 0 when the list is empty.
        double averageStepFrequency = 0;
        for (double stepFrequency : timeModel.getStepFrequencyList()) {
            averageStepFrequency += stepFrequency;
        }
        if (timeModel.getStepFrequencyList().size() > 0)
            averageStepFrequency = averageStepFrequency / timeModel.getStepFrequencyList().size();

        double averageHeartrate = 0;
        for (double heartrate : timeModel.getHeartRateList()) {
            averageHeartrate += heartrate;
        }
        if (timeModel.getHeartRateList().size() > 0)
            averageHeartrate = averageHeartrate / timeModel.getHeartRateList().size();

        RecordPackage successRecordPackage = new RecordPackage();
        successRecordPackage.setRecordPackageCadence((int) averageStepFrequency);
        successRecordPackage.setRecordPackageDate(date);
        // Any non-outdoor mode uses the entered distance or the time-based estimate, the same
        // choice writeToFile makes.
        if (mode == StartActivity.MODE_OUTDOOR) {
            successRecordPackage.setRecordPackageDistance((int) locationModel.getTotalDistance());
            successRecordPackage.setRecordPackageHeat(locationModel.getTotalCalorie());
        } else {
            if (this.inputTreadmillDistance > 0) {
                successRecordPackage.setRecordPackageDistance(this.inputTreadmillDistance);
                successRecordPackage.setRecordPackageHeat(HeatUtils.calculateCalorie
                        (this.inputTreadmillDistance));
            } else {
                successRecordPackage.setRecordPackageDistance(PaceUtils.estimateDistance
                        (countSecondsRunnable.getSecondCount()));
                successRecordPackage.setRecordPackageHeat(HeatUtils.calculateCalorie
                        (PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount())));
            }
        }

        successRecordPackage.setRecordPackageDuration(countSecondsRunnable.getSecondCount());
        successRecordPackage.setRecordPackageHeart((int) averageHeartrate);
        successRecordPackage.setRecordPackageId(timeModel.getStartTime());
        successRecordPackage.setRecordPackageIsupload(0);
        successRecordPackage.setRecordPackageIsossupload(0);
        successRecordPackage.setRecordPackagePlanname(getPlanName());
        successRecordPackage.setRecordPackageSpeedavg((int) (locationModel.getTotalDistance() / countSecondsRunnable.getSecondCount()));
        // Deleting the row with this start time before update leaves one record per run, even
        // after many periodic saves.
        new Delete().from(RecordPackage.class).where("recordPackageId = " + timeModel.getStartTime()).execute();
        successRecordPackage.update();
    }

    private void saveSharedPreferences() {
        Context context = MyApp.get();
        // Stores this plan's id as currentPlanId in the private AccountPref preferences; apply
        // writes asynchronously.
        SharedPreferences sp = context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("currentPlanId", this.planId);
        editor.apply();
    }

    /**
     * Updates plan progress. cursorId is the current epoch second and also serves as the update
     * time. A new cursor starts with a finished count of 1 if the training was completed,
     * otherwise 0.
     */
    private void saveCursor() {
        Cursor cursor = Cursor.selectByPlanId(this.planId);
        int cursorId = (int) (System.currentTimeMillis() / 1000);
        int isCurrentPackageFinished = 0;
        int planPackageOrder = getPlanPackageOrder();
        if (this.planModel.isTrainingFinished()) {
            isCurrentPackageFinished = 1;
        }
        if (cursor == null) {
            Cursor newCursor = new Cursor();
            newCursor.setCursorId(cursorId);
            newCursor.setCursorIsupload(0);
            newCursor.setCursorPlanid(planId);
            newCursor.setCursorIsstart(1);
            newCursor.setCursorHascurrentplanpackagefinished(isCurrentPackageFinished);
            newCursor.setCursorPlanpackageFinishedCount(isCurrentPackageFinished);
            newCursor.setCursorUpdatetime(cursorId);
            newCursor.insert();
        } else {
            // If the count already equals order + 1, this package was counted earlier, so nothing
            // changes. Example: order 2 with count 3 returns; otherwise a completed run sets the
            // count to 3 and an incomplete one sets it to 2.
            if (cursor.getCursorPlanpackageFinishedCount() == planPackageOrder + 1) {
                return;
            } else if (isCurrentPackageFinished != 0) {
                cursor.setCursorPlanpackageFinishedCount(getPlanPackageOrder() + 1);
            } else {
                cursor.setCursorPlanpackageFinishedCount(getPlanPackageOrder());
            }
            cursor.setCursorHascurrentplanpackagefinished(isCurrentPackageFinished);
            cursor.setCursorIsstart(1);
            cursor.setCursorIsupload(0);
            cursor.setCursorUpdatetime(cursorId);
            cursor.update();
        }
    }

    // progress is 1 when there is no current action target
    private double calculateProgress() {
        // Example: 4 actions, current index 1, distance target 2000 with 500 covered gives (1 +
        // 0.25) / 4 = 0.3125. A distance target is used before a duration target; with neither,
        // the current action adds 0.
        List<ActionTarget> actionTargetList = planModel.getActionTargetList();
        int currentActionIndex = planModel.getCurrentActionOrder();
        ActionTarget currentActionTarget = planModel.getCurrentActionTarget();
        double progress;
        if (currentActionTarget == null) {
            progress = 1;
        } else {
            double currentActionProgress = 0;
            if (currentActionTarget.getDistance() != ActionTarget.UNDEFINED && currentActionTarget.getDistance() > 0) {
                currentActionProgress = locationModel.getCurrentActionDistance() / currentActionTarget.getDistance();
            } else if (currentActionTarget.getDuration() != ActionTarget.UNDEFINED && currentActionTarget.getDuration() > 0) {
                currentActionProgress = (double) timeModel.getCurrentActionSecondCount() / currentActionTarget.getDuration();
            }
            progress = ((double) currentActionIndex + currentActionProgress) / (double) actionTargetList.size();
        }
        return progress;
    }

    private int getPlanPackageOrder() {
        // Runs that aren't plans always report order 0, which writeToFile and saveCursor both use.
        return Plan.isPlan(planId) ? PlanPackage.getCurrentPlanPackageOrder(planId) : 0;
    }

    /**
     * Implemented by the screen; the calls come from this model during counting, reconnection and
     * finishing.
     */
    public interface RunningActivityModelInterface {

        void refreshDisplayedData(double heartrate, double stepFrequency, int currentTotalTime,
                                           double currentTotalDistance, double currentTotalPace, int currentTotalCalorie);

        void updateProgress(double progress);

        void tryReconnect();

        void showFinishTrainingDialog();

        /**
         * Receives the start-time file name that writeToFile saved under.
         */
        void finishTraining(String filePath);
    }
}
