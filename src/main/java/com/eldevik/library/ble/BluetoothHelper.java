/*
 * Drives one link at a time through scan, connect, service discovery and rescan. startScanDevice
 * starts the LE scan, and the scan callback hands a matching device to connect, which opens a GATT
 * client with a ten-second timeout. A CONNECTED event triggers discoverServices; a disconnect
 * event or the timeout goes to dropLink, which closes the client and scans again while mWanted
 * holds. Each platform callback is reposted to the main-thread handler and checked against the
 * current mGatt before it acts, so events of a closed link are dropped. Writes and notification
 * changes need discovered services, since characteristic() looks the service up on mGatt.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldevik.library.ble.constant.BleConnectState;
import com.eldevik.run.RunLog;

import java.util.UUID;

/**
 * Scans for a device, connects to it, looks for it again when the link drops, and carries GATT
 * writes and notifications between the device and a BleCallback. The platform reports scans and
 * GATT events on its own threads; the BleCallback hears everything on the main thread.
 */
public abstract class BluetoothHelper {

    public interface OnBindListener {
        void onServiceConnected();
    }

    private static final String TAG = "BluetoothHelper";
    /** A connection attempt that has not come up by then is given up and the scan starts again. */
    private static final long CONNECT_TIMEOUT = 10 * 1000L;

    /** Told once bindService has the Bluetooth service at hand; a listener may clear it. */
    public OnBindListener mConnCallback;

    /**
     * The application context, so the helper does not keep alive the Activity or Service it was
     * built with.
     */
    protected final Context mContext;
    /**
     * Main-looper handler: every scan and GATT event is reposted here, the connect timeout runs
     * here, and release clears whatever is still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled lazily by adapter(); stays null when the system has no Bluetooth manager or adapter,
     * and each later call then looks again.
     */
    private BluetoothAdapter mAdapter;
    private BleCallback mBleCallback;
    /**
     * The current GATT client: set by connect and cleared only by dropLink and release. Events
     * carrying any other BluetoothGatt are ignored by comparing against it.
     */
    private BluetoothGatt mGatt;
    /**
     * The device of the last connect call, kept after the link drops so reconnectPreviousDevice
     * can skip the scan.
     */
    private BluetoothDevice mPreviousDevice;
    /**
     * True only from a successful startLeScan until stopScan; scan results handled while it is
     * false are ignored.
     */
    private boolean mScanning;
    /** The link is wanted: from startScanDevice/reconnectPreviousDevice until disconnectDevice/release. */
    private boolean mWanted;

    public BluetoothHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Whether a device found by the scan is the one to connect to. */
    protected abstract boolean isTargetDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Null is allowed: setState and fail then only log, and GATT events are dropped.
     */
    public void setBleCallback(BleCallback bleCallback) {
        mBleCallback = bleCallback;
    }

    /**
     * Gets the platform's Bluetooth service and its adapter, then tells mConnCallback.
     */
    public void bindService(OnBindListener listener) {
        mConnCallback = listener;
        adapter();
        // The listener hears this even when adapter() found no adapter; startScanDevice reports
        // that case when it is called.
        if (mConnCallback != null) {
            mConnCallback.onServiceConnected();
        }
    }

    public void startScanDevice() {
        // Set before the early returns, so a link that is already up or being built still counts
        // as wanted and is scanned for again after it drops.
        mWanted = true;
        // An existing GATT client or running scan means nothing new starts, so repeated calls
        // never open a second scan or link.
        if (mGatt != null || mScanning) {
            return;
        }
        BluetoothAdapter adapter = adapter();
        // Bluetooth is off or missing: the failure is reported and mWanted stays true, so a later
        // call can still start the scan.
        if (adapter == null || !adapter.isEnabled()) {
            fail("蓝牙未打开");
            return;
        }
        // startLeScan returns false when the platform refuses; mScanning then stays false, so a
        // retry is not blocked.
        mScanning = adapter.startLeScan(mScanCallback);
        if (mScanning) {
            setState(BluetoothGatt.GATT_SUCCESS, BleConnectState.SCANNING);
        } else {
            fail("无法扫描设备");
        }
    }

    /** Connects again to the device of the last connection, or scans when there was none. */
    public void reconnectPreviousDevice() {
        mWanted = true;
        if (mGatt != null) {
            mGatt.connect();
        } else if (mPreviousDevice != null) {
            // Stopping the scan first clears mScanning, so a scan result still queued on the
            // handler cannot start a second connect.
            stopScan();
            connect(mPreviousDevice);
        } else {
            startScanDevice();
        }
    }

    public void disconnectDevice() {
        // Cleared first so the DISCONNECTED event that follows reaches dropLink with mWanted false
        // and does not restart the scan.
        mWanted = false;
        stopScan();
        mHandler.removeCallbacks(mConnectTimeout);
        if (mGatt != null) {
            // Only disconnects: mGatt is kept until the platform's DISCONNECTED event reaches
            // dropLink, which closes it.
            mGatt.disconnect();
        }
    }

