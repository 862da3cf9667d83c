package com.eldevik.library.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * What BluetoothHelper reports, always on the main thread. newStatus in onConnectionStateChange is
 * a constant.BleConnectState code.
 */
public abstract class BleCallback {

    public abstract void onFailed(String msg);

    public abstract void onConnectionStateChange(int status, int newStatus);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onCharacteristicWrite(UUID uuid, int status);

    public abstract void onDescriptorWrite(UUID uuid, int status);

    public abstract void onCharacteristicNotification(UUID uuid, byte[] value);

    /**
     * Whether the band runs the new firmware, for callbacks that keep its algorithm state apart
     * (the *2 functions of Algorithm). The helpers here never set it, so that stays false.
     */
    public void setIsNewOAD(boolean isNewOAD) {
    }
}
