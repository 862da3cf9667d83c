/*
 * Reads a saved run file back into the pieces FinishActivityModel needs: the parsed JSON object,
 * the route, sample arrays, kilometer splits, integers and the start point. getJSONObject runs
 * first and each other reader takes its result, catching JSONException so a missing or wrongly
 * typed key gives an empty list, the given default or null instead of an exception. The key
 * constants are shared with FinishActivityModel.saveToFile, which writes the same layout.
 */
package com.eldevik.library.finish.model;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FinishFileUtils {
    /**
     * JSON keys written by saveToFile and read here; changing one stops files written with the old
     * key from yielding that value.
     */
    public static final String ROUTE_LIST = "route";
    public static final String DETAILS_MAP = "details";
    public static final String KILOMETER_LIST = "fragments";
    public static final String START_LATLNG = "startLatLng";

    /**
     * Returns an empty object, never null, when the file reads as null or its text is not valid
     * JSON.
     */
    public static JSONObject getJSONObject(String fileName) {
        JSONObject jsonObject = new JSONObject();

        try {
            if(FileUtils.readRunFile(fileName) != null) {
                jsonObject = new JSONObject(FileUtils.readRunFile(fileName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Splits each "lat,lng" string from generateRouteList back into a point; a missing "route" key
     * gives an empty list. Only JSONException is caught, so an entry that is not a string of two
     * numbers throws ClassCastException, ArrayIndexOutOfBoundsException or NumberFormatException
     * out of this method.
     */
    public static List<LatLng> getLocationList(JSONObject jsonObject) {
        List<LatLng> locationList = new ArrayList<>();

        try {
            JSONArray routeList = (JSONArray)jsonObject.get(ROUTE_LIST);

            for (int i = 0; i < routeList.length(); ++i) {
                String[] values = ((String)routeList.get(i)).split(",");
                Double lat = Double.parseDouble(values[0]);
                Double lng = Double.parseDouble(values[1]);
                LatLng latlng = new LatLng(lat, lng);
                locationList.add(latlng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationList;
    }

    /**
     * A missing array gives an empty list. If a later element is not numeric, getDouble throws and
     * the list keeps the elements already added, so [1, 2, "x"] yields [1.0, 2.0].
     */
    public static List<Double> getDoubleList(String arrayName, JSONObject jsonObject) {
        List<Double> dataList = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(arrayName);

            for (int i = 0; i < jsonArray.length(); i++) {
                Double value = jsonArray.getDouble(i);
                dataList.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }

    /**
     * Builds the items, then flags the shortest split as fastest and the longest as slowest; the
     * flags are not read from the file and are recomputed on each load, and a single item is both.
     * If building the items throws, the empty list created above is returned.
     */
    public static List<KilometerListItem> getKilometerList(JSONObject jsonObject) {
        List<KilometerListItem> kilometerList = new ArrayList<>();

        try {
            JSONArray kilometerListJSONArray = jsonObject.getJSONArray(KILOMETER_LIST);

            kilometerList = convertToKilometerList(kilometerListJSONArray);

            int fastestItemIndex = calculateFastestItemIndex(kilometerListJSONArray);
            int slowestItemIndex = calculateSlowestItemIndex(kilometerListJSONArray);

            // Guards the empty array, where both indexes stay 0 and get(0) would throw.
            if(kilometerList.size() > 0) {
                kilometerList.get(fastestItemIndex).isFastest = true;
                kilometerList.get(slowestItemIndex).isSlowest = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return kilometerList;
    }

    /**
     * Keeps a running total of durations: [300, 310, 290] gives accumulated durations 300, 610 and
     * 900.
     */
    private static List<KilometerListItem> convertToKilometerList(JSONArray kilometerListJSONArray) throws JSONException {
        List<KilometerListItem> kilometerList = new ArrayList<>();
        int accumulatedDuration = 0;
        for (int i = 0; i < kilometerListJSONArray.length(); ++i) {
            JSONObject kilometer = kilometerListJSONArray.getJSONObject(i);
            KilometerListItem item = new KilometerListItem(kilometer);
            accumulatedDuration += item.duration;
            item.accumulatedDuration = accumulatedDuration;
            kilometerList.add(item);
        }
        return kilometerList;
    }

    /**
     * Index of the smallest duration; the strict < keeps the first of equal minima, so [300, 280,
     * 320, 280] gives 1. Each item is parsed from JSON again rather than taken from the converted
     * list.
     */
    private static int calculateFastestItemIndex(JSONArray kilometerListJSONArray) throws JSONException {
        int fastestValueSoFar = Integer.MAX_VALUE;
        int fastestItemIndex = 0;
        for(int i = 0; i < kilometerListJSONArray.length(); ++i) {
            JSONObject kilometer = kilometerListJSONArray.getJSONObject(i);
            KilometerListItem item = new KilometerListItem(kilometer);
            if(item.duration < fastestValueSoFar) {
                fastestValueSoFar = item.duration;
                fastestItemIndex = i;
            }
        }
        return fastestItemIndex;
    }

    /**
     * Index of the largest duration, first one on ties: [300, 280, 320, 280] gives 2.
     */
    private static int calculateSlowestItemIndex(JSONArray kilometerListJSONArray) throws JSONException {
        int slowestValueSoFar = Integer.MIN_VALUE;
        int slowestItemIndex = 0;
        for(int i = 0; i < kilometerListJSONArray.length(); ++i) {
            JSONObject kilometer = kilometerListJSONArray.getJSONObject(i);
            KilometerListItem item = new KilometerListItem(kilometer);
            if(item.duration > slowestValueSoFar) {
                slowestValueSoFar = item.duration;
                slowestItemIndex = i;
            }
        }
        return slowestItemIndex;
    }

    /**
     * Returns defaultValue when the key is missing or its value cannot be read as an int.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        int value = defaultValue;

        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Null when the key is absent or the string has fewer than two comma-separated parts; a part
     * that is not a number throws NumberFormatException, which is not caught here.
     */
    public static LatLng getStartLatLng(JSONObject jsonObject) {
        LatLng startLatLng = null;
        try {
            String startLatLngStr = jsonObject.getString(START_LATLNG);

            if(startLatLngStr != null) {
                String[] startLatLngArr = startLatLngStr.split(",");
                if(startLatLngArr.length >= 2) {
                    startLatLng = new LatLng(Double.parseDouble(startLatLngArr[0]), Double.parseDouble(startLatLngArr[1]));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return startLatLng;
    }
}
