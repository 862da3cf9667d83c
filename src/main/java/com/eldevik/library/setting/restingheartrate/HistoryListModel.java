/*
 * Turns a flat list of heart-rate records into rows for a history list. Records are split into
 * runs that share a calendar year and month. Each run becomes a title row carrying the run's
 * average, followed by one content row per record. Grouping compares only neighbouring records, so
 * each month appears once only if the input is already ordered by time.
 */
package com.eldevik.library.setting.restingheartrate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class HistoryListModel {

    /**
     * Null until refreshData first runs; each refresh replaces it with a new list rather than
     * clearing the old one.
     */
    private List<RestingHeartRateItem> historyList;

    /**
     * 刷新数据
     * @param recordList 原始记录
     */
    public void refreshData(List<HeartRateRecord> recordList) {
        historyList = new ArrayList<RestingHeartRateItem>();

        // Regroup record list
        List<List<HeartRateRecord>> recordMonthList = regroupByMonth(recordList);

        // Add record list by each month
        for(List<HeartRateRecord> recordsInOneMonth : recordMonthList) {
            addRecordsInThisMonth(recordsInOneMonth);
        }
    }

    /**
     * 返回数据
     * @return 数据
     */
    public List<RestingHeartRateItem> getHistoryList() {
        return historyList;
    }

    /**
     * 以月份重新组合原始数据
     * @param recordList 原始数据
     * @return 组合后的数据
     */
    private List<List<HeartRateRecord>> regroupByMonth(List<HeartRateRecord> recordList) {
        List<List<HeartRateRecord>> recordMonthList = new ArrayList<List<HeartRateRecord>>();
        List<HeartRateRecord> currentMonthRecordList = new ArrayList<HeartRateRecord>();

        // Start from the epoch so the first record always opens a new month
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(0);

        for(HeartRateRecord record : recordList) {
            Calendar currentCal = Calendar.getInstance();
            // Timestamps are in seconds; the long literal makes the millisecond product a long, so
            // it cannot overflow int.
            currentCal.setTimeInMillis(record.getTimeStamp() * 1000L);
            if(currentCal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR)
                    || currentCal.get(Calendar.MONTH) != lastCal.get(Calendar.MONTH)) {
                // When the first record arrives, the list opened before the loop is still empty
                // and is discarded here instead of being added.
                if(currentMonthRecordList.size() > 0) {
                    recordMonthList.add(currentMonthRecordList);
                }
                currentMonthRecordList = new ArrayList<HeartRateRecord>();
                lastCal = currentCal;
            }

            currentMonthRecordList.add(record);
        }

        // Flushes the last run, which the loop never closes; an empty input yields an empty
        // result.
        if(currentMonthRecordList.size()  > 0) {
            recordMonthList.add(currentMonthRecordList);
        }

        return recordMonthList;
    }

    private void addRecordsInThisMonth(List<HeartRateRecord> recordsInOneMonth) {
        // Calculate average heart rate
        int averageHeartRate = 0;
        for (HeartRateRecord record : recordsInOneMonth) {
            averageHeartRate += record.getHeartRate();
        }
        // Integer division truncates: 61 and 62 give 123 / 2 = 61. The size is never zero because
        // regroupByMonth emits only non-empty runs.
        averageHeartRate /= recordsInOneMonth.size();

        // Add title by month
        RestingHeartRateItem titleItem = new RestingHeartRateItem();
        titleItem.type = RestingHeartRateItem.title;
        titleItem.heartRate = averageHeartRate;
        // The title takes the first record's timestamp, which the adapter reduces to year and
        // month.
        titleItem.timeStamp = recordsInOneMonth.get(0).getTimeStamp();
        historyList.add(titleItem);

        // Add content for this month
        for (HeartRateRecord record : recordsInOneMonth) {
            RestingHeartRateItem contentItem = new RestingHeartRateItem();
            contentItem.type = RestingHeartRateItem.content;
            contentItem.heartRate = record.getHeartRate();
            contentItem.timeStamp = record.getTimeStamp();
            historyList.add(contentItem);
        }
    }

}
