package com.eldevik.library.setting.restingheartrate;

/**
 * One resting heart rate measurement: the average in beats per minute and when it was taken, in
 * seconds since the epoch.
 */
public class HeartRateRecord {
    private int heartRate;
    private int timeStamp;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
