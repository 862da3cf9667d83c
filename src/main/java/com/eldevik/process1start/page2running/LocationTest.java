/*
 * Simulates location fixes to test the track on the map. A background thread sends a numbered
 * message after each one-minute sleep until removeCallbacks is called. The Handler turns the count
 * into a point north of a fixed start and passes it to RunningActivity.onTestLocationChanged.
 */
package com.eldevik.process1start.page2running;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;

/**
 * 用来测试跑步时地图上轨迹的移动,
 */
public class LocationTest {
    /**
     * A weak reference, so pending messages do not keep the activity alive; ticks arriving after
     * it is collected are dropped.
     */
    private final WeakReference<RunningActivity> runningActivityWeakRef;
    private final LatLng startLocation = new LatLng(29.985, 113.89);
    private volatile boolean removed = false;

    public LocationTest(RunningActivity runningActivity) {
        this.runningActivityWeakRef = new WeakReference<>(runningActivity);
    }

    public void run() {
        new Thread() {
            int secCount = 0;

            @Override
            public void run() {
                while (!removed) {
                    try {
                        Thread.sleep(1000 * 60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secCount++;
                    Message msg = Message.obtain(uiHandler, 1, secCount, 0);
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The thread is not interrupted, so it stops only after its current sleep and may send one
     * more message.
     */
    public void removeCallbacks() {
        removed = true;
    }

    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Count n puts the point n × 0.0005 degrees of latitude north of the start;
                    // e.g. n = 4 gives 29.987.
                    int secCount = msg.arg1;
                    RunningActivity runningActivity = runningActivityWeakRef.get();
                    if (runningActivity != null) {
                        //将起点坐标纬度每次加0.0005，向正北方向移动
                        double latitude = startLocation.latitude + secCount * 0.0005;
                        double longitude = startLocation.longitude;
                        runningActivity.onTestLocationChanged(new LatLng(latitude, longitude));
                    }
                default:
            }
        }
    };
}
