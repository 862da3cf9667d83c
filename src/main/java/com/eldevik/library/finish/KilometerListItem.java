/*
 * Holds one kilometer's record: built from a JSON object or field by field, read back through
 * getters, and turned into a map that uses the same key names as the JSON.
 */
package com.eldevik.library.finish;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store the 数据存储 kilometer records.
 */
public class KilometerListItem {
    public boolean isFastest;
    public boolean isSlowest;
    /**
     * Not set by either constructor; it stays 0 unless assigned through the public field.
     */
    public int accumulatedDuration;
    public double averagePace;
    public int duration;
    public int index;
    public double averageHeartRate;

    public KilometerListItem() {
    }

    public KilometerListItem(JSONObject kilometer) throws JSONException {
        // duration and kilometer are required: a missing or non-numeric value throws JSONException
        // out of the constructor, unlike the two optional fields below.
        duration = kilometer.getInt("duration");
        index = kilometer.getInt("kilometer");
        try {
            averagePace = kilometer.getDouble("paceavg");

        } catch (JSONException e) {
            e.printStackTrace();
            final double secondsPerMinute = 60;
            // Without paceavg, pace falls back to the duration in minutes, e.g. 330 s gives 5.5.
            averagePace = duration / secondsPerMinute;
        } // invalid pace avg
        try {
            averageHeartRate = kilometer.getDouble("heartrateavg");
        } catch (JSONException e) {
            e.printStackTrace();
            averageHeartRate = 0;
        }
    }

    /**
     * Writes the four keys the JSON constructor reads; the fastest/slowest flags and
     * accumulatedDuration are left out.
     */
    public Map<String, Object> toHashMap() {
        Map<String, Object> hashMap = new HashMap<String, Object>();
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
