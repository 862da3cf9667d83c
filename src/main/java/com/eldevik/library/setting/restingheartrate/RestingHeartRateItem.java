/*
 * Row of the history list: a month title or one measurement.
 */
package com.eldevik.library.setting.restingheartrate;

public class RestingHeartRateItem {
    public static final int title = 1;
    public static final int content = 2;
    int type;
    int heartRate;
    int timeStamp;
}
