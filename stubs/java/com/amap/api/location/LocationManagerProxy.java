/*
 * Stand-in for AMap's old location SDK (see README): a thin wrapper over the platform
 * LocationManager. Fixes and GNSS status arrive on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners =
            new HashMap<AMapLocationListener, LocationListener>();
    private final Map<GpsStatus.Listener, GnssStatus.Callback> gpsListeners =
            new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
    private GnssStatus lastGnssStatus;
    private int timeToFirstFix;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        listeners.put(listener, platformListener);
        manager.requestLocationUpdates(provider, minTime, minDistance, platformListener, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void destory() {
        for (LocationListener l : listeners.values()) {
            manager.removeUpdates(l);
        }
        listeners.clear();
        for (GnssStatus.Callback c : gpsListeners.values()) {
            manager.unregisterGnssStatusCallback(c);
        }
        gpsListeners.clear();
    }

    public boolean isProviderEnabled(String provider) { return manager.isProviderEnabled(provider); }

    // The SDK's switch for mixing GPS into network positioning. Here the provider name given to
    // requestLocationData alone decides, so there is nothing to switch.
    public void setGpsEnable(boolean enable) { }

    /**
     * The platform's GpsStatus listener API throws on Android 11+, so this listens through
     * GnssStatus.Callback and reports first-fix and satellite-status events.
     */
    public boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onFirstFix(int ttffMillis) {
                timeToFirstFix = ttffMillis;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastGnssStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        gpsListeners.put(listener, callback);
        return manager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
    }

    /** A fresh GpsStatus built from the last satellite report (empty before one); the argument is not reused. */
    public GpsStatus getGpsStatus(GpsStatus status) {
        GnssStatus gnss = lastGnssStatus != null ? lastGnssStatus : new GnssStatus.Builder().build();
        return GpsStatus.create(gnss, timeToFirstFix);
    }
}
