/*
 * Fragment that lays out one session's summary, in run or bike variants. A caller must call
 * setRunData or setBikeData first; those only copy values into fields. onCreateView later reads
 * them, scaling distance and calorie down by 1000 and splitting seconds into hh:mm:ss. It then
 * shows either pace as minutes and seconds or speed with two decimals, in the same two text views.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DetailsFragment extends Fragment {

    /**
     * Null until a setter runs; onCreateView calls appName.equals, so inflating before either
     * setter throws.
     */
    private String appName;

    /**
     * Stored in meters, since the view divides by 1000 to show kilometers.
     */
    private double totalDistance;
    private double totalCalorie;
    /**
     * Whole seconds, split into hours, minutes and seconds for display.
     */
    private int totalTime;
    /**
     * Fractional minutes; 5.75 shows as 05'45''.
     */
    private double averagePace;
    private double maximumPace;
    private double averageHeartRate;
    private double maximumHeartRate;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;
    /**
     * Only read when appName is not Run.
     */
    private double averageSpeed;
    private double maximumSpeed;

    /**
     * Fields not passed keep earlier values; the speed fields are untouched here and ignored by
     * the Run branch.
     */
    public void setRunData(
            double totalDistance, double totalCalorie, int totalTime,
            double averagePace, double maximumPace,
            double averageHeartRate, double maximumHeartRate,
            double altitudeRaise, double altitudeFall, double maximumAltitude, double minimumAltitude){

        appName="Run";
        this.totalDistance=totalDistance;
        this.totalCalorie=totalCalorie;
        this.totalTime=totalTime;
        this.averagePace=averagePace;
        this.maximumPace=maximumPace;
        this.averageHeartRate=averageHeartRate;
        this.maximumHeartRate=maximumHeartRate;
        this.altitudeRaise=altitudeRaise;
        this.altitudeFall=altitudeFall;
        this.maximumAltitude=maximumAltitude;
        this.minimumAltitude=minimumAltitude;
    }

    /**
     * Mirror of setRunData; the pace fields keep earlier values and the Bike branch never reads
     * them.
     */
    public void setBikeData(
            double totalDistance, double totalCalorie, int totalTime,
            double averageSpeed, double maximumSpeed,
            double averageHeartRate, double maximumHeartRate,
            double altitudeRaise, double altitudeFall, double maximumAltitude, double minimumAltitude){

        appName="Bike";
        this.totalDistance=totalDistance;
        this.totalCalorie=totalCalorie;
        this.totalTime=totalTime;
        this.averageSpeed=averageSpeed;
        this.maximumSpeed=maximumSpeed;
        this.averageHeartRate=averageHeartRate;
        this.maximumHeartRate=maximumHeartRate;
        this.altitudeRaise=altitudeRaise;
        this.altitudeFall=altitudeFall;
        this.maximumAltitude=maximumAltitude;
        this.minimumAltitude=minimumAltitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.finish_details_fragment, container, false);

        TextView totalDistanceTextView=(TextView)root.findViewById(R.id.totalDistanceTextView);
        TextView totalCalorieTextView=(TextView)root.findViewById(R.id.totalCalorieTextView);
        TextView totalDurationTextView=(TextView)root.findViewById(R.id.totalDurationTextView);
        TextView averagePaceTextView=(TextView)root.findViewById(R.id.averagePaceTextView);
        TextView maximumPaceTextView=(TextView)root.findViewById(R.id.maximumPaceTextView);
        TextView averageHeartRateTextView=(TextView)root.findViewById(R.id.averageHeartRateTextView);
        TextView maximumHeartRateTextView=(TextView)root.findViewById(R.id.maximumHeartRateTextView);
        TextView altitudeRaiseTextView=(TextView)root.findViewById(R.id.altitudeRaiseTextView);
        TextView altitudeFallTextView=(TextView)root.findViewById(R.id.altitudeFallTextView);
        TextView maximumAltitudeTextView=(TextView)root.findViewById(R.id.maximumAltitudeTextView);
        TextView minimumAltitudeTextView=(TextView)root.findViewById(R.id.minimumAltitudeTextView);

        TextView averagePaceNameTextView=(TextView)root.findViewById(R.id.averagePaceNameTextView);
        TextView maximumPaceNameTextView=(TextView)root.findViewById(R.id.maximumPaceNameTextView);

        // Each formatter pins a fixed fraction count with NumberFormat's default half-even
        // rounding and the default locale's decimal separator, e.g. 5230 m shows as 5.23 and a
        // calorie field of 123456 as 123.5. Heart rates use zero decimals, so 142.6 shows as 143,
        // and altitudes show as stored with one decimal, so 12.34 becomes 12.3.
        NumberFormat numberFormatDoubleDecimal= NumberFormat.getInstance();
        numberFormatDoubleDecimal.setMinimumFractionDigits(2);
        numberFormatDoubleDecimal.setMaximumFractionDigits(2);
        numberFormatDoubleDecimal.setGroupingUsed(false);//去掉千分位
        NumberFormat numberFormatOneDecimal= NumberFormat.getInstance();
        numberFormatOneDecimal.setMinimumFractionDigits(1);
        numberFormatOneDecimal.setMaximumFractionDigits(1);
        numberFormatOneDecimal.setGroupingUsed(false);//去掉千分位
        NumberFormat numberFormatZeroDecimal= NumberFormat.getInstance();
        numberFormatZeroDecimal.setMinimumFractionDigits(0);
        numberFormatZeroDecimal.setMaximumFractionDigits(0);
        numberFormatZeroDecimal.setGroupingUsed(false);//去掉千分位

        Resources resources = getActivity().getResources();

        //运动距离（千米）
        totalDistanceTextView.setText(""+numberFormatDoubleDecimal.format(totalDistance/1000.0d));

        //卡路里
        totalCalorieTextView.setText(""+numberFormatOneDecimal.format(totalCalorie/1000.0d));

        //时长（时分秒）
        String durationText=String.format(Locale.PRC,"%02d:%02d:%02d",
                totalTime/3600,totalTime/60%60,totalTime%60);
        // For 3725 seconds: 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, giving 01:02:05;
        // totals past 99 hours simply widen the first field.
        totalDurationTextView.setText(durationText);

        // Any appName other than Run, which here means Bike, takes the speed branch and relabels
        // the same two text views.
        if(appName.equals("Run")) {
            averagePaceNameTextView.setText(resources.getString(R.string.average_pace_with_unit));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_pace_with_unit));

            //平均配速（分秒）
            int averagePaceMinute = (int) averagePace;
            // The fractional minute becomes seconds by truncation: 5.75 gives 5 and 45, and 5.999
            // gives 59, never 60.
            int averagePaceSecond = (int) ((averagePace % 1) * 60);
            averagePaceTextView.setText(String.format("%02d'%02d''", averagePaceMinute, averagePaceSecond));

            //最高配速（分秒）
            int maxPaceMinute = (int) maximumPace;
            int maxPaceSecond = (int) ((maximumPace % 1) * 60);
            maximumPaceTextView.setText(String.format("%02d'%02d''", maxPaceMinute, maxPaceSecond));
        }else{
            averagePaceNameTextView.setText(resources.getString(R.string.average_speed));
            maximumPaceNameTextView.setText(resources.getString(R.string.max_speed));

            // Speed is shown as stored, with no unit conversion.
            averagePaceTextView.setText(""+numberFormatDoubleDecimal.format(averageSpeed));
            maximumPaceTextView.setText(""+numberFormatDoubleDecimal.format(maximumSpeed));
        }

        //平均心率
        averageHeartRateTextView.setText(""+numberFormatZeroDecimal.format(averageHeartRate));

        //最高心率
        maximumHeartRateTextView.setText(""+numberFormatZeroDecimal.format(maximumHeartRate));

        //海拔上升
        altitudeRaiseTextView.setText(""+numberFormatOneDecimal.format(altitudeRaise));

        //海拔下降
        altitudeFallTextView.setText(""+numberFormatOneDecimal.format(altitudeFall));

        //最高海拔
        maximumAltitudeTextView.setText(""+numberFormatOneDecimal.format(maximumAltitude));

        //最低海拔
        minimumAltitudeTextView.setText(""+numberFormatOneDecimal.format(minimumAltitude));

        return root;
    }
}
