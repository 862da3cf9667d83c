/*
 * Builds the extras for the countdown screen and starts it from a customized-run fragment. The
 * extras carry a fixed planId of -1, the current mode, and the position when one is known.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.eldevik.process1start.page2countdown.CountdownActivity;

/**
 * Base class for fragments for customized running.
 */

abstract public class BaseCustomizedFragment extends BaseFragment {
    /**
     * Transfers to count down page.
     */
    void toCountDownActivity(Context context, LatLng currentLatLng) {
        Bundle bundle = new Bundle();
        bundle.putInt("planId", -1);
        // With a null position no coordinates are added, so the countdown screen receives only
        // planId and mode.
        if (currentLatLng!=null) {
            double latitude = currentLatLng.latitude;
            double longitude = currentLatLng.longitude;
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
        }

        Intent intent = new Intent(context, CountdownActivity.class);
        // Any mode other than 2 is sent as 1.
        if (getCurrentMode() == 2) {
            bundle.putInt("mode" , 2);
        } else {
            bundle.putInt("mode",1);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
