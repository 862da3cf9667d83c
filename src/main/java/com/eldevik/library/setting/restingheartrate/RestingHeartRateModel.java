/*
 * Keeps the user's resting heart rate readings in memory, saves them to a local file as JSON and
 * uploads the same JSON after every change. Records are kept newest first. Every add, remove or
 * refresh pushes the list into HistoryListModel, whose list is what callers read and what
 * removeRecord positions index into. refreshData merges the file back in and drops entries that
 * share a timestamp, so a timestamp works as a record's key.
 */
package com.eldevik.library.setting.restingheartrate;

import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.runsdk.sync.OssUploadSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RestingHeartRateModel {

    private static final String RESTING_HEART_RATES = "resting_heart_rates";

    /**
     * Loaded from the file when the object is built, so saved records are already present, sorted,
     * before the constructor body runs.
     */
    private final List<HeartRateRecord> recordList = readRecordListFromFile();
    private final HistoryListModel historyListModel = new HistoryListModel();

    public RestingHeartRateModel() {
        // Fills the history model from the loaded records, so a new instance shows saved data
        // without a call to refreshData.
        historyListModel.refreshData(recordList);
    }

    public List<RestingHeartRateItem> getHistoryList() {
        return historyListModel.getHistoryList();
    }

    public void addRecord(int heartRate) {

        addToRecordList(heartRate);

        // The new record has the latest timestamp, so sorting moves it to the front before the
        // history is rebuilt.
        sortRecordList(recordList);

        historyListModel.refreshData(recordList);

        saveData();

    }

    private void addToRecordList(int heartRate) {
        HeartRateRecord record = new HeartRateRecord();
        record.setHeartRate(heartRate);
        // Timestamps are whole seconds, so two records added within the same second share a key
        // and collapse into one on the next refresh or save.
        record.setTimeStamp((int)(System.currentTimeMillis() / 1000));
        recordList.add(record);
    }

    public void removeRecord(int position) {

        // The position refers to the history list, so the record is found by its timestamp rather
        // than by its index in recordList.
        int timeStamp = historyListModel.getHistoryList().get(position).timeStamp;

        removeFromRecordList(timeStamp);

        // No sort is needed here because removing items keeps the remaining order.
        historyListModel.refreshData(recordList);

        saveData();

    }

    // Too high means more than 20% above the average, once at least 5 records exist.
    public boolean isTooHigh(int heartRate) {
        boolean tooHigh = false;
        if(recordList.size() >= 5) {
            float averageHeartRate = 0;
            for(HeartRateRecord record : recordList) {
                averageHeartRate += record.getHeartRate();
            }
            // Example: readings 50, 60, 60, 60 and 70 average 60, giving a limit of 72; 73 is too
            // high but 72 is not, since the test is strict.
            if(averageHeartRate / recordList.size() * 1.2 < heartRate) {
                tooHigh = true;
            }
        }
        return tooHigh;
    }

    private void removeFromRecordList(int timeStamp) {
        for(int i = 0; i < recordList.size(); i++) {
            if(recordList.get(i).getTimeStamp() == timeStamp) {
                recordList.remove(i);
            }
        }
    }

    public void refreshData() {
        int initialSize = recordList.size();
        List<HeartRateRecord> fileRecordList = readRecordListFromFile();
        recordList.addAll(fileRecordList);
        // Example: memory holds 3 records and the file holds the same 3 plus one more; after
        // addAll there are 7, deduplication leaves 4, and 4 > 3 triggers a save.
        sortRecordList(recordList);
        // Collections.sort is stable, so for equal timestamps the in-memory record stays ahead of
        // the one read from the file and is the one kept.
        removeDuplicatesInSortedList(recordList);
        if(recordList.size() > initialSize) {
            // Nothing is written or uploaded when the file added no new timestamps.
            saveData();
        }
        historyListModel.refreshData(recordList);
    }

    private void removeDuplicatesInSortedList(List<HeartRateRecord> sortedRecordList) {
        for(int i = 0; i < sortedRecordList.size() - 1; i++) {
            HeartRateRecord currentRecord = sortedRecordList.get(i);
            HeartRateRecord nextRecord = sortedRecordList.get(i + 1);
            // Equal timestamps sit next to each other only because the list is sorted first; the
            // later copy is dropped.
            if(currentRecord.getTimeStamp() == nextRecord.getTimeStamp()) {
                sortedRecordList.remove(i + 1);
            }
        }
    }

    private void saveData() {
        JSONObject heartRateObj = generateJson();
        // The same JSON string goes to the local file and to the asynchronous upload.
        FileUtils.saveToHeartRateFiles(heartRateObj.toString(), RESTING_HEART_RATES);
        OssUploadSync ossUploadSync = new OssUploadSync(MyApp.get());
        ossUploadSync.asyncUploadHeartRate(heartRateObj.toString());
    }

    private JSONObject generateJson() {
        Map<String, Integer> heartRateMap = new HashMap<>();
        for (HeartRateRecord record : recordList) {
            // Keys are timestamps as strings, e.g. {"resting_heart_rates": {"1000": 62}}; a
            // repeated timestamp keeps only the last record's value.
            heartRateMap.put("" + record.getTimeStamp(), record.getHeartRate());
        }

        Map<String, Map<String, Integer>> jsonMap = new HashMap<>();
        jsonMap.put(RESTING_HEART_RATES, heartRateMap);

        return new JSONObject(jsonMap);
    }

    private List<HeartRateRecord> readRecordListFromFile() {
        List<HeartRateRecord> fileRecordList = new ArrayList<>();
        String fileContent = FileUtils.readHeartRateFile(RESTING_HEART_RATES);
        // A missing or empty file yields an empty list rather than an error.
        if (fileContent == null || fileContent.equals("")) {
        } else {
            try {
                addToRecordList(fileRecordList, fileContent);
            } catch (JSONException e) {
                // On a JSON error, the records parsed before it are kept and still sorted.
                e.printStackTrace();
            }
            sortRecordList(fileRecordList);
        }
        return fileRecordList;
    }

    private void addToRecordList(List<HeartRateRecord> fileRecordList, String fileContent)
            throws JSONException {
        // Expects an object under the resting_heart_rates key, the format generateJson writes;
        // each key is parsed back into a timestamp and each value is read as an int heart rate.
        JSONObject restingHeartRates = (JSONObject) new JSONObject(fileContent).get(RESTING_HEART_RATES);
        Iterator<String> restingHeartRatesIterator = restingHeartRates.keys();
        while (restingHeartRatesIterator.hasNext()) {
            String timeStamp = restingHeartRatesIterator.next();
            int heartRate = (Integer) restingHeartRates.get(timeStamp);
            HeartRateRecord record = new HeartRateRecord();
            record.setHeartRate(heartRate);
            record.setTimeStamp(Integer.parseInt(timeStamp));
            fileRecordList.add(record);
        }
    }

    // Newest record first.
    private void sortRecordList(List<HeartRateRecord> recordList) {
        if (recordList != null) {
            Collections.sort(recordList, new Comparator<HeartRateRecord>() {
                @Override
                public int compare(HeartRateRecord lhs, HeartRateRecord rhs) {
                    if (lhs.getTimeStamp() == rhs.getTimeStamp()) {
                        return 0;
                    }
                    // Returning 1 when lhs is older puts larger timestamps first; equal timestamps
                    // compare as 0, so duplicates end up side by side.
                    return lhs.getTimeStamp() < rhs.getTimeStamp() ? 1 : -1;
                }
            });
        }
    }

}
