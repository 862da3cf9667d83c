/*
 * Starts a run with no plan: startRunning puts plan id 0, the start position when known and a mode
 * flag into a Bundle and opens CountdownActivity.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.run.R;

/**
 * 自由训练模式的Fragment;
 *
 */
public class FreeFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

/* 1. 加载视图*/
        View view = inflater.inflate(R.layout.start_free_training_fragment, container, false);

        return view;
    }

    @Override
    public void startRunning(Context context, LatLng startPosition) {
        Bundle bundle = new Bundle();
        // Always plan id 0, where PlanFragment sends the selected plan's id.
        bundle.putInt("planId", 0);

        // 位置
        if (startPosition != null) {
            double latitude = startPosition.latitude;
            double longitude = startPosition.longitude;
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
        }

        Intent intent = new Intent(context, CountdownActivity.class);

        // Outdoor mode maps to 0, every other mode to 1.
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {// 自动模式
            bundle.putInt("mode", 0);
        } else {// 手动模式
            bundle.putInt("mode", 1);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    /**
     * Has no mode-dependent widgets, so there is nothing to refresh.
     */
    @Override
    protected void refreshViews() {

    }

}
