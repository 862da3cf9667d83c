package com.eldevik.library.history;

/**
 * One run as the history list shows it (filled by HistoryModel from a RecordPackage row).
 */
class HistoryItem {
    int calorie;
    String distance;
    String duration;
    String date;
    String frequency;
    String heartRate;
    String speed;
    String fileName;
    int timeStamp;
    int imageIdentifier;
}
