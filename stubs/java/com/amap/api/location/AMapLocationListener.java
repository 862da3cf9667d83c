/* Stand-in for AMap's location SDK (see README): receives fixes from LocationManagerProxy. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
