/*
 * Feeds raw BLE values into one of two Algorithm variants and reads cadence and heart rate from
 * the same variant, chosen by isNewOAD; subclasses supply the remaining callbacks.
 */
package com.eldevik.runsdk.ble;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.ble.AppBleCallback;
import com.eldevik.library.ble.constant.BleConnectState;

public abstract class RunBleCallback extends AppBleCallback {

    public RunBleCallback(BleConnectState connectState) {
        super(connectState);
    }

    /**
     * False until setIsNewOAD(true), so the first variant is used by default.
     */
    private boolean isNewOAD;

    @Override
    public void translate(int[] intValues) {
        if (isNewOAD) {
            Algorithm.heartTranslate2(intValues);
        } else {
            Algorithm.heartTranslate(intValues);
        }
    }

    @Override
    public float calculateStepFrequency() {
        return isNewOAD ? Algorithm.heartGetCadanceOutput2() : Algorithm.heartGetCadanceOutput();
    }

    @Override
    public float calculateHeartRate() {
        return isNewOAD ? Algorithm.heartGetHeartRateOutput2() : Algorithm.heartGetHeartRateOutput();
    }

    @Override
    public void setIsNewOAD(boolean isNewOAD) {
        this.isNewOAD = isNewOAD;
    }
}
