/*
 * Drives the map view and a continuous location client for the start screen. The constructor shows
 * a fixed starting camera, configures high-accuracy, GPS-first fixes and starts the client with
 * this object as listener. Each usable fix is stored as the start position, centres the camera on
 * it at zoom 15 and is forwarded to the callback. The owning screen must forward its lifecycle
 * calls to the matching methods, and onDestroy releases the client.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.eldevik.run.R;

class LocationProxy implements AMapLocationListener {
    private final MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private final LocationInterface callback;
    private LatLng startLatLng;

    /**
     * Null until the first fix passes the filter in onLocationChanged.
     */
    public LatLng getStartLatLng() {
        return startLatLng;
    }

    public LocationProxy(Activity activity, LocationInterface callback) {
        this.callback = callback;

        mapView = (MapView) activity.findViewById(R.id.map);

        if (aMap == null) {
            aMap = mapView.getMap();
            // Fixed initial view at zoom level 1 until the first usable fix replaces it at zoom
            // 15.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(new LatLng(34.341568, 108.940174), 1, 0, 0)));

            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationListener(this);
            // Continuous mode: fixes keep arriving, so startLatLng keeps following the user.
            locationOption.setOnceLocation(false);
            locationClient.setLocationOption(locationOption);
            locationOption.setGpsFirst(true);
            // Requests a fix every 2000 ms.
            locationOption.setInterval(2000);
            locationClient.startLocation();
        }
    }

    public void onCreate(Bundle savedInstanceState){
        mapView.onCreate(savedInstanceState);
    }

    public void onResume(){
        mapView.onResume();
    }

    public void onPause(){
        mapView.onPause();
    }

    public void onSaveInstanceState(Bundle bundle){
        mapView.onSaveInstanceState(bundle);
    }

    public void onDestroy(){
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            // Nulling the client makes a repeated onDestroy skip the second release.
            locationClient = null;
            locationOption = null;
        }

    }

    public void setMapVisible() {
        mapView.setVisibility(View.VISIBLE);
    }

    public void setMapInvisible() {
        mapView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // && binds tighter than ||, so a fix is dropped when its accuracy is below 0.0001 or when
        // both latitude and longitude lie within 0.0001 of zero; e.g. accuracy 10 at (0.00005,
        // 0.00005) is dropped, but (0.00005, 30.0) is kept.
        if (amapLocation.getAccuracy() < 0.0001 || Math.abs(amapLocation.getLatitude()) < 0.0001 && Math.abs(amapLocation.getLongitude()) < 0.0001) {
            return;
        }

        startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition
                (new CameraPosition(startLatLng, 15, 0, 0)));

        // Fires only for fixes that passed the filter, after startLatLng and the camera are
        // already updated.
        callback.onLocationChanged(amapLocation);
    }

    public interface LocationInterface {
        void onLocationChanged(AMapLocation amapLocation);
    }
}
