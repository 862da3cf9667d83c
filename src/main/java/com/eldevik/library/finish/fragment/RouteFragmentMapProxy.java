/*
 * Draws a recorded route on an AMap MapView. initMap binds the map from the layout and moves the
 * camera to the start point. It registers a listener and then fits the camera to the route's
 * bounding box. Each time the camera settles, reDraw clears all overlays and rebuilds them in z
 * order: a translucent polygon, the route line, then start and end images sized from the current
 * zoom. initMap must run before the lifecycle, screenshot or drawing methods, since it sets
 * mapView and aMap.
 */
package com.eldevik.library.finish.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.util.List;

/**
 * 处理地图相关逻辑的代理类
 *
 */

public class RouteFragmentMapProxy {

    /**
     * Routes with more points than this are thinned in drawPath.
     */
    private static final int LINE_NUMBER_MAX_COUNT = 250; // 线的最大点数量
    /**
     * Used both as the first camera zoom and as the reference zoom in the marker size formula.
     */
    public static final int startCameraMultiplier = 15; // 起始镜头缩放倍数
    private AMap aMap;
    private MapView mapView;
    private final LatLng startLatLng;
    private final List<LatLng> locationList;

    public RouteFragmentMapProxy(List<LatLng> locationList, LatLng startLatLng) {
        this.startLatLng = startLatLng;
        this.locationList = locationList;
    }

