package com.eldevik.library.sdk.ble;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.ble.AppBluetoothHelper;
import com.eldevik.library.ble.BleCallback;
import com.eldevik.library.ble.BluetoothHelper;
import com.eldevik.library.ble.constant.BleConnectState;
import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The bind dialog: scans for WeCoach bands, lists those found, connects to the one picked and,
 * once its band service is there, hands its MAC to the OnBindSuccessListener.
 */
public class BindWeCoachDevice {

    public interface OnBindSuccessListener {
        void onBindSuccess(String macAddress);
    }

    private static final long SCAN_PERIOD = 5 * 1000L;
    private static final long BIND_TIMEOUT = 15 * 1000L;

    private final Activity mActivity;
    private final OnBindSuccessListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private final List<String> mMacs = new ArrayList<String>();
    private BluetoothAdapter mBluetoothAdapter;
    private Dialog mDialog;
    private View mProgress;
    private TextView mHint;
    private BaseAdapter mListAdapter;
    private BluetoothHelper mHelper;
    private int mConnecting = -1;

    public BindWeCoachDevice(Activity activity, OnBindSuccessListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void showDialog() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(mActivity, "请打开蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_device_selection);
        mProgress = mDialog.findViewById(R.id.progress);
        mHint = (TextView) mDialog.findViewById(R.id.hint);
        ListView listView = (ListView) mDialog.findViewById(R.id.listView);
        mListAdapter = new DeviceAdapter();
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mConnecting < 0) {
                    bind(position);
                }
            }
        });
        mDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopScan();
                releaseHelper();
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        mDialog.show();
        mBluetoothAdapter.startLeScan(mScanCallback);
        mHandler.postDelayed(mScanEnd, SCAN_PERIOD);
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = AppBluetoothHelper.getMac(scanRecord);
                    if (AppBluetoothHelper.isWeCoachBand(device, rssi) && mac != null && !mMacs.contains(mac)) {
                        mDevices.add(device);
                        mMacs.add(mac);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            mProgress.setVisibility(View.GONE);
            if (mDevices.isEmpty()) {
                mHint.setText(R.string.sdk_connection_failure);
            } else {
                mHint.setVisibility(View.GONE);
            }
        }
    };

    private void stopScan() {
        mHandler.removeCallbacks(mScanEnd);
        mBluetoothAdapter.stopLeScan(mScanCallback);
    }

    private void bind(int position) {
        mScanEnd.run();
        mConnecting = position;
        mListAdapter.notifyDataSetChanged();
        final String mac = mMacs.get(position);
        mHelper = new BluetoothHelper(mActivity) {
            @Override
            protected boolean isTargetDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                return mac.equals(AppBluetoothHelper.getMac(scanRecord));
            }
        };
        mHelper.setBleCallback(new BleCallback() {
            @Override
            public void onConnectionStateChange(int status, int newStatus) {
                if (newStatus == BleConnectState.SERVICE_IS_COVERED.getCode()) {
                    releaseHelper();
                    mDialog.dismiss();
                    mListener.onBindSuccess(mac);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (gatt.getService(BleConstants.UUID_WECOACH_SERVICE) == null) {
                    bindFailed();
                }
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onCharacteristicWrite(UUID uuid, int status) {
            }

            @Override
            public void onDescriptorWrite(UUID uuid, int status) {
            }

            @Override
            public void onCharacteristicNotification(UUID uuid, byte[] value) {
            }
        });
        mHelper.startScanDevice();
        mHandler.postDelayed(mBindTimeout, BIND_TIMEOUT);
    }

    private final Runnable mBindTimeout = new Runnable() {
        @Override
        public void run() {
            bindFailed();
        }
    };

    private void bindFailed() {
        releaseHelper();
        mConnecting = -1;
        mListAdapter.notifyDataSetChanged();
        Toast.makeText(mActivity, R.string.app_sdk_device_bind_ble_connect_failed, Toast.LENGTH_SHORT).show();
    }

    private void releaseHelper() {
        mHandler.removeCallbacks(mBindTimeout);
        if (mHelper != null) {
            mHelper.release();
            mHelper = null;
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : mActivity.getLayoutInflater().inflate(R.layout.bluetooth_device_selection_list_item, parent, false);
            ((TextView) view.findViewById(R.id.name)).setText(mDevices.get(position).getName());
            ((TextView) view.findViewById(R.id.status)).setText(position == mConnecting ? "连接中…"
                    : mDevices.get(position).getAddress());
            return view;
        }
    }
}
