/*
 * Shows a finished workout loaded from a saved file. init builds a FinishActivityModel from the
 * intent's file name, smooths its route, and hands the figures to four fragments. setWidgets puts
 * the route fragment in the container and wires the tab group so each tab hides the current
 * fragment and adds or shows its target through switchContent. currentFragment tracks which
 * fragment is visible. The from extra decides whether onCreate calls sync and how the back key
 * closes the screen.
 */
package com.eldevik.library.finish;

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
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.List;

public class FinishActivity extends BaseFinishActivity {

    private LineGraphFragment lineGraphFragment;
    private RouteFragment routeFragment;
    private KilometerFragment kilometerFragment;
    private DetailsFragment detailsFragment;

    /**
     * The fragment now visible in fragment_container. switchContent hides it on the next tab
     * change, so it must always point at the one just shown.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs after requestWindowFeature because Android requires window features to be requested
        // before content is set.
        setContentView(R.layout.activity_finish);

        // init must run first, because setWidgets uses fragmentManager and routeFragment, which
        // init creates.
        init();
        setWidgets();

        // from is read from the intent extras in init; only the value 1 triggers sync.
        if (from == 1) {
            sync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setWidgets() {
        super.setWidgets();

        // Replaced at once, so fragments restored after a recreation, which lack their data, go
        // before their views are built.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, routeFragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        currentFragment = routeFragment;

        // Tab ids map to fragments: main_sport to route, main_plan to line graph, main_history to
        // details, main_set to kilometer splits. Any other id switches nothing.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.main_sport) {
                    switchContent(currentFragment, routeFragment);
                } else if (checkedId == R.id.main_plan) {
                    switchContent(currentFragment, lineGraphFragment);
                } else if (checkedId == R.id.main_history) {
                    switchContent(currentFragment, detailsFragment);
                } else if (checkedId == R.id.main_set) {
                    switchContent(currentFragment, kilometerFragment);
                }

                transaction.commit();
            }
        });
        View titleDivider = findViewById(R.id.titleDivider);
        // A package name containing "run" picks the run colour; any other name gets the bike
        // colour.
        if (FileUtils.getPackageName(this).contains("run")) {
            titleDivider.setBackgroundResource(R.color.run_main_color);
        } else {
            titleDivider.setBackgroundResource(R.color.bike_main_color);
        }
    }

    /**
     * 初始化变量
     */
    private void init() {
        // Both extras must be present, since getExtras() returns null for an intent without extras
        // and these calls would then throw.
        String fileName = getIntent().getExtras().getString("fileName");
        from = getIntent().getExtras().getInt("from");
        finishActivityModel = new FinishActivityModel(fileName, this);

        List<Double> paceList = finishActivityModel.getPaceList();
        List<Double> altitudeList = finishActivityModel.getAltitudeList();
        List<Double> heartRateList = finishActivityModel.getHeartRateList();
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList();
        int totalTime = finishActivityModel.getTotalTime();
        List<LatLng> locationList = finishActivityModel.getLocationList();
        // Smooths in place: getLocationList returns the model's own list, so both the route
        // fragment below and the model see the smoothed points.
        processRoute(locationList);
        double averagePace = finishActivityModel.getAveragePace();
        double totalCalorie = finishActivityModel.getTotalCalorie();
        double totalDistance = finishActivityModel.getTotalDistance();
        int startTime = finishActivityModel.getStartTime();
        double maximumPace = finishActivityModel.getMaximumPace();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();
        double maximumHeartRate = finishActivityModel.getMaximumHeartRate();
        double altitudeRaise = finishActivityModel.getAltitudeRaise();
        double altitudeFall = finishActivityModel.getAltitudeFall();
        double maximumAltitude = finishActivityModel.getMaximumAltitude();
        double minimumAltitude = finishActivityModel.getMinimumAltitude();
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();

        List<KilometerListItem> kilometerList = finishActivityModel.getKilometerList();

        routeFragment = new RouteFragment();
        routeFragment.setData(this, locationList, averagePace, totalCalorie, totalDistance,
                startTime, totalTime, averageStepFrequency, averageHeartRate,
                finishActivityModel.getStartLatLng());

        lineGraphFragment = new LineGraphFragment();
        lineGraphFragment.setData(paceList, altitudeList, heartRateList, stepFrequencyList, totalTime);

        detailsFragment = new DetailsFragment();
        // Package names containing "bike" get the bike layout of the details fragment and all
        // others the run layout; both receive the same eleven values.
        if (FileUtils.getPackageName(this).contains("bike")) {
            detailsFragment.setBikeData(totalDistance, totalCalorie, totalTime, averagePace, maximumPace,
                    averageHeartRate, maximumHeartRate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        } else {
            detailsFragment.setRunData(totalDistance, totalCalorie, totalTime, averagePace, maximumPace, averageHeartRate,
                    maximumHeartRate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        }

        kilometerFragment = new KilometerFragment();
        kilometerFragment.setData(kilometerList, this);

        fragmentManager = getFragmentManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the back key is consumed. Returning false for other keys lets the default handling
        // run. With from equal to 1 the screen closes through finishCurrentActivity, otherwise
        // through finish.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 1) {
                finishCurrentActivity();
            } else {
                finish();
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * A fragment is added on its first visit and shown on later ones, so each is created once and
     * keeps its state while hidden. Each call commits its own transaction.
     */
    private void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.fragment_container, to).commit();
        } else {
            transaction.hide(from).show(to).commit();
        }
        currentFragment = to;
    }

