/*
 * Event carrying float heart rate and step frequency; the constructor takes step frequency first.
 */
package com.eldevik.library.event;

public class RefreshBlueToothDataEvent {

    public float heartRate;
    public float stepFrequency;

    public RefreshBlueToothDataEvent(float stepFrequency, float heartRate) {
        this.heartRate = heartRate;
        this.stepFrequency = stepFrequency;
    }
}
