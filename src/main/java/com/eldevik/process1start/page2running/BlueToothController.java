/*
 * Connects to a heart-rate band through AppBluetoothHelper and relays its readings to a weakly
 * held BluetoothConnectionInterface. The constructor installs mBleCallback on the helper and binds
 * its service. connect and tryReconnect start a scan only while the adapter is enabled. The
 * callback passes step frequency, heart rate and battery straight through. A connection is
 * reported once per change to connected, but a disconnect is reported only if no connection has
 * been reported for the 120 seconds after the last disconnect event.
 */
package com.eldevik.process1start.page2running;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.eldevik.bleservice.RunBleCallback;
import com.eldevik.library.ble.AppBluetoothHelper;
import com.eldevik.library.ble.BleCallback;
import com.eldevik.library.ble.BluetoothHelper;
import com.eldevik.library.ble.constant.BleConnectState;
import com.eldevik.library.data.UserInfo;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BlueToothController {
    private final AppBluetoothHelper mBleHelper;
    /**
     * Held weakly, so events are dropped once the listener has been collected.
     */
    private final WeakReference<BluetoothConnectionInterface > connectionCallbackRef;//心率手环回调
    private static final long DISCONNECTION_DELAY = 120*1000L;
    /**
     * A later disconnect moves this forward, so the delayed check of an earlier disconnect no
     * longer sees enough elapsed time and does not report.
     */
    private long lastDisconnectionTimeStamp;
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * tryReconnect compares this field. It follows the connection reported to
     * updateBlueToothConnectionState.
     */
    private BleConnectState connectState = BleConnectState.INITIALED;
    /**
     * Whether the listener was last told it is connected. Any disconnect event clears it at once.
     */
    private boolean actualConnectionState;//实际连接状态标志
    /**
     * Field initializers run in declaration order, so RunBleCallback receives INITIALED. Later
     * changes to connectState do not alter that argument.
     */
    private final BleCallback mBleCallback= new RunBleCallback(connectState) {
        @Override
        public void updateCharacteristicNotification(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, boolean enabled) {
            mBleHelper.updateCharacteristicNotification(serviceUUID, characteristicUUID, descriptorUUID, enabled);
        }

        @Override
        public void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] values) {
            mBleHelper.writeCharacteristic(serviceUUID, characteristicUUID, values);
        }

        @Override
        public void updateBlueToothData(float stepFrequency, float heartrate) {
            BluetoothConnectionInterface connectionInterface = connectionCallbackRef.get();
            if (connectionInterface != null) {
                connectionInterface.updateBlueToothData(stepFrequency, heartrate);
            }
        }

        @Override
        public void updateBatteryData(int battery) {
            BluetoothConnectionInterface connectionInterface = connectionCallbackRef.get();
            if (connectionInterface != null) {
                connectionInterface.updateBatteryData(battery);
            }
        }

        @Override
        public void updateBlueToothConnectionState(boolean connected) {
            connectState = connected ? BleConnectState.CONNECTED : BleConnectState.DISCONNECTED;
            if (!connected) {
                lastDisconnectionTimeStamp = System.currentTimeMillis();
                actualConnectionState = false;
                // The no-argument Handler needs a Looper on the thread that delivers this
                // callback, and the check runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long currentTimeStamp = System.currentTimeMillis();
                        // For a disconnect at t=0, the check runs at about 120000 ms and passes at
                        // 119900 ms or more. It does not report if a connection was reported in
                        // between, or if a newer disconnect reset the timestamp, for example to 50
                        // s, which leaves only 70 s elapsed.
                        if (currentTimeStamp-lastDisconnectionTimeStamp >= DISCONNECTION_DELAY-100 && !actualConnectionState) {
                            //断开持续超过延时仍未重连，才回调断开
                            BluetoothConnectionInterface connectionInterface = connectionCallbackRef.get();
                            if (connectionInterface != null) {
                                connectionInterface.updateBlueToothConnectionState(false);

                            }
                        }
                    }
                }, DISCONNECTION_DELAY);

            } else {
                BluetoothConnectionInterface connectionInterface = connectionCallbackRef.get();
                // Repeated connected events produce one callback. If the listener is gone,
                // actualConnectionState stays false.
                if (connectionInterface != null && !actualConnectionState) {
                    connectionInterface.updateBlueToothConnectionState(connected);
                    actualConnectionState = connected;
                }
            }
        }

    };

    private final UserInfo userInfo = UserInfo.getUserInfo();

    /**
     * 构造方法
     *
     */
    public BlueToothController(BluetoothConnectionInterface connectionInterface, Context context) {
        //bluetooth
        mBleHelper = new AppBluetoothHelper(context);
        // The callback is installed before the service is bound.
        mBleHelper.setBleCallback(mBleCallback);

        /**
         * 方法描述：绑定蓝牙服务
         *
         * @param /null
         *
         */
        mBleHelper.bindService(new BluetoothHelper.OnBindListener() {
            @Override
            public void onServiceConnected() {
                mBleHelper.mConnCallback = null;
            }
        });

        //set callback & get adapter
        connectionCallbackRef = new WeakReference<>(connectionInterface);//activity
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    public void connect() {
        // With the adapter off, nothing happens.
        if (mBluetoothAdapter.isEnabled()) {
            connectDevice();
        }
    }

    public void tryReconnect() {
        // Scans again while the state is INITIALED or DISCONNECTED.
        if (connectState!=null && !connectState.equals(BleConnectState.CONNECTED) && mBluetoothAdapter.isEnabled()) {
            connectDevice();
        }
    }

    public void disconnect() {
        mBleHelper.disconnectDevice();
    }

    public void release() {
        mBleHelper.release();
    }

    /**
     * 方法描述：扫描并连接手环
     *
     * @param /null
     *
     */
    private void connectDevice() {
        mBleHelper.startScanDevice();
    }

    /**
     * 方法描述：蓝牙连接和数据接收接口
     *
     */
    public interface BluetoothConnectionInterface {

        /**
         * false arrives only after the 120-second quiet period.
         */
        void updateBlueToothConnectionState(boolean connected);

        void updateBlueToothData (float stepFrequency, float heartrate);

        void updateBatteryData(int battery);

    }

}