    /**
     * 对路线进行平滑处理，减少噪点
     */
    private void processRoute(List<LatLng> locationList) {
        // Applies a five-point weighted average (0.1, 0.15, 0.5, 0.15, 0.1, summing to 1) to every
        // point except the first two and last two; lists under five points are left unchanged.
        // Because points are replaced as the loop advances, pre and prepre are already smoothed
        // when used. Example: latitudes 0, 0, 10, 0, 0 give 5.0 at index 2.
        for (int i = 2; i < locationList.size() - 2; i++) {
            LatLng prepre = locationList.get(i-2);
            LatLng pre = locationList.get(i-1);
            LatLng local = locationList.get(i);
            LatLng next = locationList.get(i+1);
            LatLng nextNext = locationList.get(i+2);

            double smoothedLat = 0.1 * prepre.latitude + 0.15 * pre.latitude + 0.5 * local.latitude + 0.15 * next.latitude + 0.1 * nextNext.latitude;
            double smoothedLon = 0.1 * prepre.longitude + 0.15 * pre.longitude + 0.5 * local.longitude + 0.15 * next.longitude + 0.1 * nextNext.longitude;
            locationList.set(i, new LatLng(smoothedLat, smoothedLon));
        }
    }

    /**
     * Takes the three side lengths of triangle a, b, c, uses the law of cosines to get the angle
     * at b, converts it to degrees, prints the figures and returns true when that angle is under
     * 90. A path that doubles back to its start gives 0 degrees and true; a straight line gives
     * about 180 and false.
     */
    private boolean hasturned(LatLng a, LatLng b, LatLng c) {
        double edgeA = Math.sqrt(((b.latitude - c.latitude) * (b.latitude - c.latitude)) + ((b.longitude - c.longitude) * (b.longitude - c.longitude)));
        double edgeB = Math.sqrt(((c.latitude - a.latitude) * (c.latitude - a.latitude)) + ((c.longitude - a.longitude) * (c.longitude - a.longitude)));
        double edgeC = Math.sqrt(((b.latitude - a.latitude) * (b.latitude - a.latitude)) + ((b.longitude - a.longitude) * (b.longitude - a.longitude)));
        double degree = Math.acos((edgeB * edgeB * -1 + edgeA * edgeA + edgeC * edgeC) / (2 * edgeA * edgeC));
        degree = degree * 180 / 3.14;
        System.out.println("edgeA： " + edgeA);
        System.out.println("edgeB： " + edgeB);
        System.out.println("edgeC： " + edgeC);
        System.out.println("degree： " + degree);

        if (degree < 90) {
            return true;
        }
        return false;
    }
}
