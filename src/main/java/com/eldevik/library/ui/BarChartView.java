/*
 * Draws a horizontally scrollable bar chart of activity records grouped by day, week or month.
 * setData loads all record packages in ascending order. convertToBarList merges adjacent records
 * in the same period into Bars that sum distance, duration, heat and duration-weighted heart rate,
 * scales heights to the tallest bar, and keeps at most the last 120. onDraw paints a baseline,
 * each bar with its date label, and for the selected bar a larger label, a dashed guide and a
 * marker bitmap. The size fields are static and are reset by every init, so all instances share
 * the values from the last one created.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.entity.Bar;
import com.eldevik.library.event.RefreshBarChartEvent;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sync.MyApp;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BarChartView extends View {
    public BarChartView(Context context) {
        super(context);
        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * -1 means no bar is selected. BarChartHorizontalScrollView sets this value, but only setData
     * and the view's own redraws use it.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private Paint paint;
    private Bitmap selectedItemBitmap;
    private List<Bar> barList;
    private static final int BAR_BOTTOM_MARGIN = 100;
    /**
     * Pixel distance between bar centres. It is public because the scroll view divides its scroll
     * offset by it to find a bar index.
     */
    public static int barInterval = 82;
    private static int strokeWidth = 60;
    private static int selectedTextSize = 30;
    private static int textSize = 20;
    private static int horizontalMargin = 0;
    private static int barMaxHeight = 450;
    public static final int BAR_COUNT_UPPER_LIMIT = 120;

    private static int graphHeight = 600;
    private static int graphWidth = 3240;

    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;

    public static final int GRAPH_HEIGHT_DP = 233;

    private void init(Context context){

        paint = new Paint();
        paint.setAntiAlias(true);

        graphWidth = ScreenUtils.dip2px(context, 3600);
        graphHeight = ScreenUtils.dip2px(context, GRAPH_HEIGHT_DP);
        textSize = ScreenUtils.dip2px(context, 7);
        selectedTextSize = ScreenUtils.dip2px(context, 10);
        barInterval = ScreenUtils.dip2px(context, 27);
        strokeWidth = ScreenUtils.dip2px(context, 20);
        // Bars are scaled so the tallest one is 70% of the graph height, e.g. 420 px for a 600 px
        // graph.
        barMaxHeight = (int)(0.7 * graphHeight);
        // Bar i is drawn at i * barInterval plus half the screen width, so bar 0 starts half a
        // screen in from the left edge.
        horizontalMargin = ScreenUtils.getScreenWidth(context) / 2;

        selectedItemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.barchart_selected_item);
    }

    private int interval = 0;

    public void setData(int interval){
        // Ascending order matters because grouping only merges a record with the bar before it.
        // Out-of-order records would split one period into several bars.
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("asc");

        barList = convertToBarList(recordPackageList, interval);
        this.interval = interval;

        recordPackageList.clear();

        if (barList.size() > 0){
            selectedPosition = 0;
        }else {
            selectedPosition = -1;
        }
        invalidate();

//        首次会发送刷新事件
        if (barList.size() > 0) {
            RefreshBarChartEvent refreshBarChartEvent = new RefreshBarChartEvent();
            Bar bar = barList.get(0);
            refreshBarChartEvent.interval = interval;
            refreshBarChartEvent.date = bar.date;
            refreshBarChartEvent.heat = bar.heat;
            refreshBarChartEvent.distance = bar.distance;
            refreshBarChartEvent.duration = bar.duration;
            refreshBarChartEvent.heartRate = bar.heartRate;
            refreshBarChartEvent.pace = bar.pace;

            EventBus.getDefault().post(refreshBarChartEvent);
        }

    }

    private List<Bar> convertToBarList(List<RecordPackage> recordPackageList, int interval){
        List<Bar> barList;

        if (recordPackageList == null || recordPackageList.size() == 0){
            barList = new ArrayList<>();
            return barList;
        }

        // Record package ids are read as seconds since the epoch and converted to milliseconds for
        // Date.
        long millis = recordPackageList.get(0).getRecordPackageId() * 1000L;
        Date lastDate = new Date(millis);

        // lastDate comes from the first record, so that record always joins this first bar.
        Bar bar = new Bar();

        barList = new ArrayList<>();

        for (RecordPackage recordPackage : recordPackageList){

            if (recordPackage.getRecordPackageDate().equals("2015-10-22")){
            }

            millis = recordPackage.getRecordPackageId() * 1000L;
            Date date = new Date(millis);

            // A new period has begun, so the bar for the previous period is finished. Bars whose
            // summed distance is 0 are dropped entirely.
            if (!equals(lastDate, date, interval)){
                if (bar.height > 0) {
                    bar.dateText = convertToDateText(interval, lastDate);
                    bar.date = lastDate;

                    // heartRate holds the sum of heart rate × duration, so this gives a
                    // duration-weighted average. For example, 600 s at 120 and 1200 s at 150 gives
                    // (72000 + 180000) / 1800 = 140. Pace is seconds per km, e.g. 1800 s over 5000
                    // m gives 1800 / 5 = 360.
                    bar.heartRate /= bar.duration; // 平均心率
                    bar.pace = bar.duration / (bar.distance / 1000); // 秒/km

                    barList.add(bar);
                }

                // The new period's reference date is this record's time, which is then added to
                // the fresh bar.
                bar = new Bar();
                millis = recordPackage.getRecordPackageId() * 1000L;
                lastDate = new Date(millis);
            }

            // 只统计有数据的天数
            bar.height += recordPackage.getRecordPackageDistance();
            bar.distance += recordPackage.getRecordPackageDistance();
            bar.duration += recordPackage.getRecordPackageDuration();
            bar.heat += recordPackage.getRecordPackageHeat();
            bar.heartRate += recordPackage.getRecordPackageHeart() * recordPackage.getRecordPackageDuration(); // 暂存心率*时间
        }

        // Flushes the last open bar, which the loop never closes.
        if (bar.height > 0) {
            bar.dateText = convertToDateText(interval, lastDate);
            bar.date = lastDate;

            bar.heartRate /= bar.duration; // 平均心率
            bar.pace = bar.duration / (bar.distance / 1000); // 秒/km

            barList.add(bar);
        }

        // 求最大值, 按最大值缩放柱高
        if (barList.size() > 0) {
            // Heights are still raw distance sums here. Scaling to the maximum turns 3000 and 6000
            // into 210 and 420 when barMaxHeight is 420. Multiplying before dividing keeps integer
            // precision.
            int weekMax = barList.get(0).height;
            for (Bar tempBar : barList) {
                if (tempBar.height > weekMax) {
                    weekMax = tempBar.height;
                }
            }

            for (Bar tempBar : barList) {
                tempBar.height = barMaxHeight * tempBar.height / weekMax;
            }
        }

        // Keeps only the most recent 120 bars. subList returns a view backed by the full list.
        if (barList.size() > BAR_COUNT_UPPER_LIMIT){
            barList = barList.subList(barList.size() - BAR_COUNT_UPPER_LIMIT, barList.size());
        }

        return barList;
    }

    /**
     * Labels are "month.day" for DAY, the date of that week's Monday for WEEK, and "month.1" for
     * MONTH. Months are shown 1-based.
     */
    private String convertToDateText(int interval, Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);

        ca.setFirstDayOfWeek(Calendar.MONDAY);

        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);
        int week = ca.get(Calendar.DAY_OF_WEEK);
        month ++; // Calendar的月份从0开始, 所以加1



        String dateText = "";

        switch (interval){
            case DAY:
                dateText = month + "." + day;
                break;
            case WEEK:
                // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so week - 2 is the number of days
                // since Monday. Wednesday (4) gives 2, and Sunday's -1 becomes 6.
                int subtraction = week - 2; // 距本周一的天数

                //小于0说明是星期日
                if(subtraction<0)
                    subtraction = 7 + subtraction;

                // The int product is at most 6 × 86,400,000 = 518,400,000, which fits in an int
                // before being subtracted from the long time.
                Date result = new Date(date.getTime() - 24 * 60 * 60 * 1000 * subtraction);
                ca.setTime(result);
                month = ca.get(Calendar.MONTH);
                month ++; // Calendar的月份从0开始, 所以加1

                day = ca.get(Calendar.DAY_OF_MONTH);
                dateText = month + "." + day;
                break;
            case MONTH:
                dateText = month + ".1";
                break;
            default:
                dateText = month + "." + day;
                break;
        }

        return dateText;
    }

    /**
     * Decides whether two record times fall in the same bar for the given interval. Any other
     * interval value returns false, so each record becomes its own bar.
     */
    private boolean equals(Date lastDate, Date date, int interval) {
        int lastYear, lastMonth, lastDay, year, month, day, lastWeek, week;
        boolean isEqual = false;

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        lastYear = cal.get(Calendar.YEAR);
        lastMonth = cal.get(Calendar.MONTH);
        lastDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        if (interval == DAY){
            isEqual = lastYear == year && lastMonth == month && lastDay == day;
        }else if (interval == WEEK){
            // A separate Calendar with Monday as the first day, so WEEK_OF_YEAR changes between
            // Sunday and Monday, matching the Monday labels.
            Calendar ca = Calendar.getInstance();
            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.setTime(lastDate);
            lastWeek = ca.get(Calendar.WEEK_OF_YEAR);
            ca.setTime(date);
            week = ca.get(Calendar.WEEK_OF_YEAR);
            // Less than seven days apart, so the same week number of another year is another week.
            isEqual = week == lastWeek && Math.abs(date.getTime() - lastDate.getTime()) < 7 * 24 * 60 * 60 * 1000L;
        }else if (interval == MONTH){
            isEqual = lastYear == year && lastMonth == month;
        }

        return isEqual;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Baseline sits BAR_BOTTOM_MARGIN above the bottom, and date labels are drawn 49 px from
        // the bottom, below that line.
        paint.setColor(Color.parseColor("#748C9E"));
        paint.setStrokeWidth(0);
        canvas.drawLine(0, graphHeight - BAR_BOTTOM_MARGIN, graphWidth, graphHeight - BAR_BOTTOM_MARGIN, paint);

        // i advances in pixels, one barInterval per bar, so i / barInterval is the bar index.
        for (int i = 0; i < barList.size() * barInterval; i += barInterval){

            if (FileUtils.getPackageName(MyApp.get()).contains("run")) {
                paint.setColor(MyApp.get().getResources().getColor(R.color.run_main_color));
            }else {
                paint.setColor(MyApp.get().getResources().getColor(R.color.bike_main_color));
            }

            int length = barList.get(i / barInterval).height;

            Shader mLinearGradient = new LinearGradient(
                    horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN - length, horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN,
                    Color.parseColor("#96F8BF16"), Color.parseColor("#E6FF6E00"), Shader.TileMode.CLAMP);

            // Each bar is drawn in two strokes: a light track from below the marker bitmap down to
            // the bar top, then the gradient part from the bar top to the baseline.
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.rgb(250,250,250));
            canvas.drawLine(i + horizontalMargin, selectedItemBitmap.getHeight(),
                    i + horizontalMargin, graphHeight - BAR_BOTTOM_MARGIN - length, paint);

            paint.setShader(mLinearGradient);

            canvas.drawLine(i + horizontalMargin, graphHeight - BAR_BOTTOM_MARGIN - length,
                    i + horizontalMargin, graphHeight - BAR_BOTTOM_MARGIN, paint);

            String dateText = barList.get(i / barInterval).dateText;
            paint.setColor(Color.parseColor("#999999"));
            paint.setStrokeWidth(2);
            paint.setTextSize(textSize);
            paint.setShader(null);
            // The selected bar's label is skipped here and redrawn larger and orange after the
            // loop.
            if (i / barInterval != selectedPosition) {
                canvas.drawText(dateText,
                        i - paint.measureText(dateText) / 2 + horizontalMargin, graphHeight - 49, paint);
            }
        }

        // Centres the marker bitmap horizontally on the selected bar's x position.
        int left = selectedPosition * barInterval + horizontalMargin - selectedItemBitmap.getWidth() / 2;
        int lineX = selectedPosition * barInterval + horizontalMargin;

        // Draws nothing when no bar is selected. The index still has to be smaller than the list
        // size for the get below to succeed.
        if (selectedPosition >= 0 && selectedPosition < BAR_COUNT_UPPER_LIMIT) {
            String dateText = barList.get(selectedPosition).dateText;
            paint.setColor(Color.parseColor("#FCA203"));
            paint.setTextSize(selectedTextSize);
            paint.setFakeBoldText(true);
            canvas.drawText(dateText,
                    selectedPosition * barInterval - paint.measureText(dateText) / 2 + horizontalMargin,
                    graphHeight - 49, paint);
            // Dashed guide line: 10 px dashes every 20 px, from the bitmap's bottom down to 10 px
            // above the selected bar's top.
            for (int i = selectedItemBitmap.getHeight(); i < graphHeight - BAR_BOTTOM_MARGIN - barList.get(selectedPosition).height - 10; i += 20) {
                canvas.drawLine(lineX, i, lineX, i + 10, paint);
            }
            canvas.drawBitmap(selectedItemBitmap, left, 0, paint);
        }
    }

    /**
     * Returns the live list, not a copy. It is null until setData has run, and callers such as the
     * scroll view call size() on it.
     */
    public List<Bar> getBarList(){
        return this.barList;
    }

    public int getInterval() {
        return interval;
    }
}
