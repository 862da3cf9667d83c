/*
 * Turns raw GATT events into device setup and sports data for subclasses. When a state change
 * reports the services ready, it schedules a timed series of configuration writes and notification
 * subscriptions. After that, data notifications are cached and decoded into a battery level. Each
 * heart notification is merged with that cache into one packet, which the subclass translates into
 * step frequency and heart rate. Subclasses perform the actual GATT writes and the display
 * updates.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.eldevik.library.ble.constant.BleConnectState;
import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.ble.BatteryUtil;

import java.util.UUID;

/**
 * 服务回调的统一接口，节约重复代码
 */
public abstract class AppBleCallback extends BleCallback {

	private static final String TAG = AppBleCallback.class.getName();

	/**
	 * 蓝牙回调的连接状态
	 */
	private BleConnectState connectState;
	/**
	 * 除心率数组以外的buff
	 */
	private final int[] normalDataBuffer = new int[15];

	/**
	 * 服务回调次数
	 */
	private int initCount = 0;

	/**
	 * 连接蓝牙的次数
	 */
	private int connectNum = 0;

	/**
	 * 电池电量
	 */
	private int batteryLevel = BatteryUtil.MEDIUM;

	public AppBleCallback(BleConnectState connectState) {
		this.connectState = connectState;
	}


	@Override
	public void onFailed(String msg) {
	}

	@Override
	public void onConnectionStateChange(int status, int newStatus){
		RunLog.i(TAG, "onConnectionStateChange: "+newStatus);
		connectState = BleConnectState.getBleConnectState(newStatus);
		// Every state change restarts the warm-up count, so the first nine data notifications
		// after a reconnect are ignored.
		initCount = 0;
		if (connectState == BleConnectState.SERVICE_IS_COVERED) {
			updateBlueToothConnectionState(true);
			// The first delay grows by 100 ms per earlier connection and is capped at 1000 ms:
			// connectNum 0 gives 500 ms, 3 gives 800 ms, and 5 or more gives 1000 ms. The later
			// steps follow at +100, +200, +300, +400 and +1000 ms, so the writes go out one at a
			// time in this order.
			int delayMillisecond = 500 + connectNum * 100;
			if (delayMillisecond > 1000) {
				delayMillisecond = 1000;
			}
			connectNum++;
			RunLog.w(TAG, "???????????????????");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "subscribe ???????");
					writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE, BleConstants.UUID_CONPRO_CONF2, BleConstants.CONPROMODEL);
				}
			}, delayMillisecond);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "subscribe ??????");
					writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE, BleConstants.UUID_WORKMODEL_CONF, BleConstants.CONFMODEL);
				}
			}, delayMillisecond + 100);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "subscribe ????");
					writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE, BleConstants.UUID_RANGE_CONF, BleConstants.RANGEMODEL);
				}
			}, delayMillisecond + 200);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "?????");
					updateCharacteristicNotification(BleConstants.UUID_WECOACH_SERVICE, BleConstants.RUN_UUID_READ_DATA, BleConstants.UUID_CCC, true);
				}
			}, delayMillisecond + 300);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "??????");
					writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE, BleConstants.UUID_OPEN_HEARTRATE, BleConstants.OPENHEARTRATEMODEL);
				}
			}, delayMillisecond + 400);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RunLog.i(TAG, "subscribe ????");
					updateCharacteristicNotification(BleConstants.UUID_WECOACH_SERVICE, BleConstants.UUID_DATA_HEARTRATE, BleConstants.UUID_CCC, true);
				}
			}, delayMillisecond + 1000);
		} else if (connectState == BleConnectState.DISCONNECTED) {
			updateBlueToothConnectionState(false);
		}
	}

	/**
	 * 更新蓝牙的连接状态，true为连接上，false为断开连接
	 * @param bleConnection
	 */
	public abstract void updateBlueToothConnectionState(boolean bleConnection);


	/**
	 * 更新蓝牙的运动数据
	 * @param running_stepF
	 * @param fHeartRate
	 */
	public abstract void updateBlueToothData(float running_stepF, float fHeartRate);


	/**
	 * 更新蓝牙的电量
	 * @param battery
	 */
	public abstract void updateBatteryData(int battery);

	/**
	 * 设置蓝牙的心率算法buffer
	 * @param heartFinalBytes
	 */
	public abstract void translate(int[] heartFinalBytes);

	/**
	 * 计算步频
	 */
	public abstract float calculateStepFrequency();

	/**
	 * 计算心率
	 */
	public abstract float calculateHeartRate();

	/**
	 * 开启或关闭特征值的通知
	 */
	public abstract void updateCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable);

	/**
	 * 向特征值写入数据
	 */
	public abstract void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value);

	@Override
	public void onCharacteristicWrite(UUID uuid, int status) {
	}

	@Override
	public void onCharacteristicNotification(UUID uuid, byte[] result) {
		if (uuid.equals(BleConstants.RUN_UUID_READ_DATA)) {
			// initCount counts only data notifications, and the first nine (counts 0 to 8) are
			// skipped. result must hold at least 15 bytes, or the indexing throws.
			if (initCount > 8) {
				for (int i = 0; i < 15; i++) {
					normalDataBuffer[i] = result[i] & 0xFF;
				}
				// Bytes 12 and 13 form a big-endian value; for example, 0x01 and 0x2C give 256 +
				// 44 = 300. BatteryUtil maps that value to a level using the previous level, which
				// starts at MEDIUM.
				int battery = (normalDataBuffer[12] << 8)
						+ normalDataBuffer[13];
				batteryLevel = BatteryUtil.getBatteryLevel(battery, batteryLevel);
				updateBatteryData(batteryLevel);
			}
			initCount++;
		} else if (uuid.equals(BleConstants.UUID_DATA_HEARTRATE)) {
			// This gate also depends on data notifications, so heart packets are dropped until
			// nine data notifications have arrived since the last state change.
			if (initCount > 8) {
				// The 29-slot packet holds fixed values at slots 0, 1, 27 and 28, the 15 cached
				// data bytes at 2 to 16, and the first 10 heart bytes at 17 to 26. The heart bytes
				// are copied signed, unlike the cached bytes, which are masked to 0 to 255.
				int[] heartFinalBytes = new int[29];
				heartFinalBytes[0] = -86;
				heartFinalBytes[1] = 0x55;
				heartFinalBytes[27] = -120;
				heartFinalBytes[28] = -120;
				for (int i = 0; i < 15; i++) {
					heartFinalBytes[i + 2] = normalDataBuffer[i];
				}
				for (int i = 0; i < 10; i++) {
					heartFinalBytes[i + 17] = result[i];
				}
				// translate must run before the two calculate calls, which read the outputs of the
				// packet just fed in.
				translate(heartFinalBytes);
				float running_stepF = calculateStepFrequency();
				float fHeartRate = calculateHeartRate();
				updateBlueToothData(running_stepF, fHeartRate);
			}
		}
	}

	@Override
	public void onDescriptorWrite(UUID uuid, int status) {

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {


	}
}
