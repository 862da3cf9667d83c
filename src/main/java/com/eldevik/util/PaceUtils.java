package com.eldevik.util;

import com.eldevik.library.data.UserInfo;

public class PaceUtils {

    /**
     * Returns true if no time is given or the speed given by
     * distance and time exceeds the allowed limit.
     */
    public static boolean isInputTooFast(double distance, int timeSec) {

        // A zero time counts as too fast without dividing. The limit is in distance units per
        // second.
        if (timeSec == 0 || distance / timeSec > 10.44932079414838) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Estimate the running time using distance
     * according to varied user gender.
     * @return The estimated time.
     */
    public static int estimateRunningTime(int distance) {

        UserInfo userInfo = UserInfo.getUserInfo();
        int runningTime = 0;
        if (userInfo.getGender() == 1) {
            // Truncated toward zero: distance 1001 gives 360 here and 480 in the other branch.
            runningTime = (int)(distance / 2.7777777777777777);
        } else {
            runningTime = (int)(distance / 2.0833333333333335);
        }
        return runningTime;
    }

    /**
     * Estimate the running distance using timeSec
     * according to varied user gender.
     * @return The estimated distance.
     */
    public static int estimateDistance(int timeSec) {

        UserInfo userInfo = UserInfo.getUserInfo();
        int distance = 0;
        if (userInfo.getGender() == 1) {
            // Truncated toward zero: 600 seconds gives 1666 here and 1250 in the other branch.
            distance = (int)(timeSec * 2.7777777777777777);
        } else {
            distance = (int)(timeSec * 2.0833333333333335);
        }
        return distance;
    }
}
