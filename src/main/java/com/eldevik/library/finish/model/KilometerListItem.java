/*
 * Represents one kilometer split: its duration, pace, heart rate and position, plus an accumulated
 * duration and fastest/slowest flags that the JSON constructor never sets. The JSON constructor
 * requires "duration" and "kilometer" and falls back for the optional pace and heart rate, and
 * toHashMap writes back the same four keys, so those fields survive a write and read.
 */
package com.eldevik.library.finish.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KilometerListItem {

    public double averagePace;
    public int duration;
    public int index;
    public int accumulatedDuration;

    public boolean isFastest;
    public boolean isSlowest;

    public double averageHeartRate;

    /**
     * Leaves every number 0 and both flags false.
     */
    public KilometerListItem() {
    }

    /**
     * A missing "duration" or "kilometer" throws JSONException to the caller; only pace and heart
     * rate have fallbacks.
     */
    public KilometerListItem(JSONObject kilometer) throws JSONException {
        duration = kilometer.getInt("duration");
        index = kilometer.getInt("kilometer");
        try {
            // Without "paceavg", a 330-second split gets 330 / 60 = 5.5.
            averagePace = kilometer.getDouble("paceavg");
        } catch (JSONException e) {
            e.printStackTrace();
            averagePace = duration / 60.0; // minutes for this kilometer, derived from the duration in seconds
        }

        try {
            averageHeartRate = kilometer.getDouble("heartrateavg");
        } catch (JSONException e) {
            e.printStackTrace();
            averageHeartRate = 0;
        }
    }

    /**
     * The flags and accumulatedDuration are not included, so they have to be set again after
     * reading.
     */
    public Map<String, Object> toHashMap() {
        Map<String, Object> hashMap = new HashMap<>();

        hashMap.put("paceavg", averagePace);
        hashMap.put("duration", duration);
        hashMap.put("kilometer", index);
        hashMap.put("heartrateavg", averageHeartRate);

        return hashMap;
    }

    public double getAveragePace() {
        return averagePace;
    }

    public int getDuration() {
        return duration;
    }

    public int getIndex() {
        return index;
    }

    public double getAverageHeartRate() {
        return averageHeartRate;
    }

    public int getAccumulatedDuration() {
        return accumulatedDuration;
    }
}
