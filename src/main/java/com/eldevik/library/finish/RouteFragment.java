/*
 * Shows a finished workout's route on an AMap map together with a summary panel of pace, calories,
 * cadence, heart rate, date, distance and duration. setData must run before the view is created,
 * because onCreateView reads the stored values and the package name that setData derives.
 * onCreateView fits the camera to the route's bounding box through scale and hooks the end of
 * every camera change to reDraw, which clears the map and repaints a dimming backdrop, a thinned
 * route polyline and zoom-sized start and finish images. When the package name contains "bike",
 * the pace slot is relabelled and shows speed instead.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RouteFragment extends Fragment {
    private List<LatLng> locationList;

    private double averagePace;     // 平均配速
    private double totalCalorie;    // 总热量
    private double totalDistance;   // 总距离

    private RelativeLayout summaryLayout;
    private LatLng startLatLng;
    private int startTime;          // 起始时间
    private int totalTime;          // 总时间
    private double averageStepFrequency;        // 平均步频
    private double averageHeartrate;            // 平均心率

    private AMap aMap;
    private MapView mapView;

    private String packageName;
    private Context context;

    /**
     * Cap used to choose the sampling stride in reDraw; because the stride is rounded down, the
     * drawn count can approach twice this (e.g. 499 points gives stride 1, so all 499 are drawn).
     */
    private static final int LINE_NUMBER_MAX_COUNT = 250;

    /**
     * Zoom level used when centring on startLatLng before scale gets a chance to refit the view.
     */
    public static final int startCameraMultiplier = 15;

    // in locationList, the [0] element is the start LatLng, the last element is the finish LatLng
    public RouteFragment() {
        locationList = new ArrayList<>();
    }

    /**
     * Stores the workout values; it must be called before onCreateView, which reads every field
     * and calls contains on packageName. The list is kept by reference, so later changes to it
     * appear in the next reDraw.
     */
    public void setData(
            Context context,
            List<LatLng> locationList,
            double averagePace,
            double totalCalorie,
            double totalDistance,
            int startTime,
            int totalTime,
            double averageStepFrequency,
            double averageHeartrate,
            LatLng startLatLng) {
        this.packageName = FileUtils.getPackageName(context);
        this.context = context;
        this.locationList = locationList;
        this.averagePace = averagePace;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;

        this.startTime = startTime;
        this.totalTime = totalTime;
        this.averageStepFrequency = averageStepFrequency;
        this.averageHeartrate = averageHeartrate;
        this.startLatLng = startLatLng;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.finish_route_fragment, container, false);

        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its own onCreate with the saved state before getMap is used; the matching
        // onResume, onPause and onDestroy calls are forwarded further down.
        mapView.onCreate(savedInstanceState);

        summaryLayout = (RelativeLayout) view.findViewById(R.id.summaryLayout);

        aMap = mapView.getMap();

        // Only a fallback view: when the list holds two or more points, scale below moves the
        // camera again and replaces this position.
        if (null != startLatLng) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition
                    (startLatLng, startCameraMultiplier, 0f, 0f)));
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Each finished pan or zoom repaints all overlays, so the start and finish images
                // are resized for the new zoom level.
                reDraw(cameraPosition.zoom);
            }
        });

        // 根据路线经过的区域确定相机的放缩倍率
        if (locationList != null && locationList.size() > 0)
            scale(aMap, locationList);

        // 隐藏放大缩小控件
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);

        // 平均配速
        final NumberFormat averagePaceFormat = NumberFormat.getInstance();
        averagePaceFormat.setMinimumFractionDigits(0);
        averagePaceFormat.setMaximumFractionDigits(2);
        averagePaceFormat.setGroupingUsed(false);

        // 总热量
        NumberFormat calorieFormat = NumberFormat.getInstance();
        calorieFormat.setMinimumFractionDigits(0);
        calorieFormat.setMaximumFractionDigits(1);
        calorieFormat.setGroupingUsed(false);

        // 平均步频
        NumberFormat stepFrequencyFormat = NumberFormat.getInstance();
        stepFrequencyFormat.setMinimumFractionDigits(0);
        stepFrequencyFormat.setMaximumFractionDigits(0);
        stepFrequencyFormat.setGroupingUsed(false);

        // 平均心率
        NumberFormat heartrateFormat = NumberFormat.getInstance();
        heartrateFormat.setMinimumFractionDigits(0);
        heartrateFormat.setMaximumFractionDigits(0);
        heartrateFormat.setGroupingUsed(false);

        TextView paceLabel = (TextView) view.findViewById(R.id.paceTextView);
        TextView calorieLabel = (TextView) view.findViewById(R.id.calorieTextView);
        TextView stepFrequencyLabel = (TextView) view.findViewById(R.id.stepFrequencyTextView);
        TextView heartrateLabel = (TextView) view.findViewById(R.id.heartRateTextView);

        TextView dateLabel = (TextView) view.findViewById(R.id.dateTextView);
        TextView timeLabel = (TextView) view.findViewById(R.id.timeTextView);

        TextView summaryDistanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
        TextView summaryDurationTextView = (TextView) view.findViewById(R.id.durationTextView);

        // Pace is in minutes with a fractional part; e.g. 5.5 gives 5 and (int)(60 * 0.5) = 30,
        // shown as 5'30''. Seconds are truncated, so 5.999 shows 5'59''.
        int paceIntTime = (int) averagePace;
        int paceSecondTime = (int) (60.0 * (averagePace % 1.0));
        paceLabel.setText(String.format("%s%s%s%s%s", "", paceIntTime, "'", paceSecondTime, "''"));//平均配速

        // The calorie value is divided by 1000 and rounded to at most one decimal, e.g. 123456
        // becomes 123.5.
        calorieLabel.setText(String.format("%s%s", "", calorieFormat.format(totalCalorie/1000)));   //总热量
        stepFrequencyLabel.setText(String.format("%s%s", "",
                stepFrequencyFormat.format(averageStepFrequency))); //平均步频
        heartrateLabel.setText(String.format("%s%s", "", heartrateFormat.format(averageHeartrate))); //平均心率

        Calendar cal = Calendar.getInstance();
        // startTime is in epoch seconds; the 1000L makes the product a long so it cannot overflow
        // int.
        cal.setTime(new Date(startTime * 1000L));
        Resources res = getActivity().getResources();

        // 设置日期
        DecimalFormat df = new DecimalFormat("00");
        String time = df.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(cal.get(Calendar.MINUTE));
        timeLabel.setText(time);
        // Calendar months are zero-based, hence the +1; both parts are padded to two digits, e.g.
        // 03月07日.
        String date = df.format((cal.get(Calendar.MONTH) + 1)) + "月" + df.format(cal.get(Calendar
                .DATE)) + "日";
        dateLabel.setText(date);
        // 设置里程
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        // Metres to kilometres with at most two decimals and no grouping: 5234 gives 5.23 followed
        // by the km string.
        double distanceDoubleValue = totalDistance / 1000.0f;
        String distanceValue = nf.format(distanceDoubleValue) + res.getString(R.string.km);
        summaryDistanceTextView.setText(distanceValue);

        // 设置计时
        int hours = totalTime / 3600;
        int minutes = (totalTime / 60) % 60;
        int seconds = totalTime % 60;
        // totalTime is in seconds; e.g. 3725 gives 1 h, 2 min, 5 s and is shown as 01:02:05. Hours
        // are not wrapped at 24.
        String durationValue = String.format(Locale.PRC, "%02d:%02d:%02d", hours, minutes,
                seconds);
        summaryDurationTextView.setText(durationValue);

        // Cycling builds show speed in place of pace: the label and icon are swapped, and the pace
        // text set above is overwritten.
        if (packageName.contains("bike")) {
            TextView paceNameTextView = (TextView) view.findViewById(R.id.paceNameTextView);
            paceNameTextView.setText(res.getString(R.string.speed));

            ImageView paceImageView = (ImageView) view.findViewById(R.id.paceImageView);
            paceImageView.setBackgroundResource(R.drawable.finish_speed);

            double averageSpeed = 0.0f;
            // Speed is 60 / pace, so a pace of 5.5 gives 10.91 after two-decimal formatting; a
            // pace at or below 0.001 leaves 0 shown instead of dividing by it.
            if (averagePace > 0.001) {
                averageSpeed =
                        60 / averagePace;
            }
            paceLabel.setText(averagePaceFormat.format(averageSpeed));
        }

        return view;
    }

    public RelativeLayout getSummaryLayout() {
        return summaryLayout;
    }

    /**
     * Delegates to AMap's screenshot callback; aMap is assigned only in onCreateView, so this must
     * be called after the view exists.
     */
    public void screenShot(AMap.OnMapScreenShotListener listener) {
        aMap.getMapScreenShot(listener);
    }

    // 根据当前放大倍率重新绘制背景、路线、开始结束标记
    private void reDraw(float zoom) {
        // Bike builds take the route colour from resources; all others use a fixed green.
        int lineColor;
        if (packageName.contains("bike")) {
            lineColor = getResources().getColor(R.color.bike_main_color);
        } else {
            lineColor = Color.parseColor("#00f48b");
        }

        // 清除当前所有绘制
        aMap.clear();

        // 重新绘制背景
        aMap.addPolygon(new PolygonOptions()
                .add(new LatLng(-40, 50),
                        new LatLng(-40, 179),
                        new LatLng(90, 179),
                        new LatLng(90, 50))
                .strokeColor(Color.parseColor("#4A000000"))
                .fillColor(Color.parseColor("#4A000000"))
                .zIndex(10));

        // 重新绘制路线
        if (locationList.size() > LINE_NUMBER_MAX_COUNT) {   // 当跑步距离太长时剔除部分坐标点以提高绘制速度
            // Integer stride: 600 points give offset 2, so indices 0, 2, …, 598 are drawn (300
            // points).
            int offset = locationList.size() / LINE_NUMBER_MAX_COUNT;

            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(lineColor)
                    .width(30f)
                    .zIndex(20);

            for (int i = 0; i < locationList.size(); i += offset) {
                polylineOptions.add(locationList.get(i));
            }
            // The stride can skip the final index, so the finish point is appended explicitly;
            // when the stride already landed on it, it appears twice and only adds a zero-length
            // segment.
            polylineOptions.add(locationList.get(locationList.size() - 1));

            aMap.addPolyline(polylineOptions);
        } else {
            // At or below the cap every point is drawn; z-index 20 keeps the line above the
            // backdrop polygon (10) and below the markers (30).
            aMap.addPolyline(new PolylineOptions().color(lineColor).zIndex(20).width(30f).addAll(locationList));
        }

        // 添加开始结束标记
        if (locationList.size() > 0) {
            // This local startLatLng shadows the field; the markers use the list's first and last
            // points, not the field passed to setData.
            LatLng startLatLng = locationList.get(0);
            LatLng finishLatLng = locationList.get(locationList.size() - 1);

            // 标记的范围随放大倍率变化
            double offset = 0.001 * Math.pow(2.0, 16.0f - zoom);

            // The half-size in degrees is 0.001 * 2^(16 - zoom): 0.001 at zoom 16, 0.002 at zoom
            // 15, 0.0005 at zoom 17. Each zoom step doubles the map scale, so the image keeps
            // about the same on-screen size. Each box is centred on its point.
            LatLngBounds bounds1 = new LatLngBounds.Builder()
                    .include(new LatLng(startLatLng.latitude - offset, startLatLng.longitude - offset))
                    .include(new LatLng(startLatLng.latitude + offset, startLatLng.longitude + offset))
                    .build();

            LatLngBounds bounds2 = new LatLngBounds.Builder()
                    .include(new LatLng(finishLatLng.latitude - offset, finishLatLng.longitude - offset))
                    .include(new LatLng(finishLatLng.latitude + offset, finishLatLng.longitude + offset))
                    .build();

            // Start and finish images are stretched to those boxes at z-index 30, above the route
            // and backdrop, with 10% transparency.
            aMap.addGroundOverlay(new GroundOverlayOptions()
                    .anchor(1f, 1f)
                    .transparency(0.1f)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.running_start))
                    .positionFromBounds(bounds1)
                    .zIndex(30));
            aMap.addGroundOverlay(new GroundOverlayOptions()
                    .anchor(1f, 1f)
                    .transparency(0.1f)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.running_finish))
                    .positionFromBounds(bounds2)
                    .zIndex(30));
        }

        // 重绘
        mapView.invalidate();
    }

    // 根据经过的区域计算地图相机应该放大的倍率
    private void scale(AMap aMap, List<LatLng> locationList) {
        //  判断条件是否合法
        if (locationList == null || locationList.size() < 2) return;

        // 计算经过的区域的宽和高
        LatLng westLatLng = locationList.get(0);    // 区域最西面的点
        LatLng eastLatLng = locationList.get(0);    // 区域最东面的点
        for (LatLng latlng : locationList) {
            if (latlng.longitude < westLatLng.longitude) {
                westLatLng = latlng;
            }
            if (latlng.longitude > eastLatLng.longitude) {
                eastLatLng = latlng;
            }
        }
        // Width is measured east–west along the west point's latitude, so it ignores north–south
        // spread; the height below uses the north point's longitude in the same way.
        float mapWidth = AMapUtils.calculateLineDistance(westLatLng,
                new LatLng(westLatLng.latitude, eastLatLng.longitude));

        LatLng southLatLng = locationList.get(0);    // 区域最南面的点
        LatLng northLatLng = locationList.get(0);    // 区域最北面的点
        for (LatLng latlng : locationList) {
            if (latlng.latitude < southLatLng.latitude) {
                southLatLng = latlng;
            }
            if (latlng.latitude > northLatLng.latitude) {
                northLatLng = latlng;
            }
        }
        float mapHeight = AMapUtils.calculateLineDistance(northLatLng,
                new LatLng(southLatLng.latitude, northLatLng.longitude));

        // 获取屏幕的宽和高
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());

        // 计算相机的放大倍数
        float widthLevel = (float) (15.5f - (Math.log((mapWidth / screenWidth)) / Math.log(2)));
        // Zoom is 15.5 minus log2 of metres per pixel, with the height scaled by 1.5 to leave
        // vertical room. E.g. 2000 m over 1000 px gives 14.5, and 1000 m over 2000 px gives about
        // 15.9.
        float heightLevel = (float) (15.5f - (Math.log((1.5 * mapHeight) / screenHeight) / Math
                .log(2)));
        float level;
        // The smaller level wins so that both extents fit; with 14.5 and 15.9, 14.5 is used.
        if (widthLevel < heightLevel) {
            level = widthLevel;
        } else {
            level = heightLevel;
        }

        // Clamped to 3..20. A zero extent makes log return negative infinity, so that level
        // becomes positive infinity; if both are infinite (all points identical), the clamp brings
        // it to 20.
        if (level < 3) level = 3;
        if (level > 20) level = 20;

        // 获取区域的中心点
        LatLng centerLatLng = new LatLng((northLatLng.latitude + southLatLng.latitude) / 2,
                (eastLatLng.longitude + westLatLng.longitude) / 2);

        // 转换地图相机
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerLatLng,
                level, 0f, 0f)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // MapView must be destroyed along with the fragment's view so the map releases its
        // resources.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
