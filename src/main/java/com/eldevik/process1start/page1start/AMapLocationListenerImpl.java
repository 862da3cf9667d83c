/*
 * Adapts AMap's location listener to the nested LocationCallback, handing every fix to the
 * callback unchanged and on the thread AMap delivers it, so the callback must not be null.
 */
package com.eldevik.process1start.page1start;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * Hands the fixes of AMap's location service on to a screen.
 */
public class AMapLocationListenerImpl implements AMapLocationListener {
    private final LocationCallback callback;

    public AMapLocationListenerImpl(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        callback.onLocationChanged(location);
    }

    public interface LocationCallback {
        void onLocationChanged(AMapLocation location);
    }
}
