/*
 * Shows the summary of a finished workout over a route map. setData stores the totals and builds a
 * RouteFragmentMapProxy from the route, so it must run before onCreateView, which dereferences
 * that proxy. onCreateView inflates the layout and has the proxy set up the map. It then fills
 * each text view from the stored totals, showing speed instead of pace when the package name
 * contains "bike". The lifecycle callbacks forward to the proxy, and the summary layout and a map
 * screenshot are exposed to callers.
 */
package com.eldevik.library.finish.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.FileUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RouteFragment extends Fragment {

    /**
     * The three formatters differ only in maximum fraction digits (2, 1, 0) and use no grouping.
     * With the default locale, 1234.567 becomes "1234.57", "1234.6" and "1235".
     */
    private final NumberFormat doubleDigitFormat = NumberFormat.getInstance();
    private final NumberFormat singleDigitFormat;
    private final NumberFormat zeroDigitFormat;


    {
        doubleDigitFormat.setMinimumFractionDigits(0);
        doubleDigitFormat.setMaximumFractionDigits(2);
        doubleDigitFormat.setGroupingUsed(false);

        singleDigitFormat = NumberFormat.getInstance();
        singleDigitFormat.setMinimumFractionDigits(0);
        singleDigitFormat.setMaximumFractionDigits(1);
        singleDigitFormat.setGroupingUsed(false);

        zeroDigitFormat = NumberFormat.getInstance();
        zeroDigitFormat.setMinimumFractionDigits(0);
        zeroDigitFormat.setMaximumFractionDigits(0);
        zeroDigitFormat.setGroupingUsed(false);
    }

    /**
     * Stays null until setData runs; onCreateView, onResume, onPause and onDestroyView all
     * dereference it.
     */
    private RouteFragmentMapProxy mapProxy;

    // 其他
    private double averagePace;
    private double totalCalorie;
    private double totalDistance;
    /**
     * Seconds since the epoch, since initTime multiplies it by 1000 to get milliseconds.
     */
    private int startTime;
    /**
     * Duration in seconds, which initDistance splits into hours, minutes and seconds.
     */
    private int totalTime;
    private double averageStepFrequency;
    private double averageHeartRate;
    private RelativeLayout summaryLayout;

    @SuppressLint("unused")
    public RouteFragment() {

    }

    /**
     * 需要在onCreateView调用之前调用
     *
     * @param locationList         路线
     * @param startLatLng         起始位置
     */
    public void setData(List<LatLng> locationList, double averagePace, double totalCalorie, double totalDistance, int startTime, int totalTime, double averageStepFrequency, double averageHeartRate, LatLng startLatLng) {
        // Values are only stored here; views read them once in onCreateView, so a later call
        // doesn't change a view already built.
        this.averagePace = averagePace;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.averageStepFrequency = averageStepFrequency;
        this.averageHeartRate = averageHeartRate;
        mapProxy = new RouteFragmentMapProxy(locationList, startLatLng);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_route_fragment, container, false);
        summaryLayout = view.findViewById(R.id.summaryLayout);

        // 初始化地图
        mapProxy.initMap(view, savedInstanceState);
        // 初始化屏幕数值
        initCalorie(view);
        initStepFrequency(view);
        initHeartRate(view);
        initTime(view);
        initDistance(view);
        if (FileUtils.getPackageName().contains("bike")) {
            initSpeed(view); // 用速度代替配速
        } else {
            initPace(view);
        }

        return view;
    }

    public RelativeLayout getSummaryLayout() {
        return summaryLayout;
    }

    public void screenShot(AMap.OnMapScreenShotListener listener) {
        mapProxy.getMapScreenShot(listener);
    }

    //时间初始化
    private void initTime(View view) {
        TextView dateTextView = view.findViewById(R.id.dateTextView);
        TextView timeTextView = view.findViewById(R.id.timeTextView);

        Calendar cal = Calendar.getInstance();
        // Widening to long before multiplying keeps the product from overflowing int; about 1.7e9
        // seconds times 1000 would not fit. Calendar uses the default time zone.
        cal.setTime(new Date(((long) startTime) * 1000));

        DecimalFormat df = new DecimalFormat("00");
        // Calendar.MONTH counts from zero, hence the +1; with two-digit padding, March 5 gives
        // "03月05日".
        String date = df.format(cal.get(Calendar.MONTH) + 1) + "月" + df.format(cal.get(Calendar.DAY_OF_MONTH)) + "日";
        dateTextView.setText(date);

        String time = df.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(cal.get(Calendar.MINUTE));
        timeTextView.setText(time);

    }

    //距离初始化
    private void initDistance(View view) {
        TextView distanceTextView = view.findViewById(R.id.distanceTextView);
        TextView durationTextView = view.findViewById(R.id.durationTextView);

        final NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(false);

        // totalDistance is in metres; 5234 becomes 5.234 km and is shown as "5.23" with the unit
        // string.
        double km = (totalDistance / 1000);
        String distance = format.format(km) + MyApp.get().getString(R.string.km);
        distanceTextView.setText(distance);

        // For example, 3725 s gives 01:02:05. Hours have no cap, so 100 hours or more prints three
        // digits.
        String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d",
                totalTime / 3600,
                (totalTime / 60 % 60),
                (totalTime % 60));
        durationTextView.setText(durationStr);
    }

    private void initSpeed(View view) {
        TextView paceTextView = view.findViewById(R.id.paceTextView);
        TextView paceNameTextView = view.findViewById(R.id.paceNameTextView);
        paceNameTextView.setText(MyApp.get().getString(R.string.speed));

        ImageView paceImageView = view.findViewById(R.id.paceImageView);
        paceImageView.setBackgroundResource(R.drawable.finish_speed);

        // 平均速度(km/h)
        double averageSpeed = 0;

        // averagePace is minutes per km, so 60 / pace is km/h; 5.0 gives 12. A pace at or below
        // 0.001 leaves the speed at 0 rather than dividing by zero or a near-zero value.
        if (averagePace > 0.001) {
            averageSpeed = 60 / averagePace;
        }

        paceTextView.setText("" + doubleDigitFormat.format(averageSpeed));
    }

    //配速初始化
    private void initPace(View view) {
        TextView paceTextView = view.findViewById(R.id.paceTextView);

        // Whole minutes plus the fractional part times 60 as seconds: 5.75 gives 5'45''. Seconds
        // are not zero-padded, so 5.05 gives 5'3''. Any pace of 20 minutes or more shows ">20'".
        int minute = (int) averagePace;
        int second = (int) ((averagePace % 1) * 60);

        if (minute < 20) {
            paceTextView.setText(minute + "'" + second + "''");
        } else {
            paceTextView.setText(">20'");
        }
    }

    //卡路里初始化
    private void initCalorie(View view) {
        TextView calorieTextView = view.findViewById(R.id.calorieTextView);
        // totalCalorie is divided by 1000 and shown with one decimal; 123456 gives "123.5".
        calorieTextView.setText("" + singleDigitFormat.format(totalCalorie / 1000));
    }

    //步频初始化
    private void initStepFrequency(View view) {
        TextView stepFrequencyTextView = view.findViewById(R.id.stepFrequencyTextView);
        stepFrequencyTextView.setText("" + zeroDigitFormat.format(averageStepFrequency));
    }

    //心率初始化
    private void initHeartRate(View view) {
        TextView heartRateTextView = view.findViewById(R.id.heartRateTextView);
        heartRateTextView.setText("" + zeroDigitFormat.format(averageHeartRate));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView needs its own destroy, resume and pause calls, which the proxy relays.
        mapProxy.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapProxy.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapProxy.onPause();
    }


}
