package com.eldevik.library.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.data.UserInfo;

/**
 * BluetoothHelper for the user's bound WeCoach band. The band's advertisement carries its MAC in
 * bytes 5-10.
 */
public class AppBluetoothHelper extends BluetoothHelper {

    /** Weaker bands are not connected to (the same limit as BleService's). */
    public static final int MIN_RSSI = -90;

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
}
