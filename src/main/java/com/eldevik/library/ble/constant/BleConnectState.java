package com.eldevik.library.ble.constant;

/**
 * Link states the helper reports through BleCallback.onConnectionStateChange. The codes are the
 * ordinals of bleservice.BleService.State where that has the same state (UNKNOWN, IDLE, SCANNING,
 * CONNECTED); SERVICE_IS_COVERED (services discovered) comes after them.
 */
public enum BleConnectState {
    INITIALED(0),
    DISCONNECTED(1),
    SCANNING(2),
    CONNECTED(5),
    SERVICE_IS_COVERED(7);

    private final int code;

    BleConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static BleConnectState getBleConnectState(int code) {
        for (BleConnectState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return INITIALED;
    }
}
