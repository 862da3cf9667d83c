/*
 * Drives an AppBluetoothHelper on request: scanning, reconnecting and disconnecting. It forwards
 * cadence, heart rate, battery and connection changes from its BleCallback to a weakly held
 * listener. A loss is reported only if no reconnect comes within two minutes, unless instant
 * notification is on, and a connection is reported once per change. connectState follows the last
 * reported link and decides whether tryReconnect scans or reconnects the previous device.
 */
package com.eldevik.runsdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.eldevik.library.ble.AppBluetoothHelper;
import com.eldevik.library.ble.BleCallback;
import com.eldevik.library.ble.BluetoothHelper;
import com.eldevik.library.ble.constant.BleConnectState;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BlueToothController {
    /**
     * Held weakly so the controller does not keep the listener alive, and each forward skips the
     * call once it has been cleared.
     */
    private final WeakReference<BluetoothConnectionInterface> connectionCallbackRef;

    public interface BluetoothConnectionInterface {
        /**
         * 更新蓝牙数据接口
         *
         * @param cadence       步频
         * @param instantHeartRate 瞬时心率
         */
        void updateBlueToothData(float cadence, float instantHeartRate);

        /**
         * 更新蓝牙的实际连接情况
         *
         * @param connection true：连接已建立；false：连接断开
         */
        void updateBlueToothConnectionState(boolean connection);

        /**
         * 接受获得的电池信息
         *
         * @param batteryLevel 电量
         */
        void updateBatteryData(int batteryLevel);
    }

    private final AppBluetoothHelper mBleHelper;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * When true, a loss is also reported at once, and the delayed report still follows if the link
     * stays down, so the listener can get false twice.
     */
    private boolean notifyConnectionStateInstantly;
    /**
     * Becomes true once a connection has been reported and is lowered on each loss; it stops
     * repeated true reports and cancels a pending delayed false.
     */
    private boolean actualConnectionState = false;
    // Follows the connection reported to updateBlueToothConnectionState; tryReconnect reads it.
    private BleConnectState connectState = BleConnectState.INITIALED;
    /**
     * Field initializers run in order, so the base class receives INITIALED, and later
     * reassignments of connectState do not change what it was given.
     */
    private final BleCallback mBleCallback = new RunBleCallback(connectState) {

        @Override
        public void updateCharacteristicNotification(UUID serviceUUID, UUID charUUID, UUID descriptorUUID, boolean isEnable) {
            mBleHelper.updateCharacteristicNotification(serviceUUID, charUUID, descriptorUUID, isEnable);
        }

        @Override
        public void writeCharacteristic(UUID serviceUUID, UUID charUUID, byte[] values) {
            mBleHelper.writeCharacteristic(serviceUUID, charUUID, values);
        }

        @Override
        public void updateBlueToothData(float cadence, float heartRate) {
            BluetoothConnectionInterface callback = connectionCallbackRef.get();
            if (callback != null)
                callback.updateBlueToothData(cadence, heartRate);

        }

        @Override
        public void updateBatteryData(int batteryLevel) {
            BluetoothConnectionInterface callback = connectionCallbackRef.get();
            if (callback != null)
                callback.updateBatteryData(batteryLevel);
        }

        @Override
        public void updateBlueToothConnectionState(boolean newConnectionState) {
            connectState = newConnectionState ? BleConnectState.CONNECTED : BleConnectState.DISCONNECTED;
            // A connection is told once, below, when it changes; only a loss is told at once here.
            if (notifyConnectionStateInstantly && !newConnectionState) {
                BluetoothConnectionInterface callback = connectionCallbackRef.get();
                if (callback != null)
                    callback.updateBlueToothConnectionState(newConnectionState);
            }

            if (!newConnectionState) {
                // Restarted on each loss, so only the latest loss's runnable reports: with losses
                // at 0 s and 60 s, the first runnable at 120 s sees 60 s elapsed and skips, while
                // the second at 180 s reports if the link is still down.
                lastDisconnectionTimeStamp = System.currentTimeMillis();
                actualConnectionState = false;
                //延迟2分钟，期间仍未重新连接才通知连接断开
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed counts uptime while this compares wall-clock milliseconds,
                        // and the 100 ms margin absorbs small differences between them.
                        if (System.currentTimeMillis() - lastDisconnectionTimeStamp >= DISCONNECTION_DELAY - 100) {
                            if (!actualConnectionState) {
                                BluetoothConnectionInterface callback = connectionCallbackRef.get();
                                if (callback != null)
                                    callback.updateBlueToothConnectionState(false);
                            }
                        }

                    }
                }, DISCONNECTION_DELAY);
            } else {
                BluetoothConnectionInterface callback = connectionCallbackRef.get();
                // Reported only on a change from not connected; if the listener is gone, the flag
                // stays false and the next connect tries again.
                if (callback != null && !actualConnectionState) {
                    callback.updateBlueToothConnectionState(true);
                    actualConnectionState = true;
                }
            }
        }
    };

    /**
     * 2 × 60 × 1000 = 120,000 ms.
     */
    private static final long DISCONNECTION_DELAY = 2 * 60 * 1000;
    private long lastDisconnectionTimeStamp;

    public BlueToothController(BluetoothConnectionInterface connectionCallback, Context context) {
        mBleHelper = new AppBluetoothHelper(context);
        mBleHelper.setBleCallback(mBleCallback);

        //服务绑定后将mConnCallback置空
        mBleHelper.bindService(new BluetoothHelper.OnBindListener() {
            @Override
            public void onServiceConnected() {
                mBleHelper.mConnCallback = null;
            }
        });

        this.connectionCallbackRef = new WeakReference<>(connectionCallback);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void connect() {
        //蓝牙已打开时进行扫描
        if (mBluetoothAdapter.isEnabled()) {
            mBleHelper.startScanDevice();
        }
    }

    public void tryReconnect() {
        // CONNECTED and any other unlisted state do nothing, while DISCONNECTED reconnects the
        // previous device instead of scanning.
        if (connectState != null && mBluetoothAdapter.isEnabled()) {
            if (connectState.equals(BleConnectState.INITIALED) || connectState.equals(BleConnectState.SCANNING)) {
                mBleHelper.startScanDevice();
            } else if (connectState.equals(BleConnectState.DISCONNECTED)) {
                mBleHelper.reconnectPreviousDevice();
            }
        }
    }

    public void setNotifyConnectionStateInstantly(boolean notifyConnectionStateInstantly) {
        this.notifyConnectionStateInstantly = notifyConnectionStateInstantly;
    }

    public void disconnect() {
        mBleHelper.disconnectDevice();
    }

    public void release() {
        mBleHelper.release();
    }

}
