/*
 * Shows a workout summary: totals, duration, pace or speed, heart rate and altitude figures. A
 * caller first stores values with setRunData or setBikeData, then onCreateView formats them into
 * the layout's text views. Which middle pair is shown depends on the package name. A name
 * containing "run" shows average and maximum pace as minutes and seconds; any other name shows
 * average and maximum speed with two decimals. Each setter fills only its own pair, so the other
 * pair keeps its earlier value, which is zero on a fresh instance.
 */
package com.eldevik.library.finish.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class DetailsFragment extends Fragment {
    /**
     * Shared between the setters and onCreateView. A fragment rebuilt through the empty
     * constructor holds zeros until a setter runs again.
     */
    private double totalDistance, totalCalorie, averagePace, maximumPace, averageSpeed, maximumSpeed, averageHeartRate, maximumHeartRate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude;
    private int totalTime;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public DetailsFragment() {

    }

    /**
     * 设置跑步数据
     *
     * @param totalDistance    总距离，单位为米
     * @param totalCalorie     总卡路里
     * @param averagePace      平均配速，单位为min
     * @param maximumPace      最大配速，单位为min
     * @param averageHeartRate 平均心率
     * @param maximumHeartRate 最高心率
     */
    public void setRunData(double totalDistance, double totalCalorie, int totalTime, double averagePace, double maximumPace, double averageHeartRate, double maximumHeartRate, double altitudeRaise, double altitudeFall, double maximumAltitude, double minimumAltitude) {
        // averageSpeed and maximumSpeed are left untouched here.
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.averagePace = averagePace;
        this.maximumPace = maximumPace;
        this.averageHeartRate = averageHeartRate;
        this.maximumHeartRate = maximumHeartRate;
        this.altitudeRaise = altitudeRaise;
        this.altitudeFall = altitudeFall;
        this.maximumAltitude = maximumAltitude;
        this.minimumAltitude = minimumAltitude;
    }

    /**
     * 设置骑行数据
     *
     * @param totalDistance    总距离，单位为米
     * @param totalCalorie     总卡路里
     * @param averageSpeed     平均速度
     * @param maximumSpeed     最大速度
     * @param averageHeartRate 平均心率
     * @param maximumHeartRate 最高心率
     */
    public void setBikeData(double totalDistance, double totalCalorie, int totalTime, double averageSpeed, double maximumSpeed, double averageHeartRate, double maximumHeartRate, double altitudeRaise, double altitudeFall, double maximumAltitude, double minimumAltitude) {
        // averagePace and maximumPace are left untouched here.
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.averageSpeed = averageSpeed;
        this.maximumSpeed = maximumSpeed;
        this.averageHeartRate = averageHeartRate;
        this.maximumHeartRate = maximumHeartRate;
        this.altitudeRaise = altitudeRaise;
        this.altitudeFall = altitudeFall;
        this.maximumAltitude = maximumAltitude;
        this.minimumAltitude = minimumAltitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_details_fragment, container, false);
        TextView totalDistanceTextView = (TextView) view.findViewById(R.id.totalDistanceTextView);
        TextView totalCalorieTextView = (TextView) view.findViewById(R.id.totalCalorieTextView);
        TextView totalDurationTextView = (TextView) view.findViewById(R.id.totalDurationTextView);
        TextView averagePaceTextView = (TextView) view.findViewById(R.id.averagePaceTextView);
        TextView maximumPaceTextView = (TextView) view.findViewById(R.id.maximumPaceTextView);
        TextView averageHeartRateTextView = (TextView) view.findViewById(R.id.averageHeartRateTextView);
        TextView maximumHeartRateTextView = (TextView) view.findViewById(R.id.maximumHeartRateTextView);
        TextView altitudeRaiseTextView = (TextView) view.findViewById(R.id.altitudeRaiseTextView);
        TextView altitudeFallTextView = (TextView) view.findViewById(R.id.altitudeFallTextView);
        TextView maximumAltitudeTextView = (TextView) view.findViewById(R.id.maximumAltitudeTextView);
        TextView minimumAltitudeTextView = (TextView) view.findViewById(R.id.minimumAltitudeTextView);
        TextView averagePaceNameTextView = (TextView) view.findViewById(R.id.averagePaceNameTextView);
        TextView maximumPaceNameTextView = (TextView) view.findViewById(R.id.maximumPaceNameTextView);
        // Three formatters with fixed 2, 1 and 0 fraction digits and no grouping separators. They
        // use the default locale, so the decimal mark follows the device, unlike the Locale.PRC
        // duration string.
        NumberFormat doubleDigitFormat = NumberFormat.getInstance();
        doubleDigitFormat.setMinimumFractionDigits(2);
        doubleDigitFormat.setMaximumFractionDigits(2);
        doubleDigitFormat.setGroupingUsed(false);
        NumberFormat singleDigitFormat = NumberFormat.getInstance();
        singleDigitFormat.setMinimumFractionDigits(1);
        singleDigitFormat.setMaximumFractionDigits(1);
        singleDigitFormat.setGroupingUsed(false);
        NumberFormat zeroDigitFormat = NumberFormat.getInstance();
        zeroDigitFormat.setMinimumFractionDigits(0);
        zeroDigitFormat.setMaximumFractionDigits(0);
        zeroDigitFormat.setGroupingUsed(false);
        Resources resources = getActivity().getResources();
        // Meters to kilometers with two decimals: 5234 shows as 5.23.
        totalDistanceTextView.setText("" + doubleDigitFormat.format(totalDistance / 1000D));
        // Divided by 1000 and shown with one decimal: 312500 becomes 312.5.
        totalCalorieTextView.setText("" + singleDigitFormat.format(totalCalorie / 1000D));
        // totalTime as hours, minutes and seconds: 3725 becomes 01:02:05. Hours do not wrap, so
        // 90000 shows 25:00:00.
        String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", totalTime / 3600, (totalTime / 60) % 60, totalTime % 60);
        totalDurationTextView.setText(durationStr);
        if (FileUtils.getPackageName().contains("run")){
            averagePaceNameTextView.setText(resources.getString(R.string.average_pace_with_unit));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_pace_with_unit));
            // Pace is in decimal minutes. The integer part gives the minutes, and the fraction
            // times 60, truncated, gives the seconds, so 5.5 shows 05'30''.
            int minute = (int) averagePace;
            int second = (int) ((averagePace % 1) * 60);
            // Values of 20 minutes or more collapse to the fixed text >20'.
            if (minute < 20) {
                averagePaceTextView.setText(String.format("%02d'%02d''", minute, second));
            } else {
                averagePaceTextView.setText(">20'");
            }
            // The same conversion and 20-minute cap apply to the maximum pace.
            minute = (int) maximumPace;
            second = (int) ((maximumPace % 1) * 60);
            if (minute < 20) {
                maximumPaceTextView.setText(String.format("%02d'%02d''", minute, second));
            } else {
                maximumPaceTextView.setText(">20'");
            }
        } else {
            // Any package name without "run" takes this branch. It relabels the two rows as speed
            // and shows the fields set by setBikeData.
            averagePaceNameTextView.setText(resources.getString(R.string.average_speed));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_speed));
            averagePaceTextView.setText("" + doubleDigitFormat.format(averageSpeed));
            maximumPaceTextView.setText("" + doubleDigitFormat.format(maximumSpeed));
        }
        // Heart rates are rounded to whole numbers; the altitude values below keep one decimal.
        averageHeartRateTextView.setText("" + zeroDigitFormat.format(averageHeartRate));
        maximumHeartRateTextView.setText("" + zeroDigitFormat.format(maximumHeartRate));
        altitudeRaiseTextView.setText("" + singleDigitFormat.format(altitudeRaise));
        altitudeFallTextView.setText("" + singleDigitFormat.format(altitudeFall));
        maximumAltitudeTextView.setText("" + singleDigitFormat.format(maximumAltitude));
        minimumAltitudeTextView.setText("" + singleDigitFormat.format(minimumAltitude));
        return view;
    }
}
