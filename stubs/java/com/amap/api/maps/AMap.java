/*
 * Stand-in for AMap's map SDK (see README): the map owned by a MapView. It keeps the camera and the
 * drawn overlays; the MapView paints them.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MapOverlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and one ordered overlay list that the owning MapView reads and paints; each
 * change to either calls view.invalidate() so the view repaints, and getPolylines and
 * getGroundOverlays return new lists filtered by type from that shared list, in insertion order.
 */
public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MapOverlay> overlays = new ArrayList<MapOverlay>();
    // Tiananmen at zoom 10 until the first moveCamera.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10, 0, 0);
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) { this.view = view; }
    public UiSettings getUiSettings() { return uiSettings; }

    /** Moves at once, so both callbacks fire before this returns. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public CameraPosition getCameraPosition() { return camera; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }
    public Circle addCircle(CircleOptions options) { return add(new Circle(overlays, view, options)); }
    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(overlays, view, options)); }
    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(overlays, view, options)); }
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return add(new GroundOverlay(overlays, view, options)); }

    private <T extends MapOverlay> T add(T overlay) {
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void clear() { overlays.clear(); view.invalidate(); }

    /** Renders the map at the view's size (the screen's if it is not laid out) and posts it to the listener. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.drawMap(new Canvas(bitmap), w, h);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    List<MapOverlay> getOverlays() { return overlays; }
    public List<Polyline> getPolylines() { return of(Polyline.class); }
    public List<GroundOverlay> getGroundOverlays() { return of(GroundOverlay.class); }

    private <T> List<T> of(Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (MapOverlay o : overlays) {
            if (type.isInstance(o)) out.add(type.cast(o));
        }
        return out;
    }
}
