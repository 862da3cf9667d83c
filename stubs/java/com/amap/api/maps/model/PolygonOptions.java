/* Stand-in for AMap's map SDK (see README): the corners and colours of a filled polygon. */
package com.amap.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike AMap's PolygonOptions, there is no addAll(Iterable) here, so corners are added only
 * through add.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.BLACK;
    private float zIndex;

    public PolygonOptions add(LatLng... points) { Collections.addAll(this.points, points); return this; }
    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }
    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }
    public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public List<LatLng> getPoints() { return points; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }
}
