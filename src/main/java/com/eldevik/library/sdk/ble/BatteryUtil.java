package com.eldevik.library.sdk.ble;

/**
 * Turns the band's battery reading (10 mV units, e.g. 400 = 4.00 V) into the level the screens
 * show: 0 high, 1 medium, 2 low.
 */
public class BatteryUtil {

    public static final int HIGH = 0;
    public static final int MEDIUM = 1;
    public static final int LOW = 2;

    private static final int HIGH_FROM = 390;
    private static final int MEDIUM_FROM = 360;
    /** A reading must pass a boundary by this much before the level leaves previousLevel. */
    private static final int MARGIN = 5;

    public static int getBatteryLevel(int battery, int previousLevel) {
        int level = levelOf(battery);
        if (level < previousLevel && levelOf(battery - MARGIN) == previousLevel
                || level > previousLevel && levelOf(battery + MARGIN) == previousLevel) {
            return previousLevel;
        }
        return level;
    }

    private static int levelOf(int battery) {
        if (battery >= HIGH_FROM) {
            return HIGH;
        }
        return battery >= MEDIUM_FROM ? MEDIUM : LOW;
    }
}
