package com.eldevik.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;

import band.WeCoachBand;

import static org.robolectric.Shadows.shadowOf;

/**
 * The radio between the phone and a band stand-in, on Robolectric's Bluetooth shadows: the
 * phone's Bluetooth is on, the band's advertisement reaches every LE scan every 100 ms, and each
 * link the phone opens to the band is handed to the band with its service table.
 */
public class BandHost {

    public static WeCoachBand place(final WeCoachBand band) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice device = adapter.getRemoteDevice(band.getAddress());
        shadowOf(device).setName(WeCoachBand.NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowBluetoothGatt link = shadowOf(gatt);
                link.setGattCallback(band.accept(gatt, link.getGattCallback()));
                link.addDiscoverableService(band.getService());
                for (BluetoothGattCharacteristic c : band.getService().getCharacteristics()) {
                    link.allowCharacteristicNotification(c);
                }
            }
        });
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (band.isAdvertising()) {
                    for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        scan.onLeScan(device, band.getRssi(), band.getScanRecord());
                    }
                }
                handler.postDelayed(this, 100);
            }
        });
        return band;
    }
}
