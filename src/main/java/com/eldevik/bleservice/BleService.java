/*
 * Runs a bound Android service that scans for a BLE band by its advertised name and connects when
 * a hex slice of the scan record equals the user's bound MAC. After service discovery it
 * configures the band through timed GATT writes. Clients register Messengers through
 * BleServiceHandler, and state changes, connect and disconnect notices, battery levels and
 * heart-rate results are broadcast to every registered Messenger. Each data-characteristic
 * notification fills a 15-value buffer, and each heart-rate notification is framed with the latest
 * buffer, passed to the native Algorithm, and its cadence and heart-rate outputs are forwarded.
 * GATT writes go one at a time through a static queue that the write callbacks release, while
 * static flags set by handler messages decide whether to reconnect and whether to forward data.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.data.UserInfo;
import com.eldevik.run.RunLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The service is its own LeScanCallback, so startLeScan and stopLeScan pass this instance and scan
 * results arrive in onLeScan.
 */
@SuppressLint("NewApi")
public class BleService extends Service implements BluetoothAdapter.LeScanCallback {
	public static final String KEY_MAC_ADDRESSES = "KEY_MAC_ADDRESSES";

	private static final String TAG = BleService.class.getName();
	/**
	 * Both are built in the constructor; the Messenger wraps the handler, so every message a
	 * client sends through the binder from onBind is dispatched to BleServiceHandler.handleMessage
	 * on the handler's thread.
	 */
	private final BleServiceHandler mHandler;
	private final Messenger mMessenger;

	// 设备名
	private static final String DEVICE_NAME = "WeCoach-Pro";

	// 扫描周期
	private static final long SCAN_PERIOD = 800;

	// 硬件服务与特征值 UUID
	private static final UUID UUID_WECOACH_SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDBE"),
			UUID_READ_DATA = UUID.fromString("E54EAA51-371B-476C-99A3-74D267E3EDBE"),
			UUID_CONPRO_CONF = UUID.fromString("E54EAA55-371B-476C-99A3-74D267E3EDBE"),
			UUID_WORKMODEL_CONF = UUID.fromString("E54EAA52-371B-476C-99A3-74D267E3EDBE"),
			UUID_RANGE_CONF = UUID.fromString("E54EAA53-371B-476C-99A3-74D267E3EDBE"),
			UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
			UUID_OPEN_HEARTRATE = UUID.fromString("E54EAA57-371B-476C-99A3-74D267E3EDBE"),
			UUID_DATA_HEARTRATE=UUID.fromString("E54EAA56-371B-476C-99A3-74D267E3EDBE");
	
	/**
	 * Single-byte payloads; in subscribe each is set on the configuration characteristic it is
	 * paired with and queued through write().
	 */
	private final static byte[] CONPROMODEL={(byte) 0x88};
	private final static byte[] CONFMODEL={(byte) 0x03};
	private final static byte[] RANGEMODEL={(byte) 0xF5};
	private final static byte[] OPENHEARTRATEMODEL={(byte) 0xDE};
	private final static byte[] CLOSEHEARTRATEMODEL={(byte) 0x00};

	// 蓝牙服务状态
	public enum State {
		/**
		 * The ordinal is sent as arg1 of MSG_STATE_CHANGED, so reordering these constants changes
		 * the numbers clients receive.
		 */
		UNKNOWN,
		IDLE,
		SCANNING,
		BLUETOOTH_OFF,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,

	};

	// 当前服务的状态，默认为未知
	public State mState = State.UNKNOWN;

	// 蓝牙适配器
	private BluetoothAdapter mBluetooth = null;

	// Bluetooth Gatt
	public BluetoothGatt mGatt = null;

	// 上次连接的设备
	private BluetoothDevice lastBluetoothDevice=null;

	// 已注册的客户端
	public final List<Messenger> mClients = new LinkedList<Messenger>();
	// Current Android OS version
	private final int currentapiVersion = Build.VERSION.SDK_INT;


	/**
	 * Holds the 15 unsigned bytes of the latest processed data notification; a heart-rate
	 * notification reuses whatever it holds at that moment.
	 */
	private final int[] normalDataBuffer = new int[15];
	/**
	 * Static, so every instance shares them. sIsWriting stays true while a GATT write is
	 * outstanding and is cleared by onCharacteristicWrite or onDescriptorWrite, which then release
	 * the next queued item.
	 */
	private static Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();
	private static boolean sIsWriting = false;

