/*
 * Binds one day's runs to the rows of the nested list inside a history day row. Each row shows the
 * run's icon and formats its distance, calorie, duration and time of day from its HistoryItem.
 */
package com.eldevik.library.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class HistoryDayAdapter extends BaseAdapter {

    private List<HistoryItem> dayItemList;
    private LayoutInflater layoutInflater;

    public HistoryDayAdapter(List<HistoryItem> dayItemList, LayoutInflater layoutInflater) {
        this.dayItemList = dayItemList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return dayItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem item = dayItemList.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.history_detail_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.historyItemImageView = (ImageView) convertView.findViewById(R.id.historyItemImageView);
            viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
            viewHolder.calorieTextView = (TextView) convertView.findViewById(R.id.calorieTextView);
            viewHolder.durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.historyItemImageView.setBackgroundResource(item.imageIdentifier);


        DecimalFormat df = new DecimalFormat("0.00");
        // The distance string is parsed and divided by 1000 with two decimals before the km label,
        // e.g. 5230 gives 5.23.
        viewHolder.distanceTextView.setText(df.format(Double.parseDouble(item.distance) / 1000.0 ) + MyApp.get().getString(R.string.km));


        DecimalFormat df1 = new DecimalFormat("0.0");
        // Divided by 1000 with one decimal before the kcal label, e.g. 300500 gives 300.5.
        viewHolder.calorieTextView.setText(df1.format(item.calorie / 1000.0) + MyApp.get().getString(R.string.kcal));


        // The duration must be an integer string and is split as seconds, e.g. 3725 gives
        // 01:02:05.
        int duration = Integer.parseInt(item.duration);
        String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
        viewHolder.durationTextView.setText(durationStr);

        viewHolder.timeTextView.setText(getTimeText(item.timeStamp));

        return convertView;
    }

    /**
     * Returns the day of month followed by 上午 before noon or 下午 from noon on, in the default time
     * zone, e.g. the 15th at 14:00 gives 15日下午.
     */
    private String getTimeText(int timeStamp) {
        Calendar cal = Calendar.getInstance();
        // The 1000L makes the multiply long; in int it would overflow for any timestamp above
        // 2147483.
        cal.setTimeInMillis(timeStamp * 1000L);

        StringBuilder sb = new StringBuilder();

        sb.append("" + cal.get(Calendar.DATE));
        sb.append("日");
        if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
            sb.append("上午");
        } else {
            sb.append("下午");
        }

        return sb.toString();
    }

    private static class ViewHolder {
        ImageView historyItemImageView;
        TextView distanceTextView;
        TextView calorieTextView;
        TextView durationTextView;
        TextView timeTextView;
    }
}
