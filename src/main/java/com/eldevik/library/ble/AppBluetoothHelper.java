package com.eldevik.library.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.data.UserInfo;

/**
 * BluetoothHelper for the user's bound WeCoach band. The band's advertisement carries its MAC in
 * bytes 5-10 and its firmware version in byte 11.
 */
public class AppBluetoothHelper extends BluetoothHelper {

    /** Weaker bands are not connected to (the same limit as BleService's). */
    public static final int MIN_RSSI = -90;
    /** Firmware from this version on sends the frames that the *2 algorithm decodes. */
    private static final int NEW_OAD_FIRMWARE = 2;

    public AppBluetoothHelper(Context context) {
        super(context);
    }

    /**
     * The MAC a WeCoach advertisement carries, as 12 lowercase hex digits (how UserInfo keeps the
     * bound band), or null when the record is too short.
     */
    public static String getMac(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length <= 22) {
            return null;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 5; i <= 10; i++) {
            mac.append(String.format("%02x", scanRecord[i] & 0xFF));
        }
        return mac.toString();
    }

    public static boolean isWeCoachBand(BluetoothDevice device, int rssi) {
        return BleConstants.DEVICE_NAME.equals(device.getName()) && rssi >= MIN_RSSI;
    }

    @Override
    protected boolean isTargetDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String bindMac = UserInfo.getUserInfo().getBindMac();
        return isWeCoachBand(device, rssi) && !bindMac.equals("") && bindMac.equals(getMac(scanRecord));
    }

    @Override
    protected void onTargetFound(BluetoothDevice device, byte[] scanRecord) {
        if (getBleCallback() != null) {
            getBleCallback().setIsNewOAD((scanRecord[11] & 0xFF) >= NEW_OAD_FIRMWARE);
        }
    }
}