	/**
	 * 是否处于跑步过程中
	 **/
	private static boolean isDataRead = false;
	/**
	 * 是否需要连接手环硬件
	 **/
	private static boolean isNeedConnect = true;

	/**
	 * 运动状态
	 **/
	private static int sportstate=1;

	/**
	 * While false, data notifications are still counted toward initCount, but nothing is forwarded
	 * to clients.
	 */
	public static void setIsDataRead(boolean isDataRead){
		BleService.isDataRead = isDataRead;
	}

	/**
	 * When false, serviceRepeatScan does nothing, and even a successful connect is handled as a
	 * failure: the state goes to IDLE, services are not discovered and no reconnect message is
	 * sent.
	 */
	public static void setIsNeedConnect(boolean isNeedConnect){
		BleService.isNeedConnect = isNeedConnect;
	}

	/**
	 * Only the value 1 lets notifications be processed; any other value stops battery and
	 * heart-rate forwarding.
	 */
	public static void setsportstate(int state){
		BleService.sportstate = state;
	}

	/**
	 * 设备连接成功后初始化次数统计
	 * */
	private static int initCount=0;
	/**
	 * initCount counts data-characteristic notifications since the last disconnect. Both
	 * notification paths forward only once it exceeds 8, that is from the tenth data notification
	 * on, because the count is checked before it is incremented.
	 */
	private static void clearInitCount(){
		initCount=0;
	}

	/**
	 * Every bind returns the same Messenger binder; a client gets broadcasts only after it sends
	 * MSG_REGISTER with replyTo set.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// A scan still running is stopped, and set-up steps still due are dropped with the link.
		serviceStopScan();
		mHandler.removeCallbacksAndMessages(null);
		if (mState == State.CONNECTED && mGatt != null) {

			mGatt.disconnect();
		}
		// Nulling mGatt makes doWrite return at once if a GATT callback still releases a queued
		// write.
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		RunLog.i(TAG, "onDestroy");
		super.onDestroy();
	}

	public BleService() {
		mHandler = new BleServiceHandler(this);
		mMessenger = new Messenger(mHandler);
	}

	/**
	 * 重复扫描
	 * */
	public void serviceRepeatScan() {
		RunLog.i(TAG, "serviceRepeatScan 蓝牙状态:" + mState + " isNeedConnect:" + isNeedConnect);
		// Stopping first moves SCANNING back to IDLE, so the restart always runs stopLeScan and
		// then startLeScan. While connected, or when no connection is wanted, nothing happens.
		if (mState != State.CONNECTED && isNeedConnect) {
			serviceStopScan();
			serviceStartScan();
		}
	}

	/**
	 * 停止扫描
	 * */
	public void serviceStopScan() {
		RunLog.i(TAG,"serviceStopScan "+mBluetooth+"mState:"+mState);
		if (mBluetooth != null) {

			// Only the SCANNING state leads to stopLeScan; a BLUETOOTH_OFF or CONNECTING state is
			// left as it is.
			if (mState == State.SCANNING) {

				mBluetooth.stopLeScan(BleService.this);
				setState(State.IDLE);
			}

		}
	}

	/**
	 * 开始扫描
	 * */
	private void serviceStartScan() {

		// SCANNING is set before the adapter check so that onLeScan accepts results. It falls back
		// to BLUETOOTH_OFF if the adapter is missing or disabled.
		setState(State.SCANNING);
		if (mBluetooth == null) {
			// 初始化蓝牙适配器
			final BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			// The adapter is fetched on the first scan and cached in mBluetooth for later scans
			// and stops.
			mBluetooth = bluetoothMgr.getAdapter();

		}
		if (mBluetooth != null && mBluetooth.isEnabled()) {

			boolean scanResult;
			scanResult=mBluetooth.startLeScan(BleService.this);

			RunLog.i(TAG, "搜索结果: " + scanResult);

		} else {
			setState(State.BLUETOOTH_OFF);
		}
	}

	// 扫描到设备时，若为已绑定的手环则发起连接
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

