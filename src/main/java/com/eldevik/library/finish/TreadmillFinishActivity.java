/*
 * Shows the result screen for a treadmill workout loaded from the file named in the launching
 * intent. onCreate requests a title-less window before setting the layout. setWidgets then reads
 * the intent extras, builds the FinishActivityModel, runs the base setup, fills the two line
 * graphs and the summary text, and wires the share button. A sync starts only when the "from"
 * extra equals 1. That check comes after setWidgets because setWidgets is where from is assigned.
 */
package com.eldevik.library.finish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.share.TreadmillShareActivity;
import com.eldevik.library.ui.LineGraphView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TreadmillFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_treadmill_finish);

        setWidgets();

        if (from == 1) {
            sync();
        }
    }

    @Override
    protected void setWidgets() {
        String fileName = getIntent().getExtras().getString("fileName");
        from = getIntent().getExtras().getInt("from");
        // from and the model are set before the base setWidgets is called, so the base setup runs
        // with this workout's data.
        finishActivityModel = new FinishActivityModel(fileName, this);
        super.setWidgets();

        List<Double> heartRates = finishActivityModel.getHeartRateList();
        List<Double> stepFrequencies = finishActivityModel.getStepFrequencyList();
        int totalTime = finishActivityModel.getTotalTime();

        LineGraphView heartRateLineGraphView = (LineGraphView) findViewById(R.id.heartRateLineGraphView);
        // Each graph receives its series, the total time and a type constant; invalidate then
        // requests a redraw with the new data.
        heartRateLineGraphView.setData(heartRates, totalTime, LineGraphViewModel.HEART_RATE);
        heartRateLineGraphView.invalidate();

        LineGraphView stepFrequencyLineGraphView = (LineGraphView) findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencies, totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        TextView distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        TextView durationTextView = (TextView) findViewById(R.id.durationTextView);
        TextView paceTextView = (TextView) findViewById(R.id.paceTextView);
        TextView heatTextView = (TextView) findViewById(R.id.heatTextView);
        TextView averageHeartRateTextView = (TextView) findViewById(R.id.averageHeartRateTextView);
        TextView maximumHeartRateTextView = (TextView) findViewById(R.id.maximumHeartRateTextView);
        TextView averageStepFrequencyTextView = (TextView)
                findViewById(R.id.averageStepFrequencyTextView);
        TextView maximumStepFrequencyTextView = (TextView)
                findViewById(R.id.maximumStepFrequencyTextView);

        double averagePace = finishActivityModel.getAveragePace();
        double totalCalorie = finishActivityModel.getTotalCalorie();
        double totalDistance = finishActivityModel.getTotalDistance();
        int startTime = finishActivityModel.getStartTime();
        int totalDuration = finishActivityModel.getTotalTime();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();
        double maximumHeartRate = finishActivityModel.getMaximumHeartRate();
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();
        double maximumStepFrequency = finishActivityModel.getMaximumStepFrequency();

        Calendar calendar = Calendar.getInstance();
        // startTime is in epoch seconds; the long multiplier avoids int overflow.
        calendar.setTime(new Date(1000L * startTime));
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The zero-based month gets +1; the date is not padded (3月7日), while the time is (08:05).
        dateTextView.setText(String.format("%d月%d日", month + 1, day));
        timeTextView.setText(String.format("%02d:%02d", hour, minute));
        // Metres to kilometres with two decimals, e.g. 5234 gives 5.23.
        distanceTextView.setText(String.format("%.2f", totalDistance / 1000));
        durationTextView.setText("" + TimeUtils.intToTime(totalDuration));
        // Pace in minutes is turned into whole seconds before formatting, e.g. 5.5 becomes 330;
        // fractions of a second are dropped.
        paceTextView.setText("" + TimeUtils.intToPace((int) (averagePace * 60)));
        // Calories are divided by 1000 and truncated; the heart rate and cadence values below are
        // truncated to int the same way.
        heatTextView.setText("" + (int) (totalCalorie / 1000));
        averageHeartRateTextView.setText("" + (int) averageHeartRate);
        maximumHeartRateTextView.setText("" + (int) maximumHeartRate);
        averageStepFrequencyTextView.setText("" + (int) averageStepFrequency);
        maximumStepFrequencyTextView.setText("" + (int) maximumStepFrequency);

        ImageView shareImageView = (ImageView) findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TreadmillFinishActivity.this, TreadmillShareActivity
                        .class);
                Bundle shareExtras = new Bundle();
                // Only the file name is passed on to the share screen.
                shareExtras.putString("fileName", getIntent().getExtras().getString("fileName"));
                intent.putExtras(shareExtras);
                startActivity(intent);
            }
        });
    }
}
