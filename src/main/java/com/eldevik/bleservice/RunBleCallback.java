/*
 * Implements the heart-rate hooks of AppBleCallback by passing to the static Algorithm methods:
 * translate feeds in a packet, and the two calculate methods then read Algorithm's latest outputs.
 */
package com.eldevik.bleservice;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.ble.AppBleCallback;
import com.eldevik.library.ble.constant.BleConnectState;

/**
 * 封装了心率算法的蓝牙回调类
 */
public abstract class RunBleCallback extends AppBleCallback {
	public RunBleCallback(BleConnectState connectState) {
		super(connectState);
	}

	@Override
	public void translate(int[] heartFinalBytes) {
		Algorithm.heartTranslate(heartFinalBytes);
	}

	@Override
	public float calculateStepFrequency() {
		return Algorithm.heartGetCadanceOutput();
	}

	@Override
	public float calculateHeartRate() {
		return Algorithm.heartGetHeartRateOutput();
	}
}
