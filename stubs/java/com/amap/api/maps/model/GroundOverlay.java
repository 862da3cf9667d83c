/* Stand-in for AMap's map SDK (see README): an image on the map; remove() takes it off. */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class GroundOverlay extends MapOverlay {
    private final GroundOverlayOptions options;

    public GroundOverlay(List<MapOverlay> owner, View view, GroundOverlayOptions options) {
        super(owner, view, options.getZIndex());
        this.options = options;
    }

    public GroundOverlayOptions getOptions() { return options; }
}
