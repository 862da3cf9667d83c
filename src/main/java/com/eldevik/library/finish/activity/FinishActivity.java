/*
 * Workout summary screen with four tabs, each a fragment fed from one FinishActivityModel loaded
 * from the "fileName" extra. onCreate runs init, which reads extras, builds the model and all four
 * fragments with their data, then setViews, which places the route fragment and installs the tab
 * listener. When from is 1 it also syncs the record and raises the history-refresh flag. Tab
 * changes hide the current fragment and add or show the target, so each fragment is added at most
 * once and keeps its views; currentFragment carries which one is visible between calls.
 */
package com.eldevik.library.finish.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.fragment.DetailsFragment;
import com.eldevik.library.finish.fragment.KilometerFragment;
import com.eldevik.library.finish.fragment.LineGraphFragment;
import com.eldevik.library.finish.fragment.RouteFragment;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.BaseActivity;
import com.eldevik.speaker.StopSpeakingEvent;
import com.ypy.eventbus.EventBus;

import java.util.List;

@SuppressLint({"unused", "Registered"})
public class FinishActivity extends BaseFinishActivity {
    private RouteFragment routeFragment;
    private LineGraphFragment lineGraphFragment;
    private DetailsFragment detailsFragment;
    private KilometerFragment kilometerFragment;
    private FragmentManager fragmentManager;
    // Always the fragment last passed to switchContent, or routeFragment after setViews; it is the
    // one hidden on the next tab change.
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; requesting a window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finish);
        // init must run first because setViews uses the model (through super.setViews), the
        // fragments and fragmentManager.
        init();
        setViews();

        if (from == 1) {
            sync();
            BaseActivity.isHistoryRefreshingNeeded = true;
        }
    }

    @Override
    protected void setViews() {
        super.setViews();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The route fragment is put in first and becomes current, matching the initially shown tab.
        // Replaced at once, so fragments restored after a recreation, which lack their data, go
        // before their views are built.
        transaction.replace(R.id.fragment_container, routeFragment);
        transaction.commit();
        // Runs the replace immediately, so routeFragment is already added before any tab change
        // calls hide or isAdded on it.
        fragmentManager.executePendingTransactions();
        currentFragment = routeFragment;
        RadioGroup navGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tab ids map to fragments as sport → route, plan → line graph, history → details,
                // set → kilometer. Any other id switches nothing.
                if (checkedId == R.id.main_sport) {
                    switchContent(currentFragment, routeFragment);
                } else if (checkedId == R.id.main_plan) {
                    switchContent(currentFragment, lineGraphFragment);
                } else if (checkedId == R.id.main_history) {
                    switchContent(currentFragment, detailsFragment);
                } else if (checkedId == R.id.main_set) {
                    switchContent(currentFragment, kilometerFragment);
                }
                fragmentTransaction.commit();
            }
        });

        View titleDivider = findViewById(R.id.titleDivider);
        // The divider colour is chosen from the package name: any name containing "run" gets the
        // run colour, everything else the bike colour.
        if (FileUtils.getPackageName().contains("run")) {
            titleDivider.setBackgroundResource(R.color.run_main_color);
        } else {
            titleDivider.setBackgroundResource(R.color.bike_main_color);
        }
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        String fileName = bundle.getString("fileName");
        // Bundle.getInt returns 0 when the "from" extra is absent, so a missing extra behaves as
        // not-1.
        from = bundle.getInt("from");
        finishActivityModel = new FinishActivityModel(fileName);
        routeFragment = initRouteFragment();
        lineGraphFragment = initLineGraphFragment();
        detailsFragment = initDetailsFragment();
        kilometerFragment = initKilometerFragment();
        fragmentManager = getFragmentManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean eventHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 1) {
                EventBus.getDefault().post(new StopSpeakingEvent());
            }
            finish();
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    // Each init method gathers values from the model and hands them to a new fragment through
    // setData before it is attached, so the fragment has its data when its view is built.
    private RouteFragment initRouteFragment() {
        int duration = finishActivityModel.getTotalTime();
        List<LatLng> latLngList = finishActivityModel.getLocationList();
        double averagePace = finishActivityModel.getAveragePace();
        double heat = finishActivityModel.getTotalHeat();
        double distance = finishActivityModel.getTotalDistance();
        int startTime = finishActivityModel.getStartTime();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();
        LatLng startLatLng = finishActivityModel.getStartLatLng();
        RouteFragment routeFragment = new RouteFragment();
        routeFragment.setData(latLngList, averagePace, heat, distance, startTime, duration, averageStepFrequency, averageHeartRate, startLatLng);
        return routeFragment;
    }

    private LineGraphFragment initLineGraphFragment() {
        List<Double> paceList = finishActivityModel.getPaceList();
        List<Double> altitudeList = finishActivityModel.getAltitudeList();
        List<Double> heartRateList = finishActivityModel.getHeartRateList();
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList();
        int duration = finishActivityModel.getTotalTime();
        LineGraphFragment lineGraphFragment = new LineGraphFragment();
        lineGraphFragment.setData(paceList, altitudeList, heartRateList, stepFrequencyList, duration);
        return lineGraphFragment;
    }

    private DetailsFragment initDetailsFragment() {
        int duration = finishActivityModel.getTotalTime();
        double averagePace = finishActivityModel.getAveragePace();
        double heat = finishActivityModel.getTotalHeat();
        double distance = finishActivityModel.getTotalDistance();
        double maximumPace = finishActivityModel.getMaximumPace();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();
        double maximumHeartRate = finishActivityModel.getMaximumHeartRate();
        double altitudeRaise = finishActivityModel.getAltitudeRaise();
        double altitudeFall = finishActivityModel.getAltitudeFall();
        double maximumAltitude = finishActivityModel.getMaximumAltitude();
        double minimumAltitude = finishActivityModel.getMinimumAltitude();
        DetailsFragment detailsFragment = new DetailsFragment();
        // The same eleven values go to setBikeData or setRunData, chosen by whether the package
        // name contains "bike".
        if (FileUtils.getPackageName().contains("bike")) {
            detailsFragment.setBikeData(distance, heat, duration, averagePace, maximumPace, averageHeartRate, maximumHeartRate,
                    altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        } else {
            detailsFragment.setRunData(distance, heat, duration, averagePace, maximumPace, averageHeartRate, maximumHeartRate,
                    altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        }
        return detailsFragment;
    }

    private KilometerFragment initKilometerFragment() {
        List<KilometerListItem> kilometerList = finishActivityModel.getKilometerList();
        KilometerFragment kilometerFragment = new KilometerFragment();
        // The activity is passed along with the list, giving the fragment a context.
        kilometerFragment.setData(kilometerList, FinishActivity.this);
        return kilometerFragment;
    }

    // The parameter from shadows the from field here. Fragments are never removed, so switching
    // back to an added one only shows it, and its scroll position and view state survive.
    private void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!to.isAdded()) {    // 先判断是否被add过
            transaction.hide(from).add(R.id.fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
        currentFragment = to;
    }
}
