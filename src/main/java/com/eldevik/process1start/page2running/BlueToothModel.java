/*
 * Turns heart-rate and step-frequency readings from a Bluetooth device into spoken Chinese prompts
 * during a run. updateBlueToothData feeds each reading into a ten-second sliding list.
 * getMonitoringInstruction averages those lists and compares them with the current ActionTarget,
 * using per-call counters and last-spoken timestamps so a prompt fires only after a condition
 * persists and at most once a minute. setConnectionState records connection changes that
 * getBluetoothConnectionInstruction later turns into connect or disconnect prompts. All timing
 * uses System.currentTimeMillis against the start time captured at construction.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.entity.Heartrate;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

class BlueToothModel {
    private static final int HEART_RATE_EXCEED_MAXIMUM_SPEAK_DELAY = 20;   //心率超过最大心率后，需要的延迟时间（秒）
    private static final int LOW_STEPFREQUENCY_SPEAK_DELAY = 30;   //步频低于正常下限后，需要的延迟时间（秒）
    private static final int NORMAL_STEPFREQUENCY_SPEAK_DELAY = 30;   //步频恢复正常后，需要的延迟时间（秒）
    private static final int CONNECTION_HINT_INITIATION_TIME = 10;   //程序刚开始，连接状态没有改变，多长时间之内，不需要播报连接状态（秒）
    private static final long MONITORING_SPEAK_INTERVAL = 60 * 1000; //播报步频、心率的最小时间间隔（毫秒）
    private static final long DISCONNECTION_SPEAK_INTERVAL = 30 * 1000;   //蓝牙断开后，播报的最小时间间隔（毫秒）
    private static final long HEART_RATE_RUN_HEARTRATE_SPEAK_DELAY = 200000; //跑步开始后，心率过高、过低播报推迟时长（毫秒）
    private static final long listDuration = 10 * 1000;   //用于计算心率、步频平均值的时间区域（毫秒）
    private static final int listMaxSize = 10;   //用于计算心率、步频平均值的容器中，最多时包含的元素个数
    private final int maxHeartRate;   //最大心率阈值
    private final long startTime;   //跑步开始时间：用来判断心率何时可以播报 如果开始跑步不足10秒，连接上蓝牙时就没有必要播报“蓝牙已连接”了。
    private final List<ListElement> heartRateList = new ArrayList<>();   //用于存储10秒钟内的心率值，只有在数据更新时才会有新的值传入，每次更新后，会将列表中10秒前的心率剔除
    private final List<ListElement> stepFrequencyList = new ArrayList<>();   //用于存储10秒钟内的步频值，只有在数据更新时才会有新的值传入，每次更新后，会将列表中10秒前的步频剔除
    private double heartrate;    //从蓝牙设备中读取到的新心率
    private double stepFrequency;    //从蓝牙设备中读取到的新步频

    private boolean connectionState = false;   //蓝牙设备当前是否已连接
    private boolean hasConnected = false;    //是否已经连接过，可以用来判断蓝牙是断开还是从来没有连接上
    /**
     * Starts true, so no connection prompt is produced before setConnectionState reports an actual
     * change.
     */
    private boolean hasSpokenConnectionState = true;   //当前连接状态是否已经播报过
    private boolean hasSpokenNormalHeartRate = true;   //心率正常状态是否已经播报过
    private boolean hasSpokenNormalStepFrequency = true;   //当前步频值是否已经播报过

    private long lastDisconnectionSpeakTime = 0;    //上次播报蓝牙断开的时间
    private long lastExceedMaximumHeartRateSpeakTime = 0;      //上次播报心率超过最大心率的时间
    private long lastLowStepFrequencySpeakTime = 0;       //上次播报步频较低、建议加速的时间
    private int lowStepFrequencySecondCount = 0;   //已经连续有多少秒，步频低于步频阈值
    private int normalStepFrequencySecondCount = 0;  //步频高于阈值，恢复正常后，已经持续了多长时间
    private int exceedMaximumHeartRateSecondCount = 0;   //已经连续多少秒，心率都超出阈值
    /**
     * Time of the last "heart rate too high" prompt; compared with MONITORING_SPEAK_INTERVAL so
     * that prompt repeats at most once a minute.
     */
    private long lastHighHeartRateSpeakTime = 0;
    /**
     * Time of the last "heart rate too low" prompt, throttled the same way as the high prompt.
     */
    private long lastLowHeartRateSpeakTime = 0;


    /**
     * Returns the step-frequency prompt followed by the heart-rate prompt; either or both may be
     * empty. Every counter below grows by one per call, so the delays count seconds only when the
     * caller invokes this once per second.
     */
    public String getMonitoringInstruction(ActionTarget actionTarget) {
        String heartrateAndStepFrequencyInstruction = "";
        // Averages over the sliding lists, not the latest raw reading; an empty list, before any
        // data arrived, averages to 0.
        float spokenHeartRate = calculateAverage(heartRateList);
        float spokenStepFrequency = calculateAverage(stepFrequencyList);

        // 监测步频，判断步频是否低于要求
        int stepFrequencyLowerLimit = actionTarget.getStepFrequencyLowerLimit();
        // An average exactly equal to the limit matches neither this branch nor the recovery
        // branch, and it does not clear the low streak below either.
        if (stepFrequencyLowerLimit != ActionTarget.UNDEFINED && spokenStepFrequency < stepFrequencyLowerLimit) {
            lowStepFrequencySecondCount++;   //步频低于要求的时间延长1秒钟
            normalStepFrequencySecondCount = 0;   // a low reading restarts the 30 s of normal step frequency
            hasSpokenNormalStepFrequency = false;   //步频从正常变为不正常，需要播报恢复正常
            //如果连续步频低于阈值的时间大于需要延迟的时间，且上次播报到现在差值大于播报间隔时间，
            if (lowStepFrequencySecondCount >= LOW_STEPFREQUENCY_SPEAK_DELAY
                    && System.currentTimeMillis() - lastLowStepFrequencySpeakTime > MONITORING_SPEAK_INTERVAL) {
                // Needs at least 30 consecutive low calls and more than 60 s since the last low
                // prompt; the timestamp starts at 0, so the 30th low call speaks, and later calls
                // stay silent until a full minute has passed.
                heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.step_frequency_too_low),
                        NumberUtils.intToString((int) spokenStepFrequency));     //播报提示语
                hasSpokenNormalStepFrequency = false;   //播报后，步频肯定不正常，将bool值置为false
                lastLowStepFrequencySpeakTime = System.currentTimeMillis();   //播报后，还需要将播报时间记录下来
            }
        } else if (stepFrequencyLowerLimit != ActionTarget.UNDEFINED && spokenStepFrequency > stepFrequencyLowerLimit) {    //如果步频正常，且之前有不正常的，那就播报恢复正常的语句
            //如果还没有播报过步频恢复正常
            if (!hasSpokenNormalStepFrequency) {
                normalStepFrequencySecondCount++;    //步频正常恢复的时长加1秒钟
                if (normalStepFrequencySecondCount > NORMAL_STEPFREQUENCY_SPEAK_DELAY) { //如果连续步频正常的时间大于延迟时间，那就播报恢复正常的语句，并把相关值重置
                    heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.step_frequency_good),
                            NumberUtils.intToString((int) spokenStepFrequency));
                    hasSpokenNormalStepFrequency = true;    //播报后，步频肯定是正常的，需要将hasSpokenNormalStepFrequency置为true
                    normalStepFrequencySecondCount = 0;    //还需要将步频正常恢复的时间清零
                }
            }
        }
        // This check does not test for UNDEFINED, so it compares the average against the raw limit
        // value.
        if (spokenStepFrequency > stepFrequencyLowerLimit) {    //每次步频正常后都需要将步频异常的时间清零
            lowStepFrequencySecondCount = 0;
        }

        //如果用户刚开始跑步，那就没有必要播报心率过高、过低
        //随后依次判断是否超过最大值、是否过高、过低、是否已恢复正常
        int heartrateUpperLimit = actionTarget.getHeartRateUpperLimit();
        int heartrateLowerLimit = actionTarget.getHeartRateLowerLimit();
        // Only the first matching branch acts, in priority order: above the personal maximum,
        // above the target's upper limit, below its lower limit, back inside the range, otherwise
        // reset. The maximum check ignores the 200 s start delay that the two limit checks
        // require.
        if (spokenHeartRate > maxHeartRate) {
            exceedMaximumHeartRateSecondCount += 1;
            // The streak must exceed 20, so the 21st consecutive call above the maximum is the
            // first that can speak, and afterwards at most once per minute.
            if (exceedMaximumHeartRateSecondCount > HEART_RATE_EXCEED_MAXIMUM_SPEAK_DELAY
                    && System.currentTimeMillis() - lastExceedMaximumHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL) {
                heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.heartrate_exceed_maximum),
                        NumberUtils.intToString((int) spokenHeartRate));
                lastExceedMaximumHeartRateSpeakTime = System.currentTimeMillis();    //上次的播报时间更新为现在
                hasSpokenNormalHeartRate = false;    //现在心率不正常，正常状态已播报状态置为否
            }
        } else if (heartrateUpperLimit != ActionTarget.UNDEFINED && spokenHeartRate > heartrateUpperLimit
                && System.currentTimeMillis() - lastHighHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL
                && System.currentTimeMillis() > startTime + HEART_RATE_RUN_HEARTRATE_SPEAK_DELAY) {
            // A high average inside the 60 s gap, or within the first 200 s of the run, does not
            // match here and falls through to the later branches.
            heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.heartrate_too_high),
                    NumberUtils.intToString((int) spokenHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            lastHighHeartRateSpeakTime = System.currentTimeMillis();
            hasSpokenNormalHeartRate = false;
        } else if (heartrateLowerLimit != ActionTarget.UNDEFINED && spokenHeartRate < heartrateLowerLimit
                && System.currentTimeMillis() - lastLowHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL
                && System.currentTimeMillis() > startTime + HEART_RATE_RUN_HEARTRATE_SPEAK_DELAY) {
            heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.heartrate_too_low),
                    NumberUtils.intToString((int) spokenHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            lastLowHeartRateSpeakTime = System.currentTimeMillis();
            hasSpokenNormalHeartRate = false;
        } else if (heartrateUpperLimit != ActionTarget.UNDEFINED && spokenHeartRate < heartrateUpperLimit && spokenHeartRate > heartrateLowerLimit
                && !hasSpokenNormalHeartRate) {
            // Announced once, only after a high, low or above-maximum prompt cleared
            // hasSpokenNormalHeartRate; both bounds are strict, so an average equal to either
            // limit is not treated as normal.
            heartrateAndStepFrequencyInstruction += String.format(MyApp.get().getString(R.string.heartrate_good),
                    NumberUtils.intToString((int) spokenHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            hasSpokenNormalHeartRate = true;
        } else {    //只有心率超过最大值才会使得exceedMaximumHeartRateSecondCount++；只要有一次心率正常就清零，使得连续的概念才是连续的
            //当心率正常或者心率低于阈值，exceedMaximumHeartRateSecondCount均清零
            exceedMaximumHeartRateSecondCount = 0;
        }
        return heartrateAndStepFrequencyInstruction;
    }

    /**
     * Captures the start time used by the 200 s heart-rate delay and the 10 s connection grace
     * period, and derives the personal maximum from the user's age and the fifth entry of
     * Heartrate.heartrateArray.
     */
    public BlueToothModel() {
        startTime = System.currentTimeMillis();
        UserInfo userInfo = UserInfo.getUserInfo();
        maxHeartRate = Heartrate.calculateHeartrateUpperLimit(userInfo.getAge(), Heartrate.heartrateArray[4]);
    }

    /**
     * Latest raw reading, unlike the averaged value used for prompts.
     */
    public double getHeartRate() {
        return heartrate;
    }

    public double getStepFrequency() {
        return stepFrequency;
    }

    public boolean getConnectionState() {
        return connectionState;
    }

    /**
     * A connected, unspoken state gives one "connected" prompt. While disconnected and secondCount
     * is above 40, the prompt repeats every 30 s, saying "not connected" if no connection was ever
     * made and "disconnected" otherwise; the third branch speaks a fresh disconnect that falls
     * inside that 30 s gap. Returns an empty string when nothing is due.
     */
    public String getBluetoothConnectionInstruction(int secondCount) {
        String connectionInstruction = "";
        //如果蓝牙已经连接，而且没有播报过
        if (connectionState && !hasSpokenConnectionState) {
            connectionInstruction += "小微已连接";
            hasSpokenConnectionState = true;   //播报后，需要将hasSpokenConnectionState置为true，这样就不会多次播报
        } else if (!connectionState && System.currentTimeMillis() - lastDisconnectionSpeakTime > DISCONNECTION_SPEAK_INTERVAL
                && secondCount > 40L) {   //如果蓝牙未连接, 距上次播报的时间大于断开播报间隔
            if (!hasConnected) {
                connectionInstruction += "小微未连接";
            } else {
                connectionInstruction += "小微已断开";
            }
            lastDisconnectionSpeakTime = System.currentTimeMillis();  //断开时间更新为现在
            hasSpokenConnectionState = true;
        } else if (!connectionState && !hasSpokenConnectionState && secondCount > 40L) {    //如果蓝牙未连接, 且还没有播报过
            if (!hasConnected) {
                connectionInstruction += "小微未连接";
            } else {
                connectionInstruction += "小微已断开";
            }
            lastDisconnectionSpeakTime = System.currentTimeMillis();  //断开时间更新为现在
            hasSpokenConnectionState = true;
        }
        return connectionInstruction;
    }

    /**
     * Both values go through addToQueue and then overwrite the raw fields, so averages and raw
     * getters reflect the same reading after this call.
     */
    public void updateBlueToothData(float stepFrequency, float heartRate) {
        addToQueue(heartRateList, heartRate);
        addToQueue(stepFrequencyList, stepFrequency);
        this.stepFrequency = stepFrequency;
        this.heartrate = heartRate;
    }

    /**
     * Only a real change resets hasSpokenConnectionState; repeated reports of the same state leave
     * it alone, so a prompt is not re-armed.
     */
    public void setConnectionState(boolean connectionState) {
        if (this.connectionState != connectionState) {//如果蓝牙设备的连接状态有变化
            this.connectionState = connectionState;
            hasSpokenConnectionState = false;   //连接状态更新，将hasSpokenConnectionState置为false，随后可根据hasSpokenConnectionState这个bool值决定是否播放提醒
            if (connectionState) {    //如果是连接上了蓝牙设备
                hasConnected = true;
                // A connection made within 10 s of construction is marked as already spoken, so no
                // "connected" prompt is produced for it.
                if (System.currentTimeMillis() - startTime < CONNECTION_HINT_INITIATION_TIME * 1000) {     //如果从开始训练到连接蓝牙的时间不足需要播报连接蓝牙的时间
                    hasSpokenConnectionState = true;
                }
            }
        }
    }

    /**
     * @param listToAdd  要添加到的列表
     * @param elementToAdd  要添加的步频/心率信息
     */
    private void addToQueue(List<ListElement> listToAdd, float elementToAdd) {
        // Filling with ten copies makes the first average equal the first reading.
        if (listToAdd.size() == 0) {    //如果列表里没有元素，就用当前值填满列表
            for (int i = 0; i < listMaxSize; i++) {
                listToAdd.add(new ListElement(elementToAdd));
            }
        } else if (listToAdd.get(listToAdd.size() - 1).timeStamp < System.currentTimeMillis() - listDuration) {  //如果列表里的元素已经不新（最新元素的时间早于listDuration之前）
            listToAdd.clear();
            for (int i = 0; i < listMaxSize; i++) {
                listToAdd.add(new ListElement(elementToAdd));
            }
        } else {
            //将列表中时间早于listDuration之前的元素删除
            while (listToAdd.size()!=0 && listToAdd.get(0).timeStamp < System.currentTimeMillis() - listDuration) {
                listToAdd.remove(0);
            }
            // The new reading is always added, then the list is padded up to listMaxSize.
            do {
                // The list can exceed ten entries: ten copies of 80 followed by a reading of 90
                // within 10 s gives eleven entries averaging 890/11 ≈ 80.9, so the padded copies
                // keep weighting the average until they age out.
                listToAdd.add(new ListElement(elementToAdd));
            } while (listToAdd.size() < listMaxSize);
        }
    }

    /**
     * 对准备好的蓝牙列表求平均值
     */
    private float calculateAverage(List<ListElement> listToCalAve) {
        float totalValue = 0;
        float value;
        // An empty list yields 0 rather than dividing by zero.
        if (listToCalAve.size() == 0) {
            value = 0;
        } else {
            for (ListElement element : listToCalAve) {
                totalValue += element.value;
            }
            value = totalValue / listToCalAve.size();
        }
        return value;
    }

    /**
     * Pairs a reading with the time it was added; addToQueue uses the timestamp to drop entries
     * older than ten seconds.
     */
    private class ListElement {
        final float value;   //步频、心率的值
        final long timeStamp;   //向列表中添加时的时间戳

        public ListElement(float value) {
            this.value = value;
            this.timeStamp = System.currentTimeMillis();
        }
    }
}
