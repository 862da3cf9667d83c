/* Stand-in for AMap's map SDK (see README): a polygon on the map; remove() takes it off. */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Polygon extends MapOverlay {
    private final PolygonOptions options;

    public Polygon(List<MapOverlay> owner, View view, PolygonOptions options) {
        super(owner, view, options.getZIndex());
        this.options = options;
    }

    public PolygonOptions getOptions() { return options; }
    public List<LatLng> getPoints() { return options.getPoints(); }
}
