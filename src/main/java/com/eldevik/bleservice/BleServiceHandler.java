/*
 * Handles messages from bound clients on BleService's handler thread. Clients can register or drop
 * their reply Messengers, start scans, force a disconnect, set the static data-read and
 * need-connect flags, and retry or reset the connection. The service is held through a
 * WeakReference, so any message that arrives after it has been collected is dropped. The public
 * constants are also the codes the service broadcasts back to clients.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.eldevik.run.RunLog;

import java.lang.ref.WeakReference;

class BleServiceHandler extends Handler {

	private static final String TAG = "BleServiceHandler";
	// Handler message types
	private static final int MSG_REGISTER = 1;
	private static final int MSG_UNREGISTER = 2;
	private static final int MSG_START_SCAN = 3;
	/**
	 * Broadcast by the service with the State ordinal in arg1.
	 */
	public static final int MSG_STATE_CHANGED = 4;
	//启动搜索手环：备用
	public static final int MSG_DEVICE_FOUND = 5;
	//连接硬件，目前长连，备用
	public static final int MSG_DEVICE_CONNECT = 6;
	//手环断开
	private static final int MSG_DEVICE_DISCONNECT = 7;
	//正常获取硬件数据
	public static final int MSG_DEVICE_DATA = 8;
	//开始读取数据
	private static final int MSG_DATA_READ = 9;
	//停止读取数据
	private static final int MSG_DATA_UNREAD = 10;
	//需要连接硬件数据
	private static final int MSG_NEED_CONNECT = 11;
	//不需要连接硬件数据
	private static final int MSG_NONEED_CONNECT = 12;
	//手环连接消息
	public static final int MSG_WECOACH_CONNECT=13;
	//手环断开消息
	public static final int MSG_WECOACH_DISCONNECT=14;
	//热身
	public static final int MSG_RESHEN=15;
	//运动
	public static final int MSG_SPORT=16;
	//拉伸
	public static final int MSG_LASHEN=17;
	//手环电量信息
	public static final int MSG_DEVICE_BATTERY_DATA = 18;
	public static final int MSG_SPORTTIME = 1301;
	public static final int MSG_STANDARDLINE = 1306;
	public static final int MSG_WECOACHBUTTON_RESET = 1307; //重置按钮文本
	//尝试重连手环硬件消息
	private static final int MSG_WECOACH_TRY_RECONNECT=1309;
	//重置手环状态
	private static final int MSG_WECOACH_RESETSTATE=1310;
	public static final int SPORT_TO_REST=1302;
	public static final int SPORT_TO_FINISH=1304;    // 跑->退出
	public static final int SPORT_TO_PAUSE=1305;     // 跑->暂停
	
	/**
	 * Broadcast after an unexpected disconnect while a connection is wanted.
	 */
	public static final int MSG_WECOACH_RECONNECT=1308;   //手环重连
	public static final int MSG_DEVICE_SUGGEST = 1399;
	public static final int ENABLE_BT = 1303;

	/**
	 * Held weakly, so messages still queued do not keep a destroyed service reachable.
	 */
	private final WeakReference<BleService> mService;
	public BleServiceHandler(BleService service) {
		RunLog.i(TAG,"BleServiceHandler init");
		mService = new WeakReference<com.eldevik.bleservice.BleService>(service);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg) {
		BleService service = mService.get();
		if (service != null) {
			switch (msg.what) {

			case MSG_REGISTER: {
				// Each registration appends replyTo again, so a client that registers twice
				// receives every broadcast twice.
				service.mClients.add(msg.replyTo);
				RunLog.i(TAG,"BleService Registered");
				break;

			}

			// Also stops any scan and, when connected, closes the GATT client; mState is left
			// unchanged.
			case MSG_UNREGISTER: {
				service.serviceStopScan();
				service.mClients.remove(msg.replyTo);
				// 如果连接状态下
				if (service.mState == BleService.State.CONNECTED
						&& service.mGatt != null) {
					service.mGatt.disconnect();
					service.mGatt.close();
					service.mGatt = null;
				}
				RunLog.i(TAG,"BleService Unegistered");
				break;
			}
			case MSG_START_SCAN: {
				RunLog.i(TAG,"BleService serviceRepeatScan");
				service.serviceRepeatScan();
				break;
			}

			case MSG_DEVICE_DISCONNECT: {
				service.serviceStopScan();
				if (service.mState == BleService.State.CONNECTED
						&& service.mGatt != null) {
					service.mGatt.disconnect();
					service.mGatt.close();
					service.mGatt = null;
					// mState is assigned directly, so no MSG_STATE_CHANGED goes out. Clients get
					// MSG_WECOACH_DISCONNECT instead, even when no link was up.
					service.mState= BleService.State.UNKNOWN;
				}
				//通知客户端手环已断开
				Message msga = Message.obtain(null,
						BleServiceHandler.MSG_WECOACH_DISCONNECT);
				service.sendMessage(msga);
				RunLog.i(TAG,"BleService disconnect");
				break;

			}
			case MSG_DATA_READ: {
				// Starts forwarding; data notifications still need sportstate 1 and an initCount
				// above 8.
				BleService.setIsDataRead(true);
				RunLog.i(TAG,"BleService MSG_DATA_READ");
				break;
			}
			case MSG_DATA_UNREAD: {
				BleService.setIsDataRead(false);
				RunLog.i(TAG,"BleService MSG_DATA_UNREAD");
				break;
			}
			case MSG_NEED_CONNECT:{
				BleService.setIsNeedConnect(true);
				RunLog.i(TAG,"BleService MSG_NEED_CONNECT");
				break;
			}
			case MSG_NONEED_CONNECT:{
				BleService.setIsNeedConnect(false);
				RunLog.i(TAG,"BleService MSG_NONEED_CONNECT");
				break;
			}
			case MSG_WECOACH_TRY_RECONNECT:{
				service.serviceTryReconnect();
				RunLog.i(TAG,"BleService MSG_WECOACH_TRY_RECONNECT");
				break;
			}
			case MSG_WECOACH_RESETSTATE:{
				// Only sets DISCONNECTING and broadcasts it; no Bluetooth call is made. The state
				// also leaves SCANNING, so later scan results are ignored.
				service.setState(BleService.State.DISCONNECTING);
				RunLog.i(TAG,"BleService MSG_WECOACH_TRY_RECONNECT");
				break;		
			}
			// Unknown codes, including those this handler only broadcasts, go to Handler's default
			// handling.
			default:
				super.handleMessage(msg);
			}
		}
	}
}
