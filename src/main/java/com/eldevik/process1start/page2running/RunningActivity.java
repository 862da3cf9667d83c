/*
 * Runs the screen shown during a run. It reads the plan id and start coordinates from the intent
 * extras and builds a RunningActivityModel. The model is fed GPS fixes from the AMap location
 * listener and step and heart data from BlueToothController. The model reports back through
 * refreshDisplayedData, updateProgress, showFinishTrainingDialog and finishTraining to redraw the
 * figures or hand over to FinishActivity. Each accepted fix also draws a track segment and moves
 * the map camera. Pause and resume come from the back key, swipe events delivered by EventBus, and
 * the resume button.
 */
package com.eldevik.process1start.page2running;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.gps.GPSUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.library.ui.RunningProgressView;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
import com.eldevik.process1start.page1start.AMapLocationListenerImpl;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;
import com.eldevik.run.RunLog;
import com.ypy.eventbus.EventBus;

import java.util.Locale;

/**
 * @description 跑步界面
 */
public class RunningActivity extends BaseActivity implements GPSUtils.GPSListener,
        BlueToothController.BluetoothConnectionInterface, AMapLocationListenerImpl.LocationCallback,
        RunningActivityModel.RunningActivityModelInterface, SetUserInfoSync.SetUserInfoInterface,
        SetCursorSync.UploadCursorInterface
{
    private AMap aMap;
    private MapView mapView;
    private TextView heartRateTextView;
    private TextView stepFrequencyTextView;
    private TextView currentTimeTextView;
    private TextView currentDistanceTextView;
    private TextView runningSpeedTextView;
    private TextView calorieTextView;
    private ImageView bluetoothImageView;
    private ImageView batteryImageView;
    private TextView rechargeTextView;
    private ImageView GPSImageView;
    private RunningProgressView progressView;
    private SwipeHorizontalScrollView swipeHorizontalScrollView;

    private BlueToothController blueToothController;
    private RunningActivityModel runningActivityModel;
    private LocationManagerProxy locationManagerProxy;
    private AMapLocationListenerImpl listener;
    /**
     * Marker for the latest fix. The old circle is removed before a new one is added, so at most
     * one circle from this field stays on the map.
     */
    private Circle lastCircle;
    private LocationTest locationTest;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_running);
        EventBus.getDefault().register(this);
        Algorithm.heartInitAlg();
        Bundle bundle = getIntent().getExtras();
        // Bundle getters return 0 for absent keys, so a missing planId, latitude or longitude
        // reads as 0.
        int planId = bundle.getInt("planId");
        double latitude = bundle.getDouble("latitude");
        double longitude = bundle.getDouble("longitude");
        LatLng startingLocation = null;
        // A start fix counts only if either coordinate is more than 0.0001 from zero. For example,
        // (0.00005, 0) gives null, while (34.3, 0) is kept.
        if ((Math.abs(latitude) > 0.0001) || (Math.abs(longitude) > 0.0001))
        {
            startingLocation = new LatLng(latitude, longitude);
        }
        // The model must exist before setWidgets runs, because setWidgets reads the plan name from
        // it.
        runningActivityModel = new RunningActivityModel(this, RunningActivity.this,
                planId, startingLocation, StartActivity.MODE_OUTDOOR);
        setWidgets(savedInstanceState);
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        listener = new AMapLocationListenerImpl(this);
        // Asks for GPS fixes at most every 2000 ms and 10 m of movement. They arrive through the
        // listener at onLocationChanged.
        locationManagerProxy.requestLocationData
                ("gps", 2000, 10.0f, listener);
        // GPS signal changes are reported back through setState.
        GPSUtils.addGpsListener(locationManagerProxy, RunningActivity.this);
        if (!locationManagerProxy.isProviderEnabled("gps"))
        {
            Toast.makeText(RunningActivity.this, "GPS连接断开，请检查网络", Toast.LENGTH_SHORT).show();
        }
        blueToothController = new BlueToothController(this, this);
        blueToothController.connect();
        // The first move always sets a wide zoom-1 view. When a start fix exists, the second move
        // zooms to level 15 on it.
        changeCamera(CameraUpdateFactory.newCameraPosition
                (new CameraPosition(new LatLng(34.341568, 108.940174), 1, 0, 0)));
        if (startingLocation != null)
        {
            changeCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(startingLocation, 15, 0, 0)));
        }
        // SHOW here is paired with HIDE in onDestroy.
        Intent intent = new Intent(this, FloatingWindowService.class);
        intent.putExtra("operation", FloatingWindowService.SHOW);
        startService(intent);
        isHistoryRefreshingNeeded = true;
    }

    @Override
    protected void onStart()
    {
        // Assigned before super.onStart() runs, so any use of activityType in the base class's
        // onStart already sees 4.
        activityType = 4;
        super.onStart();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // MapView needs each lifecycle call forwarded by hand; the same holds for onPause,
        // onSaveInstanceState and onDestroy below.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
        if (locationManagerProxy != null)
        {
            // The listener is removed before the proxy is destroyed, and the field is then
            // cleared.
            locationManagerProxy.removeUpdates(listener);
            locationManagerProxy.destory();
        }
        locationManagerProxy = null;
        if (blueToothController != null)
        {
            // Bluetooth is disconnected before its resources are released.
            blueToothController.disconnect();
            blueToothController.release();
        }
        Intent intent = new Intent(this, FloatingWindowService.class);
        intent.putExtra("operation", FloatingWindowService.HIDE);
        startService(intent);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back never closes the screen. It scrolls the swipe view to its start, pauses the run and
        // returns true to consume the key. Other keys return false without calling
        // super.onKeyDown.
        boolean result = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                swipeHorizontalScrollView.smoothScrollTo(0, 0);
                runningActivityModel.pause();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void setState(int state)
    {
        // Any state other than SIGNAL_WEAK shows the strong icon. The tag keeps the state on the
        // view so it can be read back later.
        GPSImageView.setVisibility(View.VISIBLE);
        if (state == GPSUtils.SIGNAL_WEAK)
        {
            GPSImageView.setTag(GPSUtils.SIGNAL_WEAK);
            GPSImageView.setBackgroundResource(R.drawable.gps_weak);
        }
        else
        {
            GPSImageView.setTag(GPSUtils.SIGNAL_STRONG);
            GPSImageView.setBackgroundResource(R.drawable.gps_strong);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Fixes that are null or have accuracy above 20 are dropped. Exactly 20 passes, because
        // the test is the negation of "> 20".
        if ((amapLocation != null) && (!(amapLocation.getAccuracy() > 20)))
        {
            // The model's position from before this update becomes the start of the new segment.
            LatLng lastLocation = runningActivityModel.getCurrentLocation();
            LatLng currentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            if (lastLocation != null)
            {
                // A jump of more than 1,000,000 m is ignored completely. Nothing is drawn, the
                // model is not updated and the camera does not move.
                if (AMapUtils.calculateLineDistance(lastLocation, currentLocation) > 1000000)
                {
                    return;
                }
                else
                {
                    if (lastCircle != null)
                    {
                        lastCircle.remove();
                    }
                    CircleOptions circleOptions = new CircleOptions().center(currentLocation)
                            .radius(1).strokeColor(Color.argb(50, 1, 1, 1))
                            .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(25).zIndex(30);
                    lastCircle = aMap.addCircle(circleOptions);
                    // Each segment joins only the previous and the current fix. At z-index 20 it
                    // lies beneath the z-index 30 position circle.
                    PolylineOptions polylineOptions = new PolylineOptions().add(lastLocation, currentLocation)
                            .color(Color.parseColor("#00f48b")).width(30).zIndex(20);
                    aMap.addPolyline(polylineOptions);
                }
            }
            else
            {
                // On the very first fix, a start image 20 m wide is centred on the point instead
                // of a segment.
                GroundOverlayOptions options = new GroundOverlayOptions().anchor(0.5f, 0.5f)
                        .transparency(0.1f).image(BitmapDescriptorFactory
                                .fromResource(R.drawable.running_start)).position(currentLocation, 20);
                GroundOverlay circle = aMap.addGroundOverlay(options);
                circle.setZIndex(30);
            }
            // The model is told whether the run is paused. The track is drawn either way.
            if (runningActivityModel.isPaused())
            {
                runningActivityModel.locationUpdate(currentLocation, amapLocation.getAltitude(), true);
            }
            else
            {
                runningActivityModel.locationUpdate(currentLocation, amapLocation.getAltitude(), false);
            }
            // Follows the runner at zoom 18 with a 30-degree tilt.
            changeCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(currentLocation, 18, 0, 30)));
        }
    }

    @Override
    public void showFinishTrainingDialog()
    {
        // Only the left button acts: it asks the model to finish. The right listener does nothing.
        View.OnClickListener leftOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runningActivityModel.finishTraining();
            }
        };
        View.OnClickListener rightOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        };
        DialogUtil.getSingleTextViewDialog(this, "结束训练", "是否结束训练？",
                leftOnClickListener, rightOnClickListener).show();
    }

    @Override
    public void finishTraining(String fileName)
    {
        // FinishActivity receives the file name from the model and "from" = 1.
        Intent intent = new Intent(this, FinishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        // Closing this screen means back from FinishActivity does not return to the run.
        finish();
    }

    @Override
    public void refreshDisplayedData(
            double heartRate, double stepFrequency, int currentTime, double currentDistance,
            double currentPace, int calorie)
    {
        // A heart rate of zero, or any value at or below 0.001, shows "--".
        if (heartRate > 0.001)
        {
            heartRateTextView.setText("" + (int) heartRate);
        }
        else
        {
            heartRateTextView.setText("--");
        }
        stepFrequencyTextView.setText("" + (int) stepFrequency);
        // currentTime is in seconds. For example, 3725 gives 01:02:05.
        String time = String.format(Locale.PRC, "%02d:%02d:%02d",
                currentTime/3600 , currentTime/60%60 , currentTime%60);
        currentTimeTextView.setText(time);
        setCurrentDistanceText(currentDistance);
        // Pace arrives as decimal minutes. For example, 5.25 gives 5'15''. Seconds are not
        // zero-padded.
        int min = (int)currentPace;
        int sec = (int)(currentPace%1*60);
        runningSpeedTextView.setText(min + "'" + sec + "''");
        // The calorie value is divided by 1000 and shown with one decimal, so 12340 gives "12.3".
        // This format uses the default locale, unlike the time format above.
        calorieTextView.setText("" + String.format("%.1f", (float) calorie / 1000.0));
        RunLog.i("RunningActivity", "stepFrequency: " + stepFrequency);
    }

    @Override
    public void updateProgress(double progress)
    {
        progressView.setProgress(progress);
    }

    @Override
    public void tryReconnect()
    {
        RunLog.i("RunningActivity", "tryReconnect");
        if (blueToothController != null)
        {
            blueToothController.tryReconnect();
        }
    }

    @Override
    public void onSetUserInfoFinished(int responseCode, String responseMessage)
    {

    }

    @Override
    public void onUploadCursorFinished(int responseCode, String responseMessage)
    {

    }

    /**
     * 滑动事件
     * @param scrollEvent 见ScrollStopEvent
     */
    public void onEvent(ScrollStopEvent scrollEvent)
    {
        // Acts only when the requested state differs from the model's, so repeated PAUSE or RESUME
        // events have no effect.
        if ((scrollEvent.state == ScrollStopEvent.PAUSE) && (!runningActivityModel.isPaused()))
        {
            runningActivityModel.pause();
        }
        else if ((scrollEvent.state == ScrollStopEvent.RESUME) && (runningActivityModel.isPaused()))
        {
            runningActivityModel.resume();
        }
    }

    /**
     * Same drawing path as onLocationChanged, with several differences. There is no accuracy
     * filter, altitude is 0 and the paused flag is always false. The circle has no z-index, the
     * first fix gets no start image, and later fixes use tilt 0.
     */
    public void onTestLocationChanged(LatLng currentLocation)
    {
        LatLng lastLocation = runningActivityModel.getCurrentLocation();
        if (lastLocation != null)
        {
            if (AMapUtils.calculateLineDistance(lastLocation, currentLocation) > 1000000)
            {
                return;
            }
            else
            {
                if (lastCircle != null)
                {
                    lastCircle.remove();
                }
                CircleOptions circleOptions = new CircleOptions().center(currentLocation).radius(1)
                        .strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(50, 1, 1, 1))
                        .strokeWidth(25);
                lastCircle = aMap.addCircle(circleOptions);
                PolylineOptions polylineOptions = new PolylineOptions().add(lastLocation, currentLocation)
                        .color(getResources().getColor(R.color.main_color)).zIndex(0);
                aMap.addPolyline(polylineOptions);
                runningActivityModel.locationUpdate(currentLocation, 0, false);
                changeCamera(CameraUpdateFactory.newCameraPosition
                        (new CameraPosition(currentLocation, 18, 0, 0)));
            }
        }
        else
        {
            runningActivityModel.locationUpdate(currentLocation, 0, false);
            changeCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(currentLocation, 18, 0, 30)));
        }
    }

    @Override
    public void updateBatteryData(int batteryState)
    {
        // States 0, 1 and 2 map to high, medium and low. Only low shows the recharge hint. Any
        // other value makes the icon visible but keeps its previous image.
        batteryImageView.setVisibility(View.VISIBLE);
        switch (batteryState)
        {
            case 0:
                batteryImageView.setBackgroundResource(R.drawable.battery_high);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                batteryImageView.setBackgroundResource(R.drawable.battery_medium);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                batteryImageView.setBackgroundResource(R.drawable.battery_low);
                rechargeTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateBlueToothConnectionState(boolean isBluetoothConnected)
    {
        // The model learns the connection state before the icon is changed.
        runningActivityModel.updateBlueToothData(isBluetoothConnected);
        if (isBluetoothConnected)
        {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_connected);
        }
        else
        {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_disconnected);
        }
    }

    @Override
    public void updateBlueToothData(float stepFrequency, float heartRate)
    {
        // Shows the same heart and step text as refreshDisplayedData, then passes the raw values
        // to the model.
        if (heartRate > 0.001)
        {
            heartRateTextView.setText("" + (int) heartRate);
        }
        else
        {
            heartRateTextView.setText("--");
        }
        stepFrequencyTextView.setText("" + (int) stepFrequency);
        runningActivityModel.updateBlueToothData(stepFrequency, heartRate);
    }

    public void pause()
    {
        runningActivityModel.pause();
    }

    private void setWidgets(final Bundle savedInstanceState)
    {
        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        stepFrequencyTextView = (TextView) findViewById(R.id.stepFrequencyTextView);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        currentDistanceTextView = (TextView) findViewById(R.id.currentDistanceTextView);
        runningSpeedTextView = (TextView) findViewById(R.id.runningSpeedTextView);
        calorieTextView = (TextView) findViewById(R.id.calorieTextView);
        bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImageView);
        batteryImageView = (ImageView) findViewById(R.id.batteryImageView);
        batteryImageView.setVisibility(View.INVISIBLE);
        rechargeTextView = (TextView) findViewById(R.id.rechargeTextView);
        rechargeTextView.setVisibility(View.INVISIBLE);
        GPSImageView = (ImageView) findViewById(R.id.GPSImageView);
        GPSImageView.setVisibility(View.INVISIBLE);
        progressView = (RunningProgressView) findViewById(R.id.progressView);
        // For the free-training plan, whose name matches the free_training string, the progress
        // view is hidden.
        if (runningActivityModel.getPlanName().equals(getString(R.string.free_training)))
        {
            progressView.setVisibility(View.INVISIBLE);
        }
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(runningActivityModel.getPlanName());
        mapView = (MapView) findViewById(R.id.map);
        // mapView.onCreate must be called before getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        swipeHorizontalScrollView = (SwipeHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // The Handler is created on the main thread, so the scroll to the end runs there once, 500
        // ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                swipeHorizontalScrollView.scrollToEnd();
            }
        }, 500);
        Button resumeButton = (Button) findViewById(R.id.resumeButton);
        Button finishButton = (Button) findViewById(R.id.finishButton);
        resumeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resuming only happens from the paused state. The swipe view then moves back to
                // its end.
                if (runningActivityModel.isPaused())
                {
                    runningActivityModel.resume();
                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This button finishes directly, without the confirmation dialog.
                runningActivityModel.finishTraining();
            }
        });
        // Both buttons share this one LayoutParams object, so each gets half the screen width. A
        // later change to it affects both.
        ViewGroup.LayoutParams layoutParams = resumeButton.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this) / 2;
        resumeButton.setLayoutParams(layoutParams);
        finishButton.setLayoutParams(layoutParams);
        TextView swipeToPauseTextView = (TextView) findViewById(R.id.swipeToPauseTextView);
        ViewGroup.LayoutParams layoutParams1 = swipeToPauseTextView.getLayoutParams();
        // The swipe hint is stretched to the full screen width.
        layoutParams1.width = ScreenUtils.getScreenWidth(this);
        swipeToPauseTextView.setLayoutParams(layoutParams1);
        // Shows 0.00 km until the model first refreshes the display.
        setCurrentDistanceText(0);
    }

    private void changeCamera(CameraUpdate update)
    {
        aMap.moveCamera(update);
    }

    /**
     * 设置SpannableString以调整字体大小
     * */
    private void setCurrentDistanceText(double distance)
    {
        // Distance arrives in metres and is shown in km with two decimals, so 1234 gives "1.23" at
        // 22dp. The unit string is appended at 16dp.
        SpannableString ss1 = new SpannableString(String.format("%.2f", distance/1000));
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(ScreenUtils.dip2px(this, 22));// 22dp，字体大小
        ss1.setSpan(ass1, 0, ss1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss2 = new SpannableString(getResources().getString(R.string.km));
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(ScreenUtils.dip2px(this, 16));// 16dp，字体大小
        ss2.setSpan(ass2, 0, ss2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentDistanceTextView.setText(ss1);
        currentDistanceTextView.append(ss2);
    }
}
