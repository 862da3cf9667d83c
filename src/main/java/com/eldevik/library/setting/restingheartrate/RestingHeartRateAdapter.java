/*
 * Feeds the history rows to a ListView, using one layout for month title rows and another for
 * single measurements. It reads the list held by the model. After the model rebuilds, refreshData
 * must be called and the owner must call notifyDataSetChanged. Each getView inflates a fresh view
 * rather than reusing convertView.
 */
package com.eldevik.library.setting.restingheartrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldevik.library.sync.MyApp;
import com.eldevik.library.setting.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class RestingHeartRateAdapter extends BaseAdapter {
    private List<RestingHeartRateItem> historyList;
    private final LayoutInflater layoutInflater;

    public RestingHeartRateAdapter(Context context, RestingHeartRateModel model) {
        // Keeps the model's list reference: later changes to that same list are visible, but a
        // replaced list is not until refreshData.
        historyList = model.getHistoryList();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public RestingHeartRateItem getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RestingHeartRateItem item = historyList.get(position);

        if (item.type == RestingHeartRateItem.title) {
            view = layoutInflater.inflate(R.layout.resting_heart_rate_day_title, parent, false);
            setTitleItem(view, item);
        } else {
            view = layoutInflater.inflate(R.layout.resting_heart_rate_list_item, parent, false);
            setContentItem(view, item);
        }
        return view;
    }

    public void refreshData(RestingHeartRateModel model) {
        historyList = model.getHistoryList();
    }

    private void setTitleItem(View convertView, RestingHeartRateItem item) {
        TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        Calendar cal = Calendar.getInstance();
        // Timestamps are in seconds. Calendar.MONTH is zero-based, so January (0) is shown as 1.
        cal.setTimeInMillis(item.timeStamp * 1000L);
        String date = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
        dateTextView.setText(date);
        TextView heartRateTextView = (TextView) convertView.findViewById(R.id.heartRateTextView);
        // Title rows show the month's truncated average after the localized label.
        heartRateTextView.setText(MyApp.get().getString(R.string.average) + item.heartRate);
    }

    private void setContentItem(View convertView, RestingHeartRateItem item) {
        TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        Date date = new Date(item.timeStamp * 1000L);
        // The pattern comes from a string resource and uses the default locale; a new formatter is
        // built for every row.
        DateFormat format = new SimpleDateFormat(MyApp.get().getString(R.string.heart_rate_date_format));
        dateTextView.setText(format.format(date));
        TextView heartRateTextView = (TextView) convertView.findViewById(R.id.heartRateTextView);
        heartRateTextView.setText("" + item.heartRate);
    }
}
