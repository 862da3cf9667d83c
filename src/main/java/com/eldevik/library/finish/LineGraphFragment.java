/*
 * Shows four trend charts for a finished activity: pace or speed, altitude, heart rate, and step
 * frequency or cadence. setData stores the lists and the total time. onCreateView then hands each
 * list, the same totalTime and a LineGraphViewModel mode constant to its LineGraphView and
 * requests a redraw. Icons, captions, units and the first chart's mode depend on whether the
 * package name contains "run"; otherwise the cycling set and SPEED mode are used. setData has to
 * come before onCreateView, or the charts get the empty lists the fields start with.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.ui.LineGraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * Line Graph Fragment(曲线图界面).
 * 2、Heart rate trend chart(心率动向)
 * 3、Pace trend chart(配速动向)
 * 4、Altitude trend chart(高程动向)
 * 5、Step frequency trend chart(步频动向)
 * 6、Speed trend chart  (速度动向)
 * 7、Cadence trend chart  (踏频动向)
 */
public class LineGraphFragment extends Fragment {

    private List<Double> paceList = new ArrayList<Double>();  // pace or speed
    private List<Double> altitudeList = new ArrayList<Double>();  // unit: m
    private List<Double> heartRateList = new ArrayList<Double>();  // unit: bpm
    private List<Double> stepFrequencyList = new ArrayList<Double>();  // step or cadence frequency
    /**
     * Total activity time in seconds, passed unchanged to every chart.
     */
    private int totalTime;  // unit: s

    public void setData(List<Double> paceList, List<Double> altitudeList, List<Double> heartRateList,
                        List<Double> stepFrequencyList, int totalTime) {
        // save all data to class member lists(将所有数据存储到类成员的列表中)
        this.paceList = paceList;
        // Keeps the caller's list objects themselves, not copies, so later changes the caller
        // makes show up in any chart built from them afterwards.
        this.altitudeList = altitudeList;
        this.heartRateList = heartRateList;
        this.stepFrequencyList = stepFrequencyList;
        this.totalTime = totalTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment. Draw four charts in the layout.
        // 在Layout布局中画出四个曲线图，采用LineGraphView控件实现。
        // (1) Heart rate trend chart; (2)Pace and speed trend chart.
        // (3) Altitude trend chart; (4) Step frequency trend chart;
        View view = inflater.inflate(R.layout.finish_linegraph_fragment, container, false);
        // find 4 graph view by id.
        LineGraphView paceLineGraphView = (LineGraphView) view.findViewById(R.id.paceLineGraphView);

        LineGraphView altitudeLineGraphView = (LineGraphView) view.findViewById(R.id.altitudeLineGraphView);
        // Each chart is given its data before invalidate(), so the redraw it requests draws the
        // new values.
        altitudeLineGraphView.setData(altitudeList, totalTime, LineGraphViewModel.ALTITUDE);
        altitudeLineGraphView.invalidate();

        LineGraphView heartRateLineGraphView = (LineGraphView) view.findViewById(R.id.heartRateLineGraphView);
        heartRateLineGraphView.setData(heartRateList, totalTime, LineGraphViewModel.HEART_RATE);
        heartRateLineGraphView.invalidate();

        LineGraphView stepFrequencyLineGraphView = (LineGraphView) view.findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencyList, totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        // images.
        ImageView heartRateImageView = (ImageView) view.findViewById(R.id.heartRateImageView);
        ImageView paceImageView = (ImageView) view.findViewById(R.id.paceImageView);
        ImageView altitudeImageView = (ImageView) view.findViewById(R.id.altitudeImageView);
        ImageView stepFrequencyImageView = (ImageView) view.findViewById(R.id.stepFrequencyImageView);

        // Pace text
        TextView paceUnitTextView = (TextView) view.findViewById(R.id.paceUnitTextView);
        TextView paceTextView = (TextView) view.findViewById(R.id.paceTextView);
        TextView stepFrequencyTextView = (TextView) view.findViewById(R.id.stepFrequencyTextView);
        TextView stepFrequencyUnitTextView = (TextView) view.findViewById(R.id.stepFrequencyUnitTextView);

        // 跑步应用显示配速和步频，否则显示速度和踏频
        if (FileUtils.getPackageName(view.getContext()).contains("run")) {
            heartRateImageView.setBackgroundResource(R.drawable.finish_run_linegraph_heartrate);
            paceImageView.setBackgroundResource(R.drawable.finish_run_linegraph_pace);
            altitudeImageView.setBackgroundResource(R.drawable.finish_run_linegraph_altitude);
            stepFrequencyImageView.setBackgroundResource(R.drawable.finish_run_linegraph_step_frequency);
            paceUnitTextView.setText(view.getContext().getResources().getString(R.string.pace_unit_bracket));
            paceTextView.setText(view.getContext().getResources().getString(R.string.pace));
            stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.step_frequency));
            stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.spm_bracket));

            // The first chart's mode follows the captions set just above, so the plotted values
            // match the label: PACE in this branch, SPEED in the other.
            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.PACE);
            paceLineGraphView.invalidate();
        } else {
            heartRateImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_heartrate);
            paceImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_speed);
            altitudeImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_altitude);
            stepFrequencyImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_cadence);
            // Cycling variant: speed and cadence captions with their bracketed unit strings, and
            // cycling icons for all four charts.
            paceUnitTextView.setText(view.getContext().getResources().getString(R.string.speed_unit_bracket));
            paceTextView.setText(view.getContext().getResources().getString(R.string.speed));
            stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.cadence));
            stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.rpm_bracket));

            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.SPEED);
            paceLineGraphView.invalidate();
        }

        // By this point the pace chart has been given data in one of the two branches, so all four
        // charts are set before the view is returned.
        return view;
    } // end onCreateView

} // end LineGraphFragment
