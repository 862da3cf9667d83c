/*
 * Carries one period's totals along with the date and interval kind used to build its chart label.
 */
package com.eldevik.library.event;

import java.util.Calendar;
import java.util.Date;

public class RefreshBarChartEvent {

    public double distance;
    public double duration;
    public double pace;
    public double heat;
    public double heartRate;//心率
    public java.util.Date date;
    public int interval;//柱状图间距类型 （1按天 2按周 3按月）


    /**
     * date must be set before calling; months are shifted by one because Calendar.MONTH counts
     * from zero, and unknown intervals fall back to the per-day format.
     */
    public String getDateText() {
        String dateText = "";

        int month;
        int dayOfMonth;
        int dayOfWeek;
        Date firstDayOfWeek;
        Date lastDayOfWeek;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        switch (interval) {
            case 1: {
                dateText = month + "." + dayOfMonth;
            }
            break;

            case 2: {
                // Days back to Monday: DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Monday gives 0,
                // Wednesday (4) gives 2, and Sunday's -1 wraps to 6, making Sunday the week's last
                // day.
                int diff = dayOfWeek - 2;
                if (diff < 0) {
                    diff = diff + 7;
                }

                // Steps whole days in milliseconds from the given instant, so for a Wednesday the
                // range runs two days back and 6 - 2 = 4 days ahead.
                firstDayOfWeek = new Date(date.getTime() - diff * 86400000);
                lastDayOfWeek = new Date(date.getTime() + (6 - diff) * 86400000);

                calendar.setTime(firstDayOfWeek);
                int month1 = calendar.get(Calendar.MONTH) + 1;
                int day1 = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTime(lastDayOfWeek);
                int month2 = calendar.get(Calendar.MONTH) + 1;
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);

                dateText = month1 + "." + day1 + "~" + month2 + "." + day2;
            }
            break;

            case 3: {
                dateText = month + "月";
            }
            break;

            default: {
                dateText = month + "." + dayOfMonth;
            }
        }

        return dateText;
    }
}
