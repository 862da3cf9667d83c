/*
 * Stand-in for AMap's map SDK (see README): a plain View that owns an AMap and paints its overlays
 * on a blank ground, in Web Mercator around the camera target (256 dp per world at zoom 0; tilt and
 * bearing are ignored). There are no map tiles.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MapOverlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each paint, drawMap recomputes worldSize and the pixel origin from the camera, then draws a copy
 * of the overlays sorted by z-index, lowest first, so ties keep insertion order. x and y turn a
 * LatLng into view pixels with the camera target at the centre: at zoom 0 and density 1, worldSize
 * is 256 and longitude 0 gives worldX 128. onSaveInstanceState stores the camera as five doubles,
 * which onCreate restores through moveCamera.
 */
public class MapView extends View {
    private static final String STATE_CAMERA = "amap_camera";
    private static final int GROUND_COLOR = 0xFFF2EFE9;
    private static final double EARTH_RADIUS_M = 6378137;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint();
    private double worldSize;
    private double originX;
    private double originY;

    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AMap getMap() { return map; }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }

    // Nothing renders in the background, so there is nothing to start or stop.
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { map.clear(); }

    @Override
    protected void onDraw(Canvas canvas) { drawMap(canvas, getWidth(), getHeight()); }

    void drawMap(Canvas canvas, int width, int height) {
        canvas.drawColor(GROUND_COLOR);
        CameraPosition camera = map.getCameraPosition();
        worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        originX = worldX(camera.target) - width / 2.0;
        originY = worldY(camera.target) - height / 2.0;

        List<MapOverlay> overlays = new ArrayList<MapOverlay>(map.getOverlays());
        Collections.sort(overlays, new Comparator<MapOverlay>() {
            @Override
            public int compare(MapOverlay a, MapOverlay b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (MapOverlay o : overlays) {
            paint.reset();
            paint.setAntiAlias(true);
            if (o instanceof Polygon) {
                PolygonOptions p = ((Polygon) o).getOptions();
                Path path = path(p.getPoints(), true);
                fill(canvas, path, p.getFillColor());
                stroke(canvas, path, p.getStrokeColor(), 1);
            } else if (o instanceof Polyline) {
                PolylineOptions p = ((Polyline) o).getOptions();
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                stroke(canvas, path(p.getPoints(), false), p.getColor(), p.getWidth());
            } else if (o instanceof Circle) {
                CircleOptions c = ((Circle) o).getOptions();
                Path path = new Path();
                path.addCircle(x(c.getCenter()), y(c.getCenter()),
                        (float) (c.getRadius() / metresPerPixel(c.getCenter())), Path.Direction.CW);
                fill(canvas, path, c.getFillColor());
                stroke(canvas, path, c.getStrokeColor(), c.getStrokeWidth());
            } else if (o instanceof GroundOverlay) {
                drawGroundOverlay(canvas, ((GroundOverlay) o).getOptions());
            }
        }
    }

    private void drawGroundOverlay(Canvas canvas, GroundOverlayOptions g) {
        Drawable d = getResources().getDrawable(g.getImage().getResId()).mutate();
        float left, top, right, bottom;
        if (g.getBounds() != null) {
            left = x(g.getBounds().southwest);
            bottom = y(g.getBounds().southwest);
            right = x(g.getBounds().northeast);
            top = y(g.getBounds().northeast);
        } else {
            float w = (float) (g.getWidth() / metresPerPixel(g.getLocation()));
            float h = d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                    ? w * d.getIntrinsicHeight() / d.getIntrinsicWidth() : w;
            left = x(g.getLocation()) - g.getAnchorU() * w;
            top = y(g.getLocation()) - g.getAnchorV() * h;
            right = left + w;
            bottom = top + h;
        }
        d.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        d.setAlpha(Math.round((1 - g.getTransparency()) * 255));
        d.draw(canvas);
    }

    private void fill(Canvas canvas, Path path, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    private Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(x(points.get(i)), y(points.get(i)));
            } else {
                path.lineTo(x(points.get(i)), y(points.get(i)));
            }
        }
        if (close) path.close();
        return path;
    }

    private double worldX(LatLng p) { return (p.longitude + 180) / 360 * worldSize; }

    // Mercator cannot show the poles, so latitude is clamped to the usual +-85.0511 degrees.
    private double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private float x(LatLng p) { return (float) (worldX(p) - originX); }
    private float y(LatLng p) { return (float) (worldY(p) - originY); }

    private double metresPerPixel(LatLng at) {
        return 2 * Math.PI * EARTH_RADIUS_M * Math.cos(Math.toRadians(at.latitude)) / worldSize;
    }
}
