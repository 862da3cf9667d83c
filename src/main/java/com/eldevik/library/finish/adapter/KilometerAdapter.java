/*
 * Feeds a ListView with one row per kilometer split, filling each row's labels, a horizontal pace
 * bar, an alternating background and fastest/slowest markers. getView inflates or reuses a row and
 * runs four setters in turn, each reading the item at that position from the shared list. Bar
 * widths come from a multiplier computed once in the constructor from the shortest split duration,
 * so the quickest split gets the full 80dp bar and slower ones get proportionally less. When the
 * package name contains "bike", the pace text becomes a speed figure.
 */
package com.eldevik.library.finish.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 公里表现适配器
 * </p>
 */
public class KilometerAdapter extends BaseAdapter {
    /**
     * Held by reference; the bar multiplier is derived from it only once, in the constructor.
     */
    private final List<KilometerListItem> dataList;
    private final LayoutInflater layoutInflater;
    private final double barLengthMultiplier;
    /**
     * Full bar width: 80dp converted to pixels once, when the class loads, using the application
     * context.
     */
    private static final int maxLength = ScreenUtils.dip2px(MyApp.get(), 80.0F);

    public KilometerAdapter(List<KilometerListItem> dataList, Context context) {
        this.dataList = dataList;
        this.layoutInflater = LayoutInflater.from(context);
        // Must come after dataList is assigned, since the calculation scans the list.
        this.barLengthMultiplier = calculateBarLengthMultiplier();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous item's values, so each setter below overwrites
        // every view it touches.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.kilometer_list_item, parent, false);
        }
        setItemData(convertView, position);
        setItemBar(convertView, position);
        setItemBackground(convertView, position);
        setIsFastestOrSlowest(convertView, position);
        return convertView;
    }

    private void setItemData(View view, int position) {
        KilometerListItem item = dataList.get(position);
        TextView kilometerTextView = (TextView) view.findViewById(R.id.kilometerTextView);
        TextView paceTextView = (TextView) view.findViewById(R.id.paceTextView);
        TextView durationTextView = (TextView) view.findViewById(R.id.durationTextView);
        TextView heartRateTextView = (TextView) view.findViewById(R.id.heartRateTextView);
        kilometerTextView.setText("" + item.getIndex());
        int currentItemDuration = item.getDuration();    //获取圈速
        if (FileUtils.getPackageName().contains("bike")){
            // 3600 divided by the split duration, with two decimals: a 180 split shows 20.00. A
            // zero duration divides as double and gives infinity rather than throwing.
            double speed = 3600D / currentItemDuration;
            String paceStr = String.format(Locale.PRC, "%.2f", speed);
            paceTextView.setText(paceStr);
        } else {
            // Minutes and seconds of the split: 325 shows as 05'25''.
            String paceStr = String.format(Locale.PRC, "%02d'%02d''", (currentItemDuration / 60) % 60, currentItemDuration % 60);
            paceTextView.setText(paceStr);
        }
        int accumulatedDuration = item.getAccumulatedDuration();
        // Running total split into hours, minutes and seconds: 3725 becomes 01:02:05.
        String duration = String.format(Locale.PRC, "%02d:%02d:%02d",
                accumulatedDuration / 3600, (accumulatedDuration % 3600) / 60, accumulatedDuration % 60);
        durationTextView.setText(duration);
        // The average heart rate is truncated to an int before the bpm suffix from resources is
        // appended.
        heartRateTextView.setText(String.format("%d" + MyApp.get().getString(R.string.bpm), (int) item.getAverageHeartRate()));
    }

    private void setItemBar(View view, int position) {
        KilometerListItem item = dataList.get(position);
        int currentItemDuration = item.getDuration();
        ImageView paceHorizontalBar = ((ImageView) view.findViewById(R.id.paceHorizontalBar));
        ViewGroup.LayoutParams para;
        para = paceHorizontalBar.getLayoutParams();
        // Width is maxLength * minDuration / duration, so the shortest split fills maxLength. With
        // maxLength 240 and minDuration 300, a 400 split gets 180 px. A non-positive duration gets
        // width 0 instead of a division.
        int length = currentItemDuration > 0 ? (int) (barLengthMultiplier / currentItemDuration) : 0;
        para.width = length;
        paceHorizontalBar.setLayoutParams(para);
    }

    private void setItemBackground(View view, int position) {
        // Even positions, starting with the first row, are light gray; odd positions are white.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.rgb(242, 244, 244));  //偶数灰色
        } else { //奇数白色
            view.setBackgroundColor(Color.WHITE);
        }
    }

    private void setIsFastestOrSlowest(View view, int position) {
        KilometerListItem item = dataList.get(position);
        View fastest = view.findViewById(R.id.fastest);
        View slowest = view.findViewById(R.id.slowest);
        // If both flags are set, fastest wins. Every branch sets both views, so a recycled row
        // never keeps a stale marker.
        if (item.isFastest) {
            fastest.setVisibility(View.VISIBLE);
            slowest.setVisibility(View.INVISIBLE);
        } else if (item.isSlowest) {
            fastest.setVisibility(View.INVISIBLE);
            slowest.setVisibility(View.VISIBLE);
        } else {
            fastest.setVisibility(View.INVISIBLE);
            slowest.setVisibility(View.INVISIBLE);
        }
    }

    private double calculateBarLengthMultiplier() {
        // Skips the scan on a null or empty list, where getMinDuration would return
        // Integer.MAX_VALUE.
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }
        int minDuration = getMinDuration();
        // A minimum of zero or less gives 0, which makes every bar width 0.
        return minDuration > 0 ? maxLength * minDuration : 0;
    }

    private int getMinDuration() {
        // Starts at Integer.MAX_VALUE so that any real duration replaces it; the caller has
        // already made sure the list is non-empty.
        int minDuration = Integer.MAX_VALUE;
        for (KilometerListItem datum : dataList) {
            if (datum.getDuration() < minDuration) {
                minDuration = datum.getDuration();
            }
        }
        return minDuration;
    }
}
