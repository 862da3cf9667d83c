/*
 * Holds one finished workout: its route, its heart rate, altitude, cadence and pace series, its
 * per-kilometre splits and its summary figures. One constructor parses JSON saved in a file. It
 * reads each section in its own try block, so a missing section leaves that list empty or that
 * value zero while the rest still loads. The other constructor takes figures gathered during the
 * workout. saveToFile writes the keys the file constructor reads, recomputing the summary block
 * through getDetailsMap. Getters return the stored lists themselves, so callers share them and can
 * change them.
 */
package com.eldevik.library.finish;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.util.LineGraphUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishActivityModel {

    private static final String TAG = "FinishActivityModel";

    /**
     * Top-level keys of the saved JSON. saveToFile and the file constructor use the same
     * constants, so changing a value means files written with the old key no longer load that
     * section.
     */
    private static final String ROUTE_LIST = "route";
    private static final String DETAILS_MAP = "details";
    private static final String PACE_LIST = "pace";
    private static final String HEART_RATE_LIST = "heartrate";
    private static final String ALTITUDE_LIST = "altitude";
    private static final String STEP_FREQUENCY_LIST = "cadence";
    private static final String KILOMETER_LIST = "fragments";
    private static final String PLAN_ORDER = "planorder";
    public static final String USER_RUN_MODEL = "user_run_model";
    private static final String START_LATLNG = "startLatLng";

    private List<LatLng> locationList;
    private List<Double> heartRateList;
    private List<Double> altitudeList;
    private List<Double> stepFrequencyList;
    private List<Double> paceList;
    private List<KilometerListItem> kilometerList;
    private double totalDistance;
    private double totalCalorie;
    private int totalTime;
    private String planName;
    private int startTime;
    private double averagePace;
    private double maximumPace;
    private double averageHeartRate;
    private double maximumHeartRate;
    private double maximumStepFrequency;
    private double averageStepFrequency;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;
    private int planPackageOrder;

    private String fileName;

    private int mode; // 跑步模式
    private LatLng startLatLng; // 开始点的坐标

    // 通过FileUtils.readFile()来构造需要提供文件名
    public FinishActivityModel(String fileName, Context context) {
        this.fileName = fileName;

        locationList = new ArrayList<>();
        heartRateList = new ArrayList<>();
        altitudeList = new ArrayList<>();
        stepFrequencyList = new ArrayList<>();
        paceList = new ArrayList<>();
        kilometerList = new ArrayList<>();
        // Default plan name, kept when the details block is missing or lacks planname.
        planName = "自由跑";

        // Starts as an empty object so that, when the file is unreadable or null, every section
        // below throws JSONException, is caught, and leaves its default.
        JSONObject jsonObject = new JSONObject();
        try {
            String fileContent = FileUtils.readFile(fileName, context);
            if (fileContent != null) {
                jsonObject = new JSONObject(FileUtils.readFile(fileName, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each route entry is a "lat,lng" string, the form saveToFile writes.
            JSONArray jsonArray = (JSONArray) jsonObject.get(ROUTE_LIST);
            for (int i = 0; i < jsonArray.length(); i++) {
                String lat_lng = (String) jsonArray.get(i);

                String []lat_lng_str = lat_lng.split(",");
                Double lat = Double.parseDouble(lat_lng_str[0]);
                Double lng = Double.parseDouble(lat_lng_str[1]);
                LatLng l = new LatLng(lat, lng);
                locationList.add(l);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray heartRateJsonArray = jsonObject.getJSONArray(HEART_RATE_LIST);
            for (int i = 0; i < heartRateJsonArray.length(); ++i) {
                Double rate = heartRateJsonArray.getDouble(i);
                heartRateList.add(rate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray altitudeJsonArray = jsonObject.getJSONArray(ALTITUDE_LIST);
            for (int i = 0; i < altitudeJsonArray.length(); ++i) {
                Double altitude = altitudeJsonArray.getDouble(i);
                altitudeList.add(altitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray stepsJsonArray = jsonObject.getJSONArray(STEP_FREQUENCY_LIST);
            for (int i = 0; i < stepsJsonArray.length(); ++i) {
                Double steps = stepsJsonArray.getDouble(i);
                stepFrequencyList.add(steps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray paceJsonArray = jsonObject.getJSONArray(PACE_LIST);
            for (int i = 0; i < paceJsonArray.length(); ++i) {
                Double pace = paceJsonArray.getDouble(i);
                paceList.add(pace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The average cadence is taken from the values as read, before the smoothen calls below.
        // The maximum at the end of the constructor is taken after them.
        for (double steps : stepFrequencyList) {
            averageStepFrequency += steps;

        }

        // Guards the division; with no cadence samples the average stays 0.
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency /= stepFrequencyList.size();
        }


        LineGraphUtils.smoothen(heartRateList);
        LineGraphUtils.smoothen(altitudeList);
        LineGraphUtils.smoothen(stepFrequencyList);
        LineGraphUtils.smoothen(paceList);

        try {
            // Fields are set in order, so if a key is missing the ones before it keep their values
            // and the rest stay 0. The catch takes any Exception, including a cast failure when
            // details is not an object.
            JSONObject detailsObject = (JSONObject) jsonObject.get(DETAILS_MAP);
            planName = detailsObject.getString("planname");
            startTime = detailsObject.getInt("runstamp");
            totalCalorie = detailsObject.getDouble("heat");
            totalDistance = detailsObject.getDouble("distance");
            totalTime = detailsObject.getInt("duration");
            maximumPace = detailsObject.getDouble("pacemax");
            averageHeartRate = detailsObject.getDouble("heartrateavg");
            maximumHeartRate = detailsObject.getDouble("heartratemax");
            altitudeRaise = detailsObject.getDouble("altituderaise");
            altitudeFall = detailsObject.getDouble("altitudefall");
            maximumAltitude = detailsObject.getDouble("altitudemax");
            minimumAltitude = detailsObject.getDouble("altitudemin");

            // Average pace is derived from duration and distance rather than read from the stored
            // paceavg. With duration 1800 and distance 5000 it is 1800 / 60 / 5 = 6.0. Distances
            // at or below 1e-5 leave it 0 instead of dividing by a near-zero value.
            if (totalDistance > 1e-5) {
                averagePace = totalTime / 60.0 / (totalDistance / 1000.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Finds the slowest and fastest split by duration and stores a running total in each
            // item. Strict comparisons keep the first of tied splits. Example: durations 300, 280,
            // 320 give accumulated 300, 580, 900, with the fastest at index 1 and the slowest at
            // index 2.
            JSONArray kilometerListArray = jsonObject.getJSONArray(KILOMETER_LIST);
            int accumulatedTime = 0;
            int fastest = Integer.MAX_VALUE;
            int slowest = 0;
            int fastestPosition = 0;
            int slowestPosition = 0;

            for (int i = 0; i < kilometerListArray.length(); ++i) {
                JSONObject kilometerJSONObject = kilometerListArray.getJSONObject(i);
                KilometerListItem k = new KilometerListItem(kilometerJSONObject);
                if (k.duration > slowest) {
                    slowest = k.duration;
                    slowestPosition = i;
                }
                if (k.duration < fastest) {
                    fastest = k.duration;
                    fastestPosition = i;
                }
                accumulatedTime += k.duration;
                k.accumulatedDuration = accumulatedTime;
                kilometerList.add(k);
            }

            // With no splits nothing is flagged; a single split, or all-zero durations, puts both
            // flags on index 0.
            if (kilometerList.size() > 0) {
                KilometerListItem fastestSection = kilometerList.get(fastestPosition);
                fastestSection.isFastest = true;
                KilometerListItem slowestSection = kilometerList.get(slowestPosition);
                slowestSection.isSlowest = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            planPackageOrder = jsonObject.getInt(PLAN_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mode = jsonObject.getInt(USER_RUN_MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getString throws when the key is absent, so startLatLng stays null; a value without
            // a comma also leaves it null.
            String startLatLngStr = jsonObject.getString(START_LATLNG);
            if (startLatLngStr != null) {
                String[] startLatLngStrArr = startLatLngStr.split(",");
                if (startLatLngStrArr.length >= 2) {
                    startLatLng = new LatLng(Double.parseDouble(startLatLngStrArr[0]), Double.parseDouble(startLatLngStrArr[1]));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Maximum cadence uses the list after smoothing. It stays 0 when the list is empty or
        // every value is at most 0.
        maximumStepFrequency = 0;
        for (double steps : stepFrequencyList) {
            if (steps > maximumStepFrequency) {
                maximumStepFrequency = steps;
            }
        }
    }

    // 通过运动的各项数据信息来构造
    public FinishActivityModel(List<LatLng> locationList, List<Double> heartRateList,
                               List<Double> altitudeList, List<Double> stepFrequencyList,
                               List<Double> paceList, List<KilometerListItem> kilometerList,
                               double totalDistance, int totalCalorie, int totalTime, String planName,
                               int planPackageOrder, int startTime,
                               LatLng startLatLng, int mode) {
        // The location list is copied into a new list, while the other lists are kept by
        // reference, so later changes the caller makes to those lists show in this model.
        this.locationList = new ArrayList<>();
        for (LatLng l : locationList) {
            this.locationList.add(l);
        }
        this.heartRateList = heartRateList;
        this.altitudeList = altitudeList;
        this.stepFrequencyList = stepFrequencyList;
        this.paceList = paceList;
        this.kilometerList = kilometerList;
        this.totalDistance = totalDistance;
        // totalCalorie arrives as an int and is widened to double.
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.planName = planName;
        this.startTime = startTime;
        this.planPackageOrder = planPackageOrder;
        this.startLatLng = startLatLng;
        this.mode = mode;

        // Only the cadence and heart-rate averages and the maximum cadence are derived here, from
        // the raw lists. Pace, maximum heart rate and altitude figures stay 0 in this object and
        // are worked out only by getDetailsMap when saving.
        maximumStepFrequency = 0;
        for (double steps : stepFrequencyList) {
            this.averageStepFrequency += steps;
            if (steps > maximumStepFrequency) {
                maximumStepFrequency = steps;
            }
        }
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency /= stepFrequencyList.size();
        }
        for (double heartRate : heartRateList) {
            this.averageHeartRate += heartRate;
        }
        if (heartRateList.size() > 0) {
            averageHeartRate /= heartRateList.size();
        }
    }

    public void saveToFile(String fileName, Context context) throws IOException {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes each point as "lat,lng", which the file constructor splits on the comma.
            ArrayList<String> route = new ArrayList<>();
            for (LatLng l : locationList) {
                String lat_lng = "";
                lat_lng+=l.latitude;
                lat_lng+=",";
                lat_lng+=l.longitude;
                route.add(lat_lng);
            }
            Map<String, Object> detailsMap = getDetailsMap();

            List<JSONObject> kilometerJsonArray = new ArrayList<>();
            for (int i = 0; i < kilometerList.size(); ++i) {
                Map<String, Object> map = kilometerList.get(i).toHashMap();
                JSONObject jsonObject1 = new JSONObject(map);
                kilometerJsonArray.add(jsonObject1);
            }

            // Puts run in this order. If one throws, the JSONException is logged and the object is
            // still saved with the keys put so far.
            jsonObject.put(ROUTE_LIST, new JSONArray(route));
            jsonObject.put(DETAILS_MAP, new JSONObject(detailsMap));
            jsonObject.put(PACE_LIST, new JSONArray(paceList));
            jsonObject.put(HEART_RATE_LIST, new JSONArray(heartRateList));
            jsonObject.put(ALTITUDE_LIST, new JSONArray(altitudeList));
            jsonObject.put(STEP_FREQUENCY_LIST, new JSONArray(stepFrequencyList));
            jsonObject.put(KILOMETER_LIST, new JSONArray(kilometerJsonArray));
            jsonObject.put(PLAN_ORDER, planPackageOrder);
            jsonObject.put(USER_RUN_MODEL, mode);
            // Omitted when null; the file constructor then leaves startLatLng null.
            if (startLatLng != null) {
                jsonObject.put(START_LATLNG, startLatLng.latitude + "," + startLatLng.longitude);
            }
        } catch (JSONException e) {
            RunLog.i(TAG, "JSONException :" + e);
            e.printStackTrace();
        }

        FileUtils.saveToFile(jsonObject.toString(), fileName, context);
    }

    private Map<String, Object> getDetailsMap() {
        double averageHeartRate = 0.0;
        double maximumHeartRate = 0.0;
        double averagePace = 0.0;
        double maximumPace = 0.0;
        double altitudeRaise = 0.0;
        double altitudeFall = 0.0;
        double maximumAltitude = 0.0;
        double minimumAltitude = 0.0;

        // Smoothing works on copies, so the model's own lists and the series saveToFile writes are
        // not altered by this call.
        List<Double> tempAltitudeList = new ArrayList<>(altitudeList);
        List<Double> tempHeartrateList = new ArrayList<>(heartRateList);
        List<Double> tempPaceList = new ArrayList<>(paceList);


        LineGraphUtils.smoothen(tempAltitudeList);
        LineGraphUtils.smoothen(tempHeartrateList);
        LineGraphUtils.smoothen(tempPaceList);

        // Raise and fall sum every upward and downward step between consecutive samples; the first
        // sample is compared with itself and adds nothing. Example: 100, 102, 101, 105 give raise
        // 6, fall 1, min 100 and max 105.
        if (tempAltitudeList.size() > 0) {
            minimumAltitude = tempAltitudeList.get(0);
            maximumAltitude = tempAltitudeList.get(0);
            double lastHeight = tempAltitudeList.get(0);

            for (double height : tempAltitudeList) {
                if (height < minimumAltitude) {
                    minimumAltitude = height;
                }
                if (height > maximumAltitude) {
                    maximumAltitude = height;
                }
                if (lastHeight < height) {
                    altitudeRaise += (height - lastHeight);
                }
                if (lastHeight > height) {
                    altitudeFall += (lastHeight - height);
                }
                lastHeight = height;
            }
        }

        if (tempHeartrateList.size() > 0) {
            maximumHeartRate = tempHeartrateList.get(0);
            for (double rate : tempHeartrateList) {
                averageHeartRate += rate;
                if (rate > maximumHeartRate) {
                    maximumHeartRate = rate;
                }
            }
            averageHeartRate = averageHeartRate / tempHeartrateList.size();
        }
        if (tempPaceList.size() > 0) {
            maximumPace = tempPaceList.get(0);

            // The seed for the pace minimum is the first value above 1e-4, so leading zeros from
            // standing still cannot win. If no value passes, the first element is kept.
            for (double pace : tempPaceList) {
                // 处理第一个元素正好停留
                if (pace > 1e-4) {
                    maximumPace = pace;
                    break;
                }
            }

            // maximumPace ends as the smallest pace above 1e-4, while the average divides by every
            // sample, zeros included. Example: 0, 6.5, 5.8, 0, 7 give maximumPace 5.8 and average
            // 19.3 / 5 = 3.86.
            for (double pace : tempPaceList) {
                averagePace += pace;

                if (pace < maximumPace && pace > 1e-4) {
                    maximumPace = pace;
                }
            }
            averagePace = averagePace / tempPaceList.size();
        }
        // Key names match those the file constructor reads from the details object. paceavg is
        // written, but it is the only key not read back.
        Map<String, Object> map = new HashMap<>();
        map.put("runstamp", startTime);
        map.put("altitudemin", minimumAltitude);
        map.put("altitudemax", maximumAltitude);
        map.put("altitudefall", altitudeFall);
        map.put("altituderaise", altitudeRaise);
        map.put("heartratemax", maximumHeartRate);
        map.put("paceavg", averagePace);
        map.put("pacemax", maximumPace);
        map.put("heat", totalCalorie);
        map.put("distance", totalDistance);
        map.put("duration", totalTime);
        map.put("heartrateavg", averageHeartRate);
        map.put("planname", planName);

        // Clears only the local copies; the model's lists are untouched.
        tempAltitudeList.clear();
        tempHeartrateList.clear();
        tempPaceList.clear();
        return map;
    }

    /**
     * Returns the list itself, not a copy; FinishActivity smooths it in place through this
     * reference.
     */
    public List<LatLng> getLocationList() {
        return locationList;
    }

    public List<Double> getHeartRateList() {
        return heartRateList;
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

    public List<KilometerListItem> getKilometerList() {
        return kilometerList;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getPlanName() {
        return planName;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * 0 when the model was built from live figures, or when the stored distance is at most 1e-5.
     */
    public double getAveragePace() {
        return averagePace;
    }

    public double getMaximumPace() {
        return maximumPace;
    }

    public double getAverageHeartRate() {
        return averageHeartRate;
    }

    public double getMaximumHeartRate() {
        return maximumHeartRate;
    }

    /**
     * Taken after smoothing in the file constructor, and from raw values in the other constructor.
     */
    public double getMaximumStepFrequency() {
        return maximumStepFrequency;
    }

    public double getAltitudeRaise() {
        return altitudeRaise;
    }

    public double getAltitudeFall() {
        return altitudeFall;
    }

    public double getMaximumAltitude() {
        return maximumAltitude;
    }

    public double getMinimumAltitude() {
        return minimumAltitude;
    }

    public double getAverageStepFrequency() {
        return averageStepFrequency;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPlanPackageOrder() {
        return planPackageOrder;
    }

    /**
     * Null when the file lacked the key, its value had no comma, or null was passed in.
     */
    public LatLng getStartLatLng() {
        return startLatLng;
    }
}
