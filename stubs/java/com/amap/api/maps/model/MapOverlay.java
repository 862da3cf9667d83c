/* Stand-in for AMap's map SDK (see README): common part of everything AMap draws (not an SDK type). */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public abstract class MapOverlay {
    private final List<MapOverlay> owner;
    private final View view;
    private float zIndex;

    protected MapOverlay(List<MapOverlay> owner, View view, float zIndex) {
        this.owner = owner;
        this.view = view;
        this.zIndex = zIndex;
    }

    public void remove() { owner.remove(this); view.invalidate(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; view.invalidate(); }
}
