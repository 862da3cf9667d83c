/*
 * Shows four line graphs for a finished workout: pace or speed, altitude, heart rate, and step
 * frequency or cadence, each drawn with the total time. setData stores the lists, and onCreateView
 * then passes them to the LineGraphView widgets and sets icons and labels. A package name
 * containing "run" gives the pace and step-frequency presentation. Any other name gives speed and
 * cadence, reusing the same views and data fields. The lists are read only when the view is
 * created, so setData has to be called first.
 */
package com.eldevik.library.finish.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.finish.LineGraphViewModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.ui.LineGraphView;

import java.util.List;

/**
 * 曲线图的Fragment
 */
public class LineGraphFragment extends Fragment {
    /**
     * When the package name lacks "run", paceList is plotted as SPEED and stepFrequencyList is
     * labelled as cadence.
     */
    private List<Double> paceList, altitudeList, heartRateList, stepFrequencyList;
    /**
     * Passed to every graph together with its list.
     */
    private int totalTime;

    /**
     * Public no-argument constructor for fragment re-creation. A re-created instance has null
     * lists and a zero time until setData runs again.
     */
    public LineGraphFragment() {

    }

    /**
     * 设置线图数据
     *
     * @param paceList          配速数据
     * @param altitudeList      海拔数据
     * @param heartRateList     心率数据
     * @param stepFrequencyList 步频数据
     * @param totalTime         总时间
     */
    public void setData(List<Double> paceList, List<Double> altitudeList, List<Double> heartRateList, List<Double> stepFrequencyList, int totalTime) {
        // Only stores the references; nothing is drawn until onCreateView reads these fields.
        this.paceList = paceList;
        this.altitudeList = altitudeList;
        this.heartRateList = heartRateList;
        this.stepFrequencyList = stepFrequencyList;
        this.totalTime = totalTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_linegraph_fragment, container, false);
        initLineGraphViews(view);
        if (FileUtils.getPackageName().contains("run")) {
            initRunWidgets(view);
        } else {
            initBikeWidgets(view);
        }
        return view;
    }

    /**
     * 初始化LineGraphView，并刷新
     */
    private void initLineGraphViews(View view) {
        // The same paceList is drawn either as PACE or as SPEED, depending on the package name.
        LineGraphView paceLineGraphView = (LineGraphView) view.findViewById(R.id.paceLineGraphView);
        if (FileUtils.getPackageName().contains("run")) {
            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.PACE);
            // invalidate asks the view to redraw with the data just set.
            paceLineGraphView.invalidate();
        } else {
            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.SPEED);
            paceLineGraphView.invalidate();
        }
        // The remaining three graphs use the same type in both modes.
        LineGraphView altitudeLineGraphView = (LineGraphView) view.findViewById(R.id.altitudeLineGraphView);
        altitudeLineGraphView.setData(altitudeList, totalTime, LineGraphViewModel.ALTITUDE);
        altitudeLineGraphView.invalidate();
        LineGraphView heartRateLineGraphView = (LineGraphView) view.findViewById(R.id.heartRateLineGraphView);
        heartRateLineGraphView.setData(heartRateList, totalTime, LineGraphViewModel.HEART_RATE);
        heartRateLineGraphView.invalidate();
        LineGraphView stepFrequencyLineGraphView = (LineGraphView) view.findViewById(R.id.stepFrequencyLineGraphView);
        // In bike mode this graph keeps the STEP_FREQUENCY type while its labels read cadence.
        stepFrequencyLineGraphView.setData(stepFrequencyList, totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();
    }

    /**
     * Run mode sets run icons, the pace label with its bracketed unit, and step frequency in spm.
     */
    private void initRunWidgets(View view) {
        ImageView heartRateImageView = (ImageView) view.findViewById(R.id.heartRateImageView);
        ImageView paceImageView = (ImageView) view.findViewById(R.id.paceImageView);
        ImageView altitudeImageView = (ImageView) view.findViewById(R.id.altitudeImageView);
        ImageView stepFrequencyImageView = (ImageView) view.findViewById(R.id.stepFrequencyImageView);
        TextView paceUnitTextView = (TextView) view.findViewById(R.id.paceUnitTextView);
        TextView paceTextView = (TextView) view.findViewById(R.id.paceTextView);
        TextView stepFrequencyTextView = (TextView) view.findViewById(R.id.stepFrequencyTextView);
        TextView stepFrequencyUnitTextView = (TextView) view.findViewById(R.id.stepFrequencyUnitTextView);
        heartRateImageView.setBackgroundResource(R.drawable.finish_run_linegraph_heartrate);
        paceImageView.setBackgroundResource(R.drawable.finish_run_linegraph_pace);
        altitudeImageView.setBackgroundResource(R.drawable.finish_run_linegraph_altitude);
        stepFrequencyImageView.setBackgroundResource(R.drawable.finish_run_linegraph_step_frequency);
        paceUnitTextView.setText(view.getContext().getResources().getString(R.string.pace_unit_bracket));
        paceTextView.setText(view.getContext().getResources().getString(R.string.pace));
        stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.step_frequency));
        stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.spm_bracket));
    }

    /**
     * Looks up the same view IDs as initRunWidgets, so one layout serves both modes. It swaps in
     * bike icons, speed labels and cadence in rpm.
     */
    private void initBikeWidgets(View view) {
        ImageView heartRateImageView = (ImageView) view.findViewById(R.id.heartRateImageView);
        ImageView paceImageView = (ImageView) view.findViewById(R.id.paceImageView);
        ImageView altitudeImageView = (ImageView) view.findViewById(R.id.altitudeImageView);
        ImageView stepFrequencyImageView = (ImageView) view.findViewById(R.id.stepFrequencyImageView);
        TextView paceUnitTextView = (TextView) view.findViewById(R.id.paceUnitTextView);
        TextView paceTextView = (TextView) view.findViewById(R.id.paceTextView);
        TextView stepFrequencyTextView = (TextView) view.findViewById(R.id.stepFrequencyTextView);
        TextView stepFrequencyUnitTextView = (TextView) view.findViewById(R.id.stepFrequencyUnitTextView);
        heartRateImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_heartrate);
        paceImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_speed);
        altitudeImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_altitude);
        stepFrequencyImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_cadence);
        paceUnitTextView.setText(view.getContext().getResources().getString(R.string.speed_unit_bracket));
        paceTextView.setText(view.getContext().getResources().getString(R.string.speed));
        stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.cadence));
        stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.rpm_bracket));
    }
}
