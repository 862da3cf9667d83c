/* Stand-in for AMap's map SDK (see README): a circle on the map; remove() takes it off. */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Circle extends MapOverlay {
    private final CircleOptions options;

    public Circle(List<MapOverlay> owner, View view, CircleOptions options) {
        super(owner, view, options.getZIndex());
        this.options = options;
    }

    public CircleOptions getOptions() { return options; }
    public LatLng getCenter() { return options.getCenter(); }
    public double getRadius() { return options.getRadius(); }
}