		synchronized (mState) {

			// A result that arrives after the state has left SCANNING only stops the scan again.
			if (mState == State.SCANNING) {

				RunLog.i(TAG, "onLeScan 发现设备: " + device + " " + rssi);
				// A match needs the exact advertised name and a signal strength of at least -90
				// dBm.
				if (device != null && device.getName() != null
						&& device.getName().equals(DEVICE_NAME)&&rssi>=-90) {

					if (scanRecord.length > 22) {
						// The record is hex-encoded at two characters per byte, so characters 10
						// to 21 are bytes 5 to 10. That gives 12 lowercase hex digits with no
						// separators, and the bound MAC must be stored in the same form to match.
						String mac = bytesToHexString(scanRecord).substring(10, 22);

						UserInfo userInfo = UserInfo.getUserInfo();
						if (userInfo.getBindMac().equals(mac)) {
							// CONNECTING is set before the scan stops, so any late scan callbacks
							// fall into the else branch and no second connect is started.
							setState(State.CONNECTING);
							mBluetooth.stopLeScan(BleService.this);
							// 调用此函数进行蓝牙连接
							RunLog.i(TAG, "connect " + device.getAddress());
							serviceConnect(device);
						}
					}

				}
			} else

			{
				mBluetooth.stopLeScan(BleService.this);
			}

		}

	}

	/**
	 * bytes to String
	 * */
	private static String bytesToHexString(byte[] src) {

		// Each byte becomes two lowercase hex digits, for example 0x0A gives "0a". Null or empty
		// input returns null, not an empty string.
		StringBuilder stringBuilder = new StringBuilder("");

		String result = null;

		if (src != null && src.length > 0) {

			for (byte aSrc : src) {

				// Masking turns a negative byte such as -56 into 200, so toHexString gives "c8"
				// instead of a sign-extended int.
				int v = aSrc & 0xFF;

				String hv = Integer.toHexString(v);

				if (hv.length() < 2) {

					stringBuilder.append(0);

				}

				stringBuilder.append(hv);

			}

			result = stringBuilder.toString();
		}

		return result;
	}

	/**
	 * 尝试重连手环硬件
	 * */
	public void serviceTryReconnect() {
		// Reuses the existing GATT client if there is one. Otherwise it builds a new client from
		// the last device that produced a non-null client, and does nothing if there has been
		// none.
		if (mGatt != null) {
			RunLog.i(TAG, "serviceTryReconnect mGatt!=null重新连接");
			mGatt.connect();
		} else {
			RunLog.i(TAG, "serviceTryReconnect mGatt==null重新连接");
			if(lastBluetoothDevice!=null)
			{
				RunLog.i(TAG, "serviceTryReconnect lastBluetoothDevice != null重新连接");
				serviceConnect(lastBluetoothDevice);
			}
		}
	}

	private void serviceConnect(final BluetoothDevice device) {

		final Context context = this;
		if (device != null) {
			// The previous client is closed and released before the new one replaces it.
			if (mGatt != null) {
				mGatt.close();
				mGatt = null;
			}

			if (mGattCallback == null) {
				RunLog.i(TAG, "mGattCallback初始化失败");
			} else {
				RunLog.i(TAG, "mGattCallback初始化成功 " + mGattCallback.toString());
			}

			// On KITKAT and earlier, connectGatt runs on a new thread, so mGatt and
			// lastBluetoothDevice are assigned from that thread and may still be unset when this
			// method returns.
			if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {

				// 蓝牙连接设备
				// 多线程处理设备连接
				Thread connectThread = new Thread(new Runnable() {
					@Override
					public void run() {
						mGatt = device.connectGatt(context, false,
								mGattCallback);
						if (mGatt == null) {
							RunLog.i(TAG, "mGatt初始化失败");
						} else {
							RunLog.i(TAG, "mGatt初始化成功 " + mGatt.toString());
						}
						if (mGatt != null) {
							lastBluetoothDevice=device;
							mGatt.connect();
						}
					}
				});
				connectThread.start();
			} else {

				mGatt = device.connectGatt(context, false,
						mGattCallback);
				if (mGatt == null) {
					RunLog.i(TAG, "mGatt初始化失败");
				} else {
					RunLog.i(TAG, "mGatt初始化成功 " + mGatt.toString());
				}
				if (mGatt != null) {
					lastBluetoothDevice=device;
					mGatt.connect();
				}
			}
		}
	}

	/**
	 * MSG_STATE_CHANGED is broadcast only on a real change, so repeated calls with the same state
	 * send nothing.
	 */
	public void setState(State newState) {
		if (mState != newState) {
			mState = newState;

			Message msg = getStateMessage();
			if (msg != null) {
				sendMessage(msg);
			}
		}
	}

	/**
	 * arg1 carries the ordinal; for example, CONNECTED is sent as 5.
	 */
	private Message getStateMessage() {
		Message msg = Message.obtain(null,
				BleServiceHandler.MSG_STATE_CHANGED);
		if (msg != null) {
			msg.arg1 = mState.ordinal();
		}
		return msg;
	}

	public void sendMessage(Message msg) {
		// The loop runs backwards, so removing a client whose send failed does not shift the
		// indexes still to be visited.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			Messenger messenger = mClients.get(i);
			if (!sendMessage(messenger, msg)) {
				mClients.remove(messenger);
			}
		}
	}

	/**
	 * Returns false only on RemoteException, which the caller treats as a client that is gone and
	 * removes.
	 */
	private boolean sendMessage(Messenger messenger, Message msg) {
		boolean success = true;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			RunLog.w(TAG, "Lost connection to client" + e);
			success = false;
		}
		return success;
	}

	// 连接硬件设备后初始化设备
	private int connectNum=0;
	/**
	 * Runs after a successful service discovery. Six writes are scheduled 100 ms apart only when
	 * the vendor service, its data and connection-config characteristics, and the data
	 * characteristic's descriptor all exist. The first delay is 500 ms plus 100 ms for each
	 * earlier call, capped at 1000: the first connect waits 500, the third 700, and the sixth and
	 * later 1000. connectNum is never reset.
	 */
	private void subscribe(final BluetoothGatt gatt) {
		RunLog.i(TAG, "subscribe");
		// 监听连接成功
		BluetoothGattService wecoachService = gatt
				.getService(UUID_WECOACH_SERVICE);
		if (wecoachService != null) {
			RunLog.i(TAG,"wecoachService != null");
			// 获得特征值
			final BluetoothGattCharacteristic readData = wecoachService
					.getCharacteristic(UUID_READ_DATA), conproConf = wecoachService
					.getCharacteristic(UUID_CONPRO_CONF), workmodelConf = wecoachService
					.getCharacteristic(UUID_WORKMODEL_CONF),

					rangeConf = wecoachService

							.getCharacteristic(UUID_RANGE_CONF),

					openHeartrateConf = wecoachService
							.getCharacteristic(UUID_OPEN_HEARTRATE)
					,dataHeartrateConf =wecoachService
					.getCharacteristic(UUID_DATA_HEARTRATE);

			if(readData!=null){
				RunLog.i(TAG,"readData != null");
			}

			if(conproConf!=null){
				RunLog.i(TAG,"conproConf != null");
			}

			if (readData != null && conproConf != null) {

				RunLog.i(TAG,"readData != null && conproConf != null");

				// 获得特征值写操作
				final BluetoothGattDescriptor config = readData
						.getDescriptor(UUID_CCC),
						dataHeartrateDescriptor=dataHeartrateConf
								.getDescriptor(UUID_CCC);

				if (config != null) {
					// 清空写队列
					sWriteQueue.clear();
					// Writes still queued from an earlier link are dropped and the busy flag is
					// cleared, so the first scheduled write is sent directly.
					sIsWriting = false;

					RunLog.i(TAG,"config != null");

					// 连接保持
					int delaymissecond=100*connectNum+500;
					if(delaymissecond>1000){
						delaymissecond=1000;
					}
					connectNum++;
					RunLog.w(TAG,"向指定硬件写入配置数据");
					// The steps are spaced in time, but write() still queues any step that arrives
					// while an earlier write is outstanding, so their order holds even when an
					// acknowledgement is late.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "subscribe 连接保持");
							conproConf.setValue(CONPROMODEL);
							write(conproConf);

							// Clients are told the band is connected as soon as the first config
							// value is handed to write(), not when the band acknowledges it.
							Message msg = Message.obtain(null, BleServiceHandler.MSG_WECOACH_CONNECT);
							sendMessage(msg);
						}
					}, delaymissecond);
					// 工作模式
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "subscribe 工作模式");
							workmodelConf.setValue(CONFMODEL);
							write(workmodelConf);
						}
					}, delaymissecond+100);
					// 量程
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "subscribe 量程");
							rangeConf.setValue(RANGEMODEL);
							write(rangeConf);
						}
					}, delaymissecond+200);
					// 数据读取
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "数据读取");
							// Notifications are enabled locally and also on the band by writing
							// the descriptor; that descriptor write goes through the same queue as
							// the characteristic writes.
							gatt.setCharacteristicNotification(readData,true);
							config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							write(config);
						}
					}, delaymissecond+300);
					// 心率开启
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "打开心率");
							openHeartrateConf.setValue(OPENHEARTRATEMODEL);
							write(openHeartrateConf);
						}
					}, delaymissecond+400);
					// 心率数据读取
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							RunLog.i(TAG, "subscribe 量程");
							// Same two-part enable for the heart-rate characteristic, done last,
							// after the command on the heart-rate open characteristic.
							gatt.setCharacteristicNotification(dataHeartrateConf,
									true);
							dataHeartrateDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							write(dataHeartrateDescriptor);
						}
					}, delaymissecond+500);

				}
			}
		}
	}

	// 回调函数
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			super.onConnectionStateChange(gatt, status, newState);

			RunLog.i(TAG, "newState: " + newState);

			RunLog.i(TAG, "Connection State Changed: "
					+ (newState == BluetoothProfile.STATE_CONNECTED ? "Connected"
					: "Disconnected"));

			// A link counts only while isNeedConnect holds; otherwise a successful connect takes
			// the failure branch.
			if (newState == BluetoothProfile.STATE_CONNECTED
					&& isNeedConnect) {

				RunLog.i(TAG,"gatt.discoverServices()");
				// 发现服务
				setState(State.CONNECTED);
				gatt.discoverServices();
			} else {
				//手环连接失败，进行连接失败操作
				setState(State.IDLE);
				// Only a real disconnect notifies clients and resets initCount; other
				// non-connected states only set IDLE. The service itself does not reconnect here;
				// it only broadcasts MSG_WECOACH_RECONNECT.
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					//通知跑步服务界面断开显示
					Message msg = Message.obtain(null,
							BleServiceHandler.MSG_WECOACH_DISCONNECT);
					sendMessage(msg);
					//清空初始化计数
					BleService.clearInitCount();
					//手环状态为意外断开，进行重连
					if (isNeedConnect) {
						Message msgreconn = Message.obtain(null,
								BleServiceHandler.MSG_WECOACH_RECONNECT);
						sendMessage(msgreconn);
					}

				}

			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			RunLog.i(TAG, "onServicesDiscovered: " + status);

			// On a failed discovery nothing more happens on this link: no subscription and no
			// state change.
			if (status == BluetoothGatt.GATT_SUCCESS) {


				subscribe(gatt);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {

			RunLog.i(TAG, "onCharacteristicWrite: " + status);
			// Both write callbacks clear the busy flag and start the next queued write whatever
			// the status, so a failed write does not stall the queue.
			sIsWriting = false;
			nextWrite();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
									  BluetoothGattDescriptor descriptor, int status) {

			RunLog.i(TAG, "onDescriptorWrite: " + status);
			sIsWriting = false;
			nextWrite();
		}

			// Data notifications refresh normalDataBuffer and send the battery level. Heart-rate
			// notifications combine with that buffer into a frame for the native algorithm. Both
			// need isDataRead, sportstate 1 and an initCount above 8.
			@Override
			public void onCharacteristicChanged(
					BluetoothGatt gatt,
					final BluetoothGattCharacteristic characteristic) {

				// 判断是否是读取数据服务
				if (characteristic.getUuid().equals(UUID_READ_DATA)) {

					// 判断是否开启跑步
					if (isDataRead&&sportstate==1) {

						// 跑步初始化
						if (initCount > 8) {

							for (int i = 0; i < 15; i++) {

								// 读取数据参数
								normalDataBuffer[i] = characteristic
										.getIntValue(
												BluetoothGattCharacteristic.FORMAT_UINT8,
												i);

							}

							// Bytes 12 and 13 are read as a big-endian unsigned 16-bit value; for
							// example, 0x01 and 0x2C give 300.
							int battery=(normalDataBuffer[12] << 8)
									+ normalDataBuffer[13];

							Bundle bundle = new Bundle();
							bundle.putInt(
									"battery",battery);
							Message msg = Message.obtain(null,
									BleServiceHandler.MSG_DEVICE_BATTERY_DATA);
							msg.setData(bundle);
							sendMessage(msg);
						}
					}
					// The count rises for every data notification, even while forwarding is off,
					// so the warm-up can finish before reading starts.
					initCount++;
				} else if (characteristic.getUuid().equals(UUID_DATA_HEARTRATE)) {
					if (isDataRead&&sportstate==1) {


						// 跑步初始化
						if (initCount > 8) {

							int[] heartrateDataBuffer = new int[10];

							for (int i = 0; i < 10; i++) {

								// 读取数据参数
								heartrateDataBuffer[i] = characteristic
										.getIntValue(
												BluetoothGattCharacteristic.FORMAT_UINT8,
												i);

							}

							// 调用心率算法：依次是数据头、常规数据15字节、心率数据10字节、结尾
							int[] heartFinalBytes = new int[29];
							// Layout: 0-1 header, 2-16 the last data notification, 17-26 this
							// heart-rate notification, 27-28 trailer. Casting to byte stores 0xAA
							// as -86 and 0x88 as -120, while 0x55 stays 85; those ints are what
							// the native code receives.
							heartFinalBytes[0]=(byte) 0xAA;
							heartFinalBytes[1]=0x55;
							heartFinalBytes[27]=(byte) 0x88;
							heartFinalBytes[28]=(byte) 0x88;
							System.arraycopy(normalDataBuffer,0,heartFinalBytes,2,15);
							System.arraycopy(heartrateDataBuffer,0,heartFinalBytes,17,10);
							// Uses the first native state set, not the "2" variants, and reads
							// both outputs right after each translate call.
							Algorithm.heartTranslate(heartFinalBytes);//计算
							float stepFrequency=Algorithm.heartGetCadanceOutput();
							float heartRate=Algorithm.heartGetHeartRateOutput();

							Bundle bundle = new Bundle();
							bundle.putFloat("stepFrequency",stepFrequency);
							bundle.putFloat("heartRate",heartRate);


									Message msg = Message
											.obtain(null,
													BleServiceHandler.MSG_DEVICE_DATA);
							msg.setData(bundle);
							sendMessage(msg);
						}
					}

				}

			}

	};

	// ----------------------------------------------------------
	// #################### 写属性操作 #############################
	// ----------------------------------------------------------

	private synchronized void write(Object o) {
		// A write goes out at once only when nothing is queued and nothing is in flight; otherwise
		// it is appended, so writes reach the band in FIFO order, one at a time.
		if (sWriteQueue.isEmpty() && !sIsWriting) {
			doWrite(o);
		} else {
			sWriteQueue.add(o);
		}
	}

	private synchronized void nextWrite() {
		// Called when a write finishes. It takes one item, and doWrite sets sIsWriting again
		// before the next callback can release another.
		if (!sWriteQueue.isEmpty() && !sIsWriting) {
			doWrite(sWriteQueue.poll());
		}
	}

	private synchronized void doWrite(Object o) {
		// Anything other than a characteristic or descriptor is skipped and the next queued item
		// is tried. With no GATT client (closed for a reconnect) there is nothing to write to.
		if (mGatt == null) {
			return;
		}
		// Only a characteristic or a descriptor marks the queue busy; the matching write callback
		// clears it.
		if (o instanceof BluetoothGattCharacteristic) {
			sIsWriting = true;
			mGatt.writeCharacteristic((BluetoothGattCharacteristic) o);
		} else if (o instanceof BluetoothGattDescriptor) {
			sIsWriting = true;
			mGatt.writeDescriptor((BluetoothGattDescriptor) o);
		} else {
			nextWrite();
		}
	}

}