    public void initMap(View view, Bundle savedInstanceState) {
        // 初始化地图
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();


        // Without a start point the camera stays where the map puts it until scale moves it.
        if (startLatLng != null) {
            // 首先将镜头切换到起始位置
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(startLatLng,
                            startCameraMultiplier, 0, 0)));
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // aMap.clear removes every overlay, so each settled camera move rebuilds them all;
                // this lets the markers resize for the new zoom.
                reDraw(cameraPosition.zoom);
            }
        });


        // 如果有线, 就缩放到该线路
        if (locationList != null && locationList.size() > 0) {
            // 地图放大到显示整条线路

            scale(aMap, locationList);

        }

        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    private void reDraw(float zoom) {
        aMap.clear();
        // 绘制背景
        drawBackground();
        // 绘制线路
        drawPath();

        // Markers need at least one point; with exactly one point the start and end images sit on
        // the same spot.
        if (locationList.size() > 0) {
            drawStartBound(zoom);
            drawEndBound(zoom);
        }

        mapView.invalidate();
    }

    private void scale(AMap aMap, List<LatLng> locationList) {
        // Fewer than two points leave the camera at the start position.
        if (locationList != null && locationList.size() >= 2) {

            final LatLng top = getTopLatLng();
            final LatLng bottom = getBottomLatLng();
            final LatLng left = getLeftLatLng();
            final LatLng right = getRightLatLng();

            // Both spans are in metres. The width is measured along the leftmost point's latitude
            // and the height along the top point's longitude.
            float maxHorizontalDistance = AMapUtils.calculateLineDistance(left, new LatLng(left.latitude, right.longitude));
            float maxVerticalDistance = AMapUtils.calculateLineDistance(top, new LatLng(bottom.latitude, top.longitude));

            final float zoom = calculateZoom(maxHorizontalDistance, maxVerticalDistance);

            // Centre of the bounding box, not the mean of the points.
            final LatLng center = new LatLng((bottom.latitude + top.latitude) / 2, (left.longitude + right.longitude) / 2);

            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(center, zoom, 0, 0)));


        }
    }

    //地图截屏
    public void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        aMap.getMapScreenShot(listener);
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * 绘制地图背景
     */
    private void drawBackground() {
        // The polygon covers latitudes -40 to 90 and longitudes 50 to 179. It uses ARGB colour
        // with alpha 0x4A on black for a translucent shade. Its zIndex 10 keeps it under the line
        // (20) and the markers (30).
        aMap.addPolygon(new PolygonOptions().
                add(new LatLng(-40, 50), new LatLng(-40, 179), new LatLng(90, 179), new LatLng(90, 50)).
                strokeColor(Color.parseColor("#4A000000")).
                fillColor(Color.parseColor("#4A000000")).
                zIndex(10));
    }

    /**
     * 绘制跑步路线
     */
    private void drawPath() {

        int paintColor;

        if (FileUtils.getPackageName().contains("bike")) {
            paintColor = MyApp.get().getResources().getColor(R.color.bike_main_color);

        } else {
            paintColor = Color.parseColor("#00f48b");
        }

        if (locationList.size() > LINE_NUMBER_MAX_COUNT) {

            // Integer step: 1000 points give 4, so indices 0, 4, … 996 are kept, 250 points, plus
            // the last point. 600 points give step 2 and 300 points plus the last. The last point
            // is appended because stepping can skip it; when stepping lands on it, it appears
            // twice.
            int interval = (locationList.size() / LINE_NUMBER_MAX_COUNT);

            PolylineOptions polylineOptions = new PolylineOptions().color(paintColor).width(30).zIndex(20);

            for (int i = 0; i < locationList.size(); i += interval) {
                polylineOptions.add(locationList.get(i));
            }

            polylineOptions.add(locationList.get(locationList.size() - 1));


            aMap.addPolyline(polylineOptions);

        } else {


            aMap.addPolyline(new PolylineOptions().color(paintColor)
                    .zIndex(20).width(30).addAll(locationList));

        }
    }

    /**
     * 绘制起点覆盖物
     */
    private void drawStartBound(float zoom) {
        LatLng startLatLng = locationList.get(0);

        // The radius in degrees doubles for each zoom level below 16: 0.001° at zoom 16, 0.002° at
        // 15. The bounds form a square of side 2·radius around the point.
        double radius = 0.001 * Math.pow(2, startCameraMultiplier + 1 - zoom);

        LatLngBounds startBounds =
                new LatLngBounds.Builder()
                        .include(new LatLng(startLatLng.latitude - radius, startLatLng.longitude - radius))
                        .include(new LatLng(startLatLng.latitude + radius, startLatLng.longitude + radius))
                        .build();

        aMap.addGroundOverlay(new GroundOverlayOptions()
                .anchor(1.0f, 1.0f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.running_start))
                .positionFromBounds(startBounds)
                .zIndex(30)
        );
    }

    /**
     * 绘制终点覆盖物
     */
    private void drawEndBound(float zoom) {
        LatLng endLatLng = locationList.get(locationList.size() - 1);

        // Same zoom-based sizing as the start marker, centred on the last point.
        double radius = 0.001 * Math.pow(2, startCameraMultiplier + 1 - zoom);

        LatLngBounds endBounds =
                new LatLngBounds.Builder()
                        .include(new LatLng(endLatLng.latitude - radius, endLatLng.longitude - radius))
                        .include(new LatLng(endLatLng.latitude + radius, endLatLng.longitude + radius))
                        .build();

        aMap.addGroundOverlay(new GroundOverlayOptions()
                .anchor(1.0f, 1.0f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.running_finish))
                .positionFromBounds(endBounds)
                .zIndex(30));

    }

    /**
     * Linear scan from the first point for the highest latitude; on a tie the earlier point wins.
     * The other three extremes use the same scan.
     */
    private LatLng getTopLatLng() {
        LatLng top = locationList.get(0);

        for (LatLng latlng : locationList) {
            if (latlng.latitude > top.latitude) {
                top = latlng;
            }
        }

        return top;
    }

    private LatLng getBottomLatLng() {
        LatLng bottom = locationList.get(0);

        for (LatLng latlng : locationList) {
            if (latlng.latitude < bottom.latitude) {
                bottom = latlng;
            }
        }

        return bottom;
    }

    private LatLng getLeftLatLng() {
        LatLng leftLatLng = locationList.get(0);

        for (LatLng latlng : locationList) {
            if (latlng.longitude < leftLatLng.longitude) {
                leftLatLng = latlng;
            }
        }

        return leftLatLng;
    }

    private LatLng getRightLatLng() {
        LatLng rightLatLng = locationList.get(0);

        for (LatLng latlng : locationList) {
            if (latlng.longitude > rightLatLng.longitude) {
                rightLatLng = latlng;
            }
        }

        return rightLatLng;
    }

    private float calculateZoom(float maxHorizontalDistance, float maxVerticalDistance) {
        final Context context = MyApp.get();
        // 获取当前屏幕宽度和高度
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);

        // Zoom is 15.5 minus log2 of metres per pixel: 1000 m over 1080 px gives 0.926 m/px, log2
        // ≈ -0.11, zoom ≈ 15.61. The height uses 1.5 times the span, leaving extra vertical
        // margin.
        float widthZoom = (float) (15.5 - Math.log(maxHorizontalDistance / width) / Math.log(2));
        float heightZoom = (float) (15.5 - Math.log(1.5 * maxVerticalDistance / height) / Math.log(2));

        // The smaller zoom lets both spans fit on screen.
        float mapZoom = widthZoom < heightZoom ? widthZoom : heightZoom;


        // The result is clamped to 3..20. A zero span makes log give -Infinity, so the zoom is
        // +Infinity and clamps to 20.
        mapZoom = mapZoom < 3 ? 3 : mapZoom;

        return mapZoom > 20 ? 20 : mapZoom;
    }

}
