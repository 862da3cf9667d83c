/* Stand-in for AMap's map SDK (see README): makes overlay images; MapView loads the resource when drawing. */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() { }
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
}
