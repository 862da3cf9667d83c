/*
 * Formats and parses both units with integer division and remainders, and isTimeStampToday
 * compares year and day of year in the device's default time zone.
 */
package com.eldevik.library.sdk.utils;

import java.util.Calendar;

/**
 * Times are seconds, shown as HH:mm:ss; paces are seconds per kilometre, shown as 5'30''.
 */
public class TimeUtils {

    public static String intToTime(int seconds) {
        // 3725 gives 01:02:05; hours are not wrapped at 24.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The inverse of intToTime; also takes mm:ss.
     */
    public static int timeToInt(String time) {
        int seconds = 0;
        for (String part : time.trim().split(":")) {
            // Each part multiplies the running total by 60, so 01:02:05 gives 3725 and 02:05 gives
            // 125; a part that isn't a number throws NumberFormatException.
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    public static String intToPace(int secondsPerKm) {
        // 330 gives 5'30''.
        return String.format("%d'%02d''", secondsPerKm / 60, secondsPerKm % 60);
    }

    public static int paceToInt(String pace) {
        // 5'30'' loses its closing quotes, splits on the single quote into 5 and 30, and gives
        // 330.
        String[] parts = pace.replace("''", "").split("'");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    public static boolean isTimeStampToday(int unixSeconds) {
        Calendar day = Calendar.getInstance();
        // Multiplying by 1000L widens to long, so timestamps past about 2.1 million seconds don't
        // overflow int.
        day.setTimeInMillis(unixSeconds * 1000L);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
