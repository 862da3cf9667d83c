/*
 * Stand-in for AMap's map SDK (see README): an image laid on the ground, either centred on a point
 * (width in metres, placed by the anchor) or stretched over bounds.
 */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float transparency;
    private BitmapDescriptor image;
    private LatLng location;
    private float width;
    private LatLngBounds bounds;
    private float zIndex;

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }

    public GroundOverlayOptions position(LatLng location, float widthMeters) {
        this.location = location;
        this.width = widthMeters;
        this.bounds = null;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        this.location = null;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getTransparency() { return transparency; }
    public BitmapDescriptor getImage() { return image; }
    public LatLng getLocation() { return location; }
    public float getWidth() { return width; }
    public LatLngBounds getBounds() { return bounds; }
    public float getZIndex() { return zIndex; }
}