    /** Ends everything: scan, link and callbacks. */
    public void release() {
        disconnectDevice();
        // Closing and clearing mGatt here makes the later DISCONNECTED event fail the gatt !=
        // mGatt check, so nothing is reported for it.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mBleCallback = null;
        // Drops every runnable still queued, including platform events posted before this call.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        if (characteristic != null) {
            characteristic.setValue(value);
            // mGatt is non-null here because characteristic() returns null whenever it is. The
            // platform returns false when it won't start the write, for instance while another
            // GATT operation is pending; success arrives later through onCharacteristicWrite.
            if (!mGatt.writeCharacteristic(characteristic)) {
                fail("写入失败: " + characteristicUuid);
            }
        }
    }

    /**
     * Two steps: register the characteristic with the local GATT client, then write the enable or
     * disable value to its descriptor on the device; the result comes back through
     * onDescriptorWrite.
     */
    public void updateCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,
                                                 boolean enable) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        // A missing descriptor or a refused local registration is reported, and nothing is written
        // to the device.
        if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, enable)) {
            fail("无法设置通知: " + characteristicUuid);
            return;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mGatt.writeDescriptor(descriptor);
    }

    /**
     * Returns null, after reporting it through fail, when there is no link, when the service is
     * not found (for example before discovery finished) or when the service lacks the
     * characteristic.
     */
    private BluetoothGattCharacteristic characteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            fail("没有特征值: " + characteristicUuid);
        }
        return characteristic;
    }

    private BluetoothAdapter adapter() {
        if (mAdapter == null) {
            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = manager == null ? null : manager.getAdapter();
        }
        return mAdapter;
    }

    /**
     * adapter() is non-null here, because mScanning is only set after startLeScan succeeded on it.
     */
    private void stopScan() {
        if (mScanning) {
            mScanning = false;
            adapter().stopLeScan(mScanCallback);
        }
    }

    /**
     * Stores the device before connecting, so reconnectPreviousDevice reuses it even when
     * connectGatt gave no client.
     */
    private void connect(BluetoothDevice device) {
        mPreviousDevice = device;
        // autoConnect false asks for a direct connection attempt. On failure mGatt stays null, so
        // the next startScanDevice is not blocked.
        mGatt = device.connectGatt(mContext, false, mGattCallback);
        if (mGatt == null) {
            fail("无法连接设备");
            return;
        }
        mGatt.connect();
        mHandler.postDelayed(mConnectTimeout, CONNECT_TIMEOUT);
    }

    /** Closes the link; while it is wanted, the scan looks for the device again. */
    private void dropLink(int status) {
        // A timeout left pending could otherwise drop the next link built after the rescan.
        mHandler.removeCallbacks(mConnectTimeout);
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        setState(status, BleConnectState.DISCONNECTED);
        // True unless disconnectDevice or release ran, so an unexpected drop or a timeout rescans
        // while a requested disconnect does not.
        if (mWanted) {
            startScanDevice();
        }
    }

    private void setState(int status, BleConnectState state) {
        RunLog.i(TAG, "state " + state);
        if (mBleCallback != null) {
            mBleCallback.onConnectionStateChange(status, state.getCode());
        }
    }

    private void fail(String msg) {
        RunLog.w(TAG, msg);
        if (mBleCallback != null) {
            mBleCallback.onFailed(msg);
        }
    }

    /**
     * Gives up a connect that has not reached CONNECTED. disconnect cancels the attempt, then
     * dropLink closes the client, reports DISCONNECTED with GATT_FAILURE and rescans when wanted.
     * Because mGatt is null afterwards, the platform's own DISCONNECTED for that client is
     * ignored.
     */
    private final Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            if (mGatt != null) {
                mGatt.disconnect();
            }
            dropLink(BluetoothGatt.GATT_FAILURE);
        }
    };

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With two advertisements of the bound band queued, the first stops the scan
                    // and connects, and the second finds mScanning false.
                    if (mScanning && isTargetDevice(device, rssi, scanRecord)) {
                        stopScan();
                        connect(device);
                    }
                }
            });
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // Connecting and disconnecting states are ignored; only the two end states
                    // act.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mHandler.removeCallbacks(mConnectTimeout);
                        setState(status, BleConnectState.CONNECTED);
                        // SERVICE_IS_COVERED follows from onServicesDiscovered once this discovery
                        // finishes.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        dropLink(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt || mBleCallback == null) {
                        return;
                    }
                    // The callback hears the raw result first, failures included, and then the
                    // state change or failure report follows.
                    mBleCallback.onServicesDiscovered(gatt, status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        setState(status, BleConnectState.SERVICE_IS_COVERED);
                    } else {
                        fail("发现服务失败: " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            final UUID uuid = characteristic.getUuid();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt && mBleCallback != null) {
                        mBleCallback.onCharacteristicWrite(uuid, status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final UUID uuid = descriptor.getUuid();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt && mBleCallback != null) {
                        mBleCallback.onDescriptorWrite(uuid, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            // The characteristic is the platform's object, and a later notification can replace
            // its value before the posted runnable runs; the copy keeps this notification's bytes.
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt && mBleCallback != null) {
                        mBleCallback.onCharacteristicNotification(uuid, value);
                    }
                }
            });
        }
    };
}
