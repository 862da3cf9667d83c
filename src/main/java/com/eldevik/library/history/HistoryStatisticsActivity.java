/*
 * Shows a scrollable bar chart of history totals, with day, week and month buttons and six labels
 * that hold the numbers of one bar. onCreate builds the chart first, then reads its first bar to
 * fill the labels, and 100 ms later selects the last bar and scrolls to it. After that the labels
 * change only through RefreshBarChartEvent, which EventBus delivers between the registration in
 * onCreate and the unregistration in onDestroy. Each button tap reloads the chart with that
 * button's number, restyles the three buttons so only the tapped one looks selected, and scrolls
 * to the end.
 */
package com.eldevik.library.history;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.event.RefreshBarChartEvent;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.ui.BarChartHorizontalScrollView;
import com.eldevik.library.ui.BarChartView;
import com.ypy.eventbus.EventBus;

import java.text.NumberFormat;

public class HistoryStatisticsActivity extends Activity implements View.OnClickListener {

    private Button dayButton;
    private Button weekButton;
    private Button monthButton;
    private BarChartHorizontalScrollView horizontalScrollView;
    private BarChartView barChartView;
    private TextView selectedItemTimeTextView;
    private TextView selectedItemDistanceTextView;
    private TextView totalDurationTextView;
    private TextView averagePaceTextView;
    private TextView totalHeatTextView;
    private TextView averageHeartRateTextView;
    /**
     * Formats with exactly one fraction digit in the default locale and is used for distance and
     * heat; for example 5230 / 1000.0 = 5.23 prints as 5.2.
     */
    private NumberFormat singleDigitFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_statistics);
        singleDigitFormat = NumberFormat.getInstance();
        singleDigitFormat.setMinimumFractionDigits(1);
        singleDigitFormat.setMaximumFractionDigits(1);
        // initBarChart must run before initWidgets, because initWidgets reads barChartView's bar
        // list to fill the labels; in the other order barChartView would still be null there.
        initBarChart();
        initWidgets();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // this activity and keep delivering events to it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The value passed to setData follows the button: 1 for day, 2 for week and 3 for month,
        // and 1 is also what initBarChart loads first.
        if (view.getId() == R.id.dayButton) {
            barChartView.setData(1);
            select(dayButton);
            unselect(weekButton);
            unselect(monthButton);
        } else if (view.getId() == R.id.weekButton) {
            barChartView.setData(2);
            unselect(dayButton);
            select(weekButton);
            unselect(monthButton);
        } else if (view.getId() == R.id.monthButton) {
            barChartView.setData(3);
            unselect(dayButton);
            unselect(weekButton);
            select(monthButton);
        }

        // Runs after a tap on any of the three buttons, since they are the only views using this
        // listener; the back image has its own.
        horizontalScrollView.scrollToEnd();
    }

    private void initWidgets() {
        dayButton = (Button) findViewById(R.id.dayButton);
        dayButton.setOnClickListener(this);
        // A package name containing "bike" picks the bike drawable and any other name picks the
        // run drawable, the same test select() uses, so the day button starts styled as selected
        // to match the day data loaded in initBarChart.
        String packageName = FileUtils.getPackageName(this);
        if (packageName.contains("bike")) {
            dayButton.setBackgroundResource(R.drawable.barchart_button_round_corner_bike);
        } else {
            dayButton.setBackgroundResource(R.drawable.barchart_button_round_corner_run);
        }
        weekButton = (Button) findViewById(R.id.weekButton);
        weekButton.setOnClickListener(this);
        monthButton = (Button) findViewById(R.id.monthButton);
        monthButton.setOnClickListener(this);
        selectedItemTimeTextView = (TextView) findViewById(R.id.selectedItemTimeTextView);
        selectedItemDistanceTextView = (TextView) findViewById(R.id.selectedItemDistanceTextView);
        totalDurationTextView = (TextView) findViewById(R.id.totalDurationTextView);
        averagePaceTextView = (TextView) findViewById(R.id.averagePaceTextView);
        totalHeatTextView = (TextView) findViewById(R.id.totalHeatTextView);
        averageHeartRateTextView = (TextView) findViewById(R.id.averageHeartRateTextView);
        // Fills the labels from the first bar of the data loaded in initBarChart; with a null or
        // empty list the labels keep their layout text, and the time label is never set here.
        if (barChartView.getBarList() != null && barChartView.getBarList().size() > 0) {

            double selectedItemDistance = barChartView.getBarList().get(0).distance;
            double totalDuration = barChartView.getBarList().get(0).duration;
            double averagePace = barChartView.getBarList().get(0).pace;
            double averageHeartRate = barChartView.getBarList().get(0).heartRate;
            double totalHeat = barChartView.getBarList().get(0).heat;
            // Distance and heat are both divided by 1000 and printed with one fraction digit; only
            // distance gets the kilometre suffix.
            selectedItemDistanceTextView.setText(singleDigitFormat.format(selectedItemDistance / 1000.0) + "公里");
            totalDurationTextView.setText(TimeUtils.intToTime((int) totalDuration) + "");
            // The int cast binds before / and %, so fractional seconds are dropped first: a pace
            // of 330.7 becomes 330, which gives 5 and 30 and prints as 05'30''.
            averagePaceTextView.setText(String.format("%02d'%02d''", (int) averagePace / 60, (int) averagePace % 60));
            // The cast truncates, so a heart rate of 72.9 prints as 72.
            averageHeartRateTextView.setText((int) averageHeartRate + "");
            totalHeatTextView.setText(singleDigitFormat.format(totalHeat / 1000.0) + "");
        }

        findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initBarChart() {
        barChartView = (BarChartView) findViewById(R.id.barChartView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barChartView.getLayoutParams();
        // The chart and the scroll view both get a height of 233 dp, converted to pixels for this
        // screen.
        params.height = ScreenUtils.dip2px(this, 233);
        barChartView.setData(1);
        barChartView.setLayoutParams(params);
        horizontalScrollView = (BarChartHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        RelativeLayout.LayoutParams horizontalScrollViewParams = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
        horizontalScrollViewParams.height = ScreenUtils.dip2px(this, 233);
        horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
        horizontalScrollView.setBarChartView(barChartView);

        // 延迟执行：选中最后一根柱子并滚动到该位置
        Handler handler = new Handler();
        // The Handler is created on the main thread in onCreate, so run() executes there. With 10
        // bars it selects index 9 and scrolls to x = 9 * barInterval; with no bars it clears the
        // selection with -1 and the scroll target works out to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int barListSize = barChartView.getBarList().size();
                if (barListSize > 0) {
                    barChartView.setSelectedPosition(barListSize - 1);
                    barChartView.invalidate();
                    horizontalScrollView.smoothScrollTo((barListSize - 1) * BarChartView.barInterval, 0);
                } else {
                    barChartView.setSelectedPosition(-1);
                    barChartView.invalidate();
                    horizontalScrollView.smoothScrollTo(BarChartView.barInterval * barListSize, 0);
                }
            }
        }, 100);
    }

    /**
     * EventBus finds this method by its name and event type. It formats the values the same way
     * initWidgets does, adds the date text, and each event replaces all six labels.
     */
    public void onEvent(RefreshBarChartEvent event) {
        selectedItemTimeTextView.setText(event.getDateText());
        selectedItemDistanceTextView.setText(singleDigitFormat.format(event.distance / 1000.0) + "公里");
        totalDurationTextView.setText(TimeUtils.intToTime((int) event.duration) + "");
        averagePaceTextView.setText(String.format("%02d'%02d''", (int) event.pace / 60, (int) event.pace % 60));
        averageHeartRateTextView.setText((int) event.heartRate + "");
        totalHeatTextView.setText(singleDigitFormat.format(event.heat / 1000.0) + "");
    }

    /**
     * select and unselect together keep one button highlighted: select puts the bike or run
     * drawable back with white text, and unselect swaps it for a flat grey background with green
     * text.
     */
    private void select(Button target) {
        String packageName = FileUtils.getPackageName(this);
        if (packageName.contains("bike")) {
            target.setBackgroundResource(R.drawable.barchart_button_round_corner_bike);
        } else {
            target.setBackgroundResource(R.drawable.barchart_button_round_corner_run);
        }
        target.setTextColor(Color.parseColor("#ffffff"));
    }

    private void unselect(Button target) {
        target.setBackgroundColor(Color.parseColor("#F5F5F5"));
        target.setTextColor(Color.parseColor("#02AA8A"));
    }
}
