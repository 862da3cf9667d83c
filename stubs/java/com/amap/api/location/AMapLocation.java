/* Stand-in for AMap's location SDK (see README): a fix, carried as the platform Location it came from. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) { super(location); }
}
