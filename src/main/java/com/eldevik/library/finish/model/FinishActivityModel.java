/*
 * Holds one finished run: the route, four sample series (heart rate, altitude, cadence, pace),
 * kilometer splits and run totals, and turns them into saved JSON and display statistics. It is
 * built either from values passed in or by reading a saved file through FinishFileUtils, and both
 * constructors fill the original sample lists before deriving smoothened copies from them.
 * saveToFile writes the original lists plus a details map of statistics computed from those
 * originals, while the public getters and computed values read the smoothened copies. Reloading a
 * saved file therefore smooths the stored raw data again rather than smoothing an already smoothed
 * series.
 */
package com.eldevik.library.finish.model;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.util.LineGraphUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishActivityModel {

    /**
     * Keys for the four sample arrays and the plan order in the saved JSON; saveToFile writes and
     * the file constructor reads each under the same key, so renaming one stops files written with
     * the old key from loading that value.
     */
    private static final String ALTITUDE_LIST = "altitude";
    private static final String HEART_RATE_LIST = "heartrate";
    private static final String STEP_FREQUENCY_LIST = "cadence";
    private static final String PACE_LIST = "pace";
    private static final String PLAN_ORDER = "planorder";
    private static final String TAG = "FinishActivityModel";

    /**
     * Raw samples as received or loaded; apart from seeding the smoothened copies, only saveToFile
     * and generateDetailsMap read them, so saved files keep the unsmoothed data.
     */
    private final List<LatLng> locationList;
    private final List<Double> originalHeartRateList;
    private final List<Double> originalAltitudeList;
    private final List<Double> originalStepFrequencyList;
    private final List<Double> originalPaceList;
    private final List<KilometerListItem> kilometerList;
    private final int planPackageOrder;

    /**
     * Key under which mode is saved and read back; a file without it loads mode 0.
     */
    public static final String USER_RUN_MODEL = "user_run_model";
    private final int mode;

    /**
     * Smoothened copies of the original lists, rebuilt by generateSmoothenedList; the list getters
     * return these and the computed values below are taken from them.
     */
    private List<Double> smoothenedAltitudeList;
    private List<Double> smoothenedHeartRateList;
    private List<Double> smoothenedStepFrequencyList;
    private List<Double> smoothenedPaceList;

    private double totalDistance;
    private double totalHeat;
    private int totalTime;
    private String planName;
    private int startTime; // time stamp
    private final LatLng startLatLng;

    public FinishActivityModel(List<LatLng> locationList,
                               List<Double> heartRateList,
                               List<Double> altitudeList,
                               List<Double> stepFrequencyList,
                               List<Double> paceList,
                               List<KilometerListItem> kilometerList,
                               double totalDistance,
                               int totalCalorie,
                               int totalTime,
                               String planName,
                               int planPackageOrder,
                               int startTime,
                               LatLng startLatLng,
                               int mode) {
        this.locationList = locationList;
        this.originalHeartRateList = heartRateList;
        this.originalAltitudeList = altitudeList;
        this.originalStepFrequencyList = stepFrequencyList;
        this.originalPaceList = paceList;
        // generateSmoothenedList copies each original list with new ArrayList<>(list), so a null
        // list passed in throws NullPointerException here and no object is built.
        generateSmoothenedList(); // must after assign all original list
        this.kilometerList = kilometerList;
        this.totalDistance = totalDistance;
        this.totalHeat = totalCalorie;
        this.totalTime = totalTime;
        this.planName = planName;
        this.startTime = startTime;
        this.planPackageOrder = planPackageOrder;
        this.startLatLng = startLatLng;
        this.mode = mode;
    }

    public FinishActivityModel(String fileName) {
        // Set first so it survives when the details map has no "planname"; initDetailData
        // overwrites it otherwise.
        planName = MyApp.get().getString(R.string.free_training); // default, no plan

        // An unreadable or unparsable file gives an empty JSON object, and each reader below then
        // falls back to an empty list, 0 or null instead of failing.
        JSONObject jsonObject = FinishFileUtils.getJSONObject(fileName);
        this.locationList = FinishFileUtils.getLocationList(jsonObject);
        this.originalHeartRateList = FinishFileUtils.getDoubleList(HEART_RATE_LIST, jsonObject);
        this.originalAltitudeList = FinishFileUtils.getDoubleList(ALTITUDE_LIST, jsonObject);
        this.originalStepFrequencyList = FinishFileUtils.getDoubleList(STEP_FREQUENCY_LIST, jsonObject);
        this.originalPaceList = FinishFileUtils.getDoubleList(PACE_LIST, jsonObject);
        // Must follow the four list reads, since it copies those fields.
        generateSmoothenedList();
        // Sets the non-final totals from the details map; the final fields below still have to be
        // assigned directly in the constructor.
        initDetailData(jsonObject);
        this.kilometerList = FinishFileUtils.getKilometerList(jsonObject);
        this.planPackageOrder = FinishFileUtils.getInt(jsonObject, PLAN_ORDER, 0);
        this.mode = FinishFileUtils.getInt(jsonObject, USER_RUN_MODEL, 0);
        this.startLatLng = FinishFileUtils.getStartLatLng(jsonObject);
    }

    private void generateSmoothenedList() {
        // Each series is copied before smoothing, so whatever LineGraphUtils.smoothen does to its
        // argument never reaches the originals that saveToFile writes.
        this.smoothenedAltitudeList = new ArrayList<>(originalAltitudeList);
        LineGraphUtils.smoothen(smoothenedAltitudeList);
        this.smoothenedHeartRateList = new ArrayList<>(originalHeartRateList);
        LineGraphUtils.smoothen(smoothenedHeartRateList);
        this.smoothenedStepFrequencyList = new ArrayList<>(originalStepFrequencyList);
        LineGraphUtils.smoothen(smoothenedStepFrequencyList);
        this.smoothenedPaceList = new ArrayList<>(originalPaceList);
        LineGraphUtils.smoothen(smoothenedPaceList);
    }

    /**
     * Arithmetic mean; a null or empty list gives 0 rather than dividing by zero. For [120, 130,
     * 140] the sum 390 over 3 samples gives 130.
     */
    private double calculateAverageValue(List<Double> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }

        double averageValue = 0;
        for (double value : dataList) {
            averageValue += value;
        }

        averageValue /= dataList.size();

        return averageValue;
    }
    /**
     * The running maximum starts at 0, not at the first sample, so the result is never below 0:
     * [-4, -2] gives 0 and [3, 7, 5] gives 7.
     */
    private double calculateMaximumValue(List<Double> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }

        double maximumValue = 0;
        for (double value : dataList) {
            if (value > maximumValue) {
                maximumValue = value;
            }
        }

        return maximumValue;
    }

    /**
     * Starts from Double.MAX_VALUE, so any non-empty list returns its true smallest sample; only
     * null or empty gives 0.
     */
    private double calculateMinimumValue(List<Double> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }

        double minimumValue = Double.MAX_VALUE;
        for (double value : dataList) {
            if (value < minimumValue) {
                minimumValue = value;
            }
        }

        return minimumValue;
    }

    /**
     * Sums every upward step between consecutive samples and ignores downward ones: for [100, 103,
     * 101, 106] the steps +3 and +5 give 8. The first iteration compares the first sample with
     * itself and adds nothing; there is no null check, so a null list throws NullPointerException.
     */
    private double calculateAltitudeRaise(List<Double> altitudeList) {
        double altitudeRaise = 0;
        if (altitudeList.size() > 0) {
            double lastAltitude = altitudeList.get(0);
            for (double altitude : altitudeList) {
                if (lastAltitude < altitude) {
                    altitudeRaise += (altitude - lastAltitude);
                }
                lastAltitude = altitude;
            }
        }

        return altitudeRaise;
    }

    /**
     * Mirror of calculateAltitudeRaise that sums only downward steps: [100, 103, 101, 106] gives
     * 2.
     */
    private double calculateAltitudeFall(List<Double> altitudeList) {
        double altitudeFall = 0;
        if (altitudeList.size() > 0) {
            double lastAltitude = altitudeList.get(0);
            for (double altitude : altitudeList) {
                if (lastAltitude > altitude) {
                    altitudeFall += (lastAltitude - altitude);
                }
                lastAltitude = altitude;
            }
        }

        return altitudeFall;
    }

    /**
     * Pace is time per distance, so the fastest pace is the smallest value. Samples at or below
     * 0.000001 count as no pace and are skipped. If every sample is skipped, the result is 0, as
     * for an empty list.
     */
    private double calculateMaximumPace(List<Double> paceList) {
        if(paceList == null || paceList.size() == 0) {
            return 0;
        }

        double minimumPace = Double.MAX_VALUE;
        for(double pace : paceList) {
            // For [0, 5.2, 4.8] the 0 is skipped and 4.8 is returned.
            if(pace < minimumPace && pace > 0.000001 ) {
                minimumPace = pace;
            }
        }

        return minimumPace == Double.MAX_VALUE ? 0 : minimumPace;
    }

    /**
     * Builds one JSON object from the route, details, raw sample lists, kilometer splits, plan
     * order and mode, then hands its text to FileUtils.saveToRunFiles under fileName.
     */
    public void saveToFile(String fileName) throws IOException {

        JSONObject resultObj = new JSONObject();

        try {
            List<String> routeList = generateRouteList(locationList);
            Map<String, Object> detailsMap = generateDetailsMap();
            List<JSONObject> kilometerMapList = generateKilometerMapList();

            resultObj.put(FinishFileUtils.ROUTE_LIST, new JSONArray(routeList));
            resultObj.put(FinishFileUtils.DETAILS_MAP, new JSONObject(detailsMap));
            // The original, unsmoothed lists are stored so that loading can smooth them once again
            // from raw data.
            resultObj.put(PACE_LIST, new JSONArray(originalPaceList));
            resultObj.put(HEART_RATE_LIST, new JSONArray(originalHeartRateList));
            resultObj.put(ALTITUDE_LIST, new JSONArray(originalAltitudeList));
            resultObj.put(STEP_FREQUENCY_LIST, new JSONArray(originalStepFrequencyList));
            resultObj.put(FinishFileUtils.KILOMETER_LIST, new JSONArray(kilometerMapList));
            resultObj.put(PLAN_ORDER, planPackageOrder);
            resultObj.put(USER_RUN_MODEL, mode);
            // Left out when there is no start point; FinishFileUtils.getStartLatLng then finds no
            // key and loads null.
            if(startLatLng != null) {
                // Stored as one "lat,lng" string, the format getStartLatLng splits on the comma.
                resultObj.put(FinishFileUtils.START_LATLNG, startLatLng.latitude + "," + startLatLng.longitude);
            }
        } catch (JSONException e) {
            // Logged only: the write below still runs, saving whatever keys were put before the
            // exception.
            RunLog.i(TAG, "JSONException :" + e);
            e.printStackTrace();
        }

        FileUtils.saveToRunFiles(resultObj.toString(), fileName);
    }

    /**
     * Encodes each point as "latitude,longitude" in Double's default text, e.g. 31.2 and 121.5
     * become "31.2,121.5", keeping point order; FinishFileUtils.getLocationList splits these back
     * on the comma.
     */
    private List<String> generateRouteList(List<LatLng> locationList) {
        List<String> routeList = new ArrayList<>();

        for(LatLng latlng : locationList) {

            String location = "";
            location += latlng.latitude;
            location += ",";
            location += latlng.longitude;

            routeList.add(location);
        }

        return routeList;
    }

    /**
     * One JSONObject per kilometer item, built from its toHashMap and kept in list order, for the
     * "fragments" array.
     */
    private List<JSONObject> generateKilometerMapList() {
        List<JSONObject> kilometerMapList = new ArrayList<>();

        for(int i = 0; i < kilometerList.size(); ++i) {
            Map<String, Object> item = kilometerList.get(i).toHashMap();
            kilometerMapList.add(new JSONObject(item));
        }

        return kilometerMapList;
    }

    /**
     * Reads the totals in a fixed order; the first missing or mistyped key throws, the catch ends
     * the reading, and every later field keeps its previous value. A map without "heat" still sets
     * planName and startTime but leaves totalHeat, totalDistance and totalTime at 0.
     */
    private void initDetailData(JSONObject jsonObject) {
        try {
            JSONObject detailsMap = (JSONObject)jsonObject.get(FinishFileUtils.DETAILS_MAP);
            planName = detailsMap.getString("planname");
            startTime = detailsMap.getInt("runstamp");
            totalHeat = detailsMap.getDouble("heat");
            totalDistance = detailsMap.getDouble("distance");
            totalTime = detailsMap.getInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Statistics saved with the run, all computed from the original lists, so they can differ from
     * the getters below, which use the smoothened ones.
     */
    private Map<String, Object> generateDetailsMap() {
        Map<String, Object> detailsMap = new HashMap<>();

        detailsMap.put("runstamp", startTime);
        detailsMap.put("altitudemin", calculateMinimumValue(originalAltitudeList));
        detailsMap.put("altitudemax", calculateMaximumValue(originalAltitudeList));
        detailsMap.put("altitudefall", calculateAltitudeFall(originalAltitudeList));
        detailsMap.put("altituderaise", calculateAltitudeRaise(originalAltitudeList));
        detailsMap.put("heartratemax", calculateMaximumValue(originalHeartRateList));
        // Guards the division: a distance at or below 0.00001 saves 0. Otherwise the /60 and /1000
        // scale totalTime and totalDistance, so 1800 and 5000 give 30 / 5 = 6.0, minutes per
        // kilometre if the inputs are seconds and metres.
        if(totalDistance > 0.00001) {
            detailsMap.put("paceavg", (totalTime / 60.0) / (totalDistance / 1000.0));
        } else {
            detailsMap.put("paceavg", 0);
        }
        detailsMap.put("pacemax", calculateMaximumPace(originalPaceList));
        detailsMap.put("heartrateavg", calculateAverageValue(originalHeartRateList));
        detailsMap.put("heat", totalHeat);
        detailsMap.put("distance", totalDistance);
        detailsMap.put("duration", totalTime);
        detailsMap.put("planname", planName);

        return detailsMap;
    }

    public List<LatLng> getLocationList() {
        return locationList;
    }

    /**
     * Returns the smoothened series, not the one passed in or loaded; it is the internal list
     * itself, so changes made by a caller also change later results of getAverageHeartRate and
     * getMaximumHeartRate.
     */
    public List<Double> getHeartRateList() {
        return smoothenedHeartRateList;
    }

    public List<Double> getAltitudeList() {
        return smoothenedAltitudeList;
    }

    public List<Double> getStepFrequencyList() {
        return smoothenedStepFrequencyList;
    }

    public List<Double> getPaceList() {
        return smoothenedPaceList;
    }

    /**
     * Returns the stored list itself; when loaded from a file, its fastest and slowest items are
     * already flagged by FinishFileUtils.getKilometerList.
     */
    public List<KilometerListItem> getKilometerList() {
        return kilometerList;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalHeat() {
        return totalHeat;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getPlanName() {
        return planName;
    }

    /**
     * Whatever was passed in or read from "runstamp"; saveToFile writes it back under the same
     * key.
     */
    public int getStartTime() {
        return startTime;
    }

    // Values computed from the smoothened lists

    public double getAveragePace() {
        // The same guard as the saved "paceavg": a zero distance gives 0.
        if (totalDistance > 0.00001) {
            return (totalTime / 60.0) / (totalDistance / 1000.0);
        }
        return 0;
    }

    /**
     * Fastest pace from the smoothened series, so it may differ from the "pacemax" saved from the
     * originals.
     */
    public double getMaximumPace() {
        return calculateMaximumPace(smoothenedPaceList);
    }

    public double getAverageHeartRate() {
        return calculateAverageValue(smoothenedHeartRateList);
    }

    public double getMaximumHeartRate() {
        return calculateMaximumValue(smoothenedHeartRateList);
    }

    public double getMaximumStepFrequency() {
        return calculateMaximumValue(smoothenedStepFrequencyList);
    }

    /**
     * Computed anew on every call from the smoothened altitudes; nothing is cached.
     */
    public double getAltitudeRaise() {
        return calculateAltitudeRaise(smoothenedAltitudeList);
    }

    public double getAltitudeFall() {
        return calculateAltitudeFall(smoothenedAltitudeList);
    }

    public double getMaximumAltitude() {
        return calculateMaximumValue(smoothenedAltitudeList);
    }

    public double getMinimumAltitude() {
        return calculateMinimumValue(smoothenedAltitudeList);
    }

    public double getAverageStepFrequency() {
        return calculateAverageValue(smoothenedStepFrequencyList);
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }
}
