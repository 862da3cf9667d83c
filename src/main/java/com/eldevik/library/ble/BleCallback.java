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
     * Told on each connection whether the band runs the new firmware (whose frames the *2
     * algorithm decodes).
     */
    public void setIsNewOAD(boolean isNewOAD) {
    }
}
