/*
 * Event holding one integer battery level set at construction.
 */
package com.eldevik.library.event;

public class RefreshBatteryEvent {
    public int batteryLevel;

    public RefreshBatteryEvent(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
