/*
 * Base class for the start-screen fragments that configure a custom run. It holds the state shared
 * by the subclasses: the press flag and the current repeat thread used by hold-to-repeat buttons,
 * a saved-settings model, and a one-decimal number formatter. It defers view refreshes while the
 * fragment is hidden and replays them when it is shown again. A callback supplies the current mode
 * and must be set before getCurrentMode, refreshViews or startRunning runs. Subclasses save their
 * own settings and then call startRunning here to open the countdown screen.
 */
package com.eldevik.process1start.page1start.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.data.UserInfo;
import com.eldevik.process1start.page1start.CustomizeActionModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.run.R;

import java.text.NumberFormat;

public abstract class BaseFragment extends Fragment {
    public final static int PLUS = 1;
    public final static int MINUS = 2;
    public volatile boolean isPressed = false;
    /** The repeat thread of the latest press; a thread that is no longer this one stops. */
    public volatile Thread repeatThread;
    UserInfo userInfo = UserInfo.getUserInfo();
    final CustomizeActionModel customizeActionModel = new CustomizeActionModel();
    final NumberFormat singleDigitFormat = NumberFormat.getInstance();
    private BaseFragmentInterface callback;//定制时间、定制距离中需要知道当前状态
    private boolean isRefreshingNeeded;//是否需要更新Views(本Fragment处于隐藏状态是不需要更新界面，显示出来才更新界面)
    private String baseFragmentTag;

    /**
     * Fixes output at exactly one decimal with no grouping separators, so 5 formats as "5.0" and
     * 12345.67 as "12345.7".
     */
    public BaseFragment() {
        singleDigitFormat.setMinimumFractionDigits(1);
        singleDigitFormat.setMaximumFractionDigits(1);
        singleDigitFormat.setGroupingUsed(false);
    }

    public void setCallback(BaseFragmentInterface callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_customized_distance_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user info on every resume so that changes made while the fragment was away
        // are picked up.
        userInfo = UserInfo.getUserInfo();
        // Runs a refresh that tryRefreshViews put off while the fragment was hidden, then clears
        // the flag so it runs only once.
        if (isRefreshingNeeded) {
            refreshViews();
            isRefreshingNeeded = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a fragment through a transaction does not call onResume or onPause, so
        // the same work is forwarded here by hand.
        if (!hidden) {
            onResume();
        } else {
            onPause();
        }
    }

    public void tryRefreshViews() {
        if (!isVisible()) {
            isRefreshingNeeded = true;
        } else {
            refreshViews();//只有Fragment是显示状态才更新界面
        }
    }

    protected abstract void refreshViews();


    public String getBaseFragmentTag() {
        return baseFragmentTag;
    }

    public void setBaseFragmentTag(String baseFragmentTag) {
        this.baseFragmentTag = baseFragmentTag;
    }

    int getCurrentMode() {
        return callback.getCurrentMode();
    }

    public abstract boolean isStartRunningAllowed(int mode);

    /**
     * Builds the extras for CountdownActivity: planId is always -1, latitude and longitude are
     * added only when a start position is known, and mode is 0 for outdoor and 1 for any other
     * mode.
     */
    public void startRunning(Context context, LatLng startLatLng) {
        //通用逻辑
        Bundle bundle = new Bundle();
        bundle.putInt("planId", -1);
        if (startLatLng != null) {
            double latitude = startLatLng.latitude;
            double longitude = startLatLng.longitude;
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
        }
        Intent intent = new Intent(context, CountdownActivity.class);
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            bundle.putInt("mode", 0);
        } else {
            bundle.putInt("mode", 1);
        }

        //传给CountdownActivity
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public interface BaseFragmentInterface {
        int getCurrentMode();
    }
}
