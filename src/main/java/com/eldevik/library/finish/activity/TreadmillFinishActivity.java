/*
 * Treadmill summary screen with no route or fragments. It draws heart-rate and step-frequency line
 * graphs and fills text fields with formatted totals from FinishActivityModel. setViews loads the
 * extras and model itself before calling super.setViews, because the base method reads the model's
 * plan name. onCreate syncs and raises the history-refresh flag when from is 1. The share icon is
 * rewired to open TreadmillShareActivity.
 */
package com.eldevik.library.finish.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.finish.LineGraphViewModel;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.share.TreadmillShareActivity;
import com.eldevik.library.ui.LineGraphView;
import com.eldevik.library.BaseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("Registered")
public class TreadmillFinishActivity extends BaseFinishActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requesting the feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_treadmill_finish);
        setViews();

        if (from == 1) {
            sync();
            BaseActivity.isHistoryRefreshingNeeded = true;
        }
    }

    @Override
    protected void setViews() {
        // The model and from are set here rather than in onCreate, so they exist both for
        // super.setViews and for the from check after setViews returns.
        Bundle bundle = getIntent().getExtras();
        String fileName = bundle.getString("fileName");
        from = bundle.getInt("from");
        finishActivityModel = new FinishActivityModel(fileName);

        super.setViews();
        List<Double> heartRateList = finishActivityModel.getHeartRateList();
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList();
        int duration = finishActivityModel.getTotalTime();

        LineGraphView heartRateLineGraphView = (LineGraphView) findViewById(R.id.heartRateLineGraphView);
        // Both graphs share the total duration for their time axis, and invalidate forces a redraw
        // with the new data.
        heartRateLineGraphView.setData(heartRateList, duration, LineGraphViewModel.HEART_RATE);
        heartRateLineGraphView.invalidate();

        LineGraphView stepFrequencyLineGraphView = (LineGraphView) findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencyList, duration, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        TextView distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        TextView durationTextView = (TextView) findViewById(R.id.durationTextView);
        TextView paceTextView = (TextView) findViewById(R.id.paceTextView);
        TextView heatTextView = (TextView) findViewById(R.id.heatTextView);
        TextView averageHeartRateTextView = (TextView) findViewById(R.id.averageHeartRateTextView);
        TextView maximumHeartRateTextView = (TextView) findViewById(R.id.maximumHeartRateTextView);
        TextView averageStepFrequencyTextView = (TextView) findViewById(R.id.averageStepFrequencyTextView);
        TextView maximumStepFrequencyTextView = (TextView) findViewById(R.id.maximumStepFrequencyTextView);

        double averagePace = finishActivityModel.getAveragePace();
        double heat = finishActivityModel.getTotalHeat();
        double distance = finishActivityModel.getTotalDistance();
        int startTime = finishActivityModel.getStartTime();
        int totalDuration = finishActivityModel.getTotalTime();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();
        double maximumHeartRate = finishActivityModel.getMaximumHeartRate();
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();
        double maximumStepFrequency = finishActivityModel.getMaximumStepFrequency();

        Calendar calendar = Calendar.getInstance();
        // startTime holds seconds; multiplying by the long 1000L avoids int overflow
        // (1,500,000,000 × 1000 exceeds the int range). The calendar uses the device's default
        // time zone.
        Date date = new Date(startTime * 1000L);
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, hence month + 1 in the date text.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        dateTextView.setText(String.format("%d月%d日", month + 1, day));
        timeTextView.setText(String.format("%02d:%02d", hour, minute));

        // The value is divided by 1000 and shown with two decimals, so 12345 becomes "12.35".
        distanceTextView.setText(String.format("%.2f", distance / 1000));
        durationTextView.setText(TimeUtils.intToTime(totalDuration) + "");
        // averagePace × 60 is rounded to an int before formatting, for example 5.5 becomes 330.
        paceTextView.setText(TimeUtils.intToPace((int) Math.round(averagePace * 60)) + "");
        // The value is divided by 1000 and truncated, so 254900 shows as 254. The heart-rate and
        // step-frequency values below are truncated too, so 72.9 shows as 72.
        heatTextView.setText((int) (heat / 1000) + "");
        averageHeartRateTextView.setText((int) averageHeartRate + "");
        maximumHeartRateTextView.setText((int) maximumHeartRate + "");
        averageStepFrequencyTextView.setText((int) averageStepFrequency + "");
        maximumStepFrequencyTextView.setText((int) maximumStepFrequency + "");

        // Replaces the listener set in super.setViews, which would open ShareActivity, so this
        // screen opens TreadmillShareActivity instead with only the file name.
        final ImageView shareImageView = (ImageView) findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                String fileName = bundle.getString("fileName");
                Intent intent = new Intent(TreadmillFinishActivity.this, TreadmillShareActivity.class);
                Bundle shareExtras = new Bundle();
                shareExtras.putString("fileName", fileName);
                intent.putExtras(shareExtras);
                TreadmillFinishActivity.this.startActivity(intent);
            }
        });
    }
}
