/* Stand-in for AMap's map SDK (see README): a line on the map; remove() takes it off. */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Polyline extends MapOverlay {
    private final PolylineOptions options;

    public Polyline(List<MapOverlay> owner, View view, PolylineOptions options) {
        super(owner, view, options.getZIndex());
        this.options = options;
    }

    public PolylineOptions getOptions() { return options; }
    public List<LatLng> getPoints() { return options.getPoints(); }
}
