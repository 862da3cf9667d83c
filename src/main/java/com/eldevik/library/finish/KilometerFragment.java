/*
 * Shows one row per kilometer of a finished activity in a ListView: the kilometer number, its pace
 * (or speed when the package name contains "bike"), the elapsed time up to that kilometer, average
 * heart rate, a bar whose width shrinks as the kilometer's duration grows, and fastest/slowest
 * marks. setData builds a KilometerAdapter, which fixes its bar scale once in its constructor from
 * the shortest positive duration. onCreateView attaches that adapter and reads its count, so
 * setData has to be called first.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;

/**
 * Kilometer Fragment display the data from kilometer records.(日里程碑界面)
 * kilometer_list_item.xml。
 * 花费时间。
 * 平均配速或平均速度。
 * 平均心率。
 * 有条形表示每一个日里程碑的平均配速的相对长短。
 * 最快和最慢的日里程碑分别标注。
 * 利用ListView实现。
 */
public class KilometerFragment extends Fragment {

    /**
     * Bar width in pixels for the shortest kilometer; it is static, so every adapter construction
     * overwrites it with 80 dp converted for the given context.
     */
    private static int maxLength = 400;
    private KilometerAdapter adapter;

    /**
     * Kilometer Adapter(数据处理).
     */
    class KilometerAdapter extends BaseAdapter {
        private List<KilometerListItem> dataList;
        private LayoutInflater layoutInflater;
        private double barLengthMultiplier; // coefficient to allow bar to display the right length

        public KilometerAdapter(List<KilometerListItem> dataList, Context context) {
            this.dataList = dataList;
            layoutInflater = LayoutInflater.from(context);

            // calculate bar length multiplier from the min duration
            RunLog.i("KilometerFragment", "init");
            final float expectedMaxLength = 80.0F;
            maxLength = ScreenUtils.dip2px(context, expectedMaxLength);
            // With no rows there is nothing to scale against, so the multiplier stays 0 and every
            // bar gets width 0.
            if (dataList == null || dataList.size() == 0) {
                barLengthMultiplier = 0;
                return;
            }
            // Durations are ints, so the 0.0001 test means strictly positive; this loop seeds
            // minDuration with the first positive duration. If none is positive, minDuration keeps
            // the first item's value (0 or less) and the check below sets the multiplier to 0.
            int minDuration = dataList.get(0).getDuration();
            for (KilometerListItem datum : dataList) {
                if (datum.getDuration() > 0.0001) {
                    minDuration = datum.getDuration();
                    break;
                }
            }
            if (minDuration < 0.001) {
                barLengthMultiplier = 0;
                return;
            }
            // update minDuration to be the minimum valid positive number in the dataList
            for (KilometerListItem datum : dataList) {
                // Lowers minDuration to the smallest positive duration; zero or negative durations
                // are skipped so they can never become the minimum.
                if (datum.getDuration() < minDuration && datum.getDuration() > 0.0001) {
                    RunLog.i("KilometerFragment", "minDuration: " + minDuration);
                    minDuration = datum.getDuration();
                }
            }
            // getView divides this by each row's duration. Example: minDuration 300 s and
            // maxLength 240 px give 72000; a 360 s kilometer then gets 72000 / 360 = 200 px.
            barLengthMultiplier = minDuration * maxLength;
        }

        @Override
        public int getCount() {
            return dataList.size(); // number of items in the list view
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
            // The ListView recycles rows, and a reused convertView keeps the width, background and
            // marker visibility of the item it showed before, which is why each of them is set
            // again below.
            if (convertView == null) {
                // Inflate the layout for this row
                convertView = layoutInflater.inflate(R.layout.kilometer_list_item, parent, false);
            }
            KilometerListItem item = dataList.get(position);

            TextView kilometerTextView = (TextView) convertView.findViewById(R.id.kilometerTextView);
            TextView paceTextView = (TextView) convertView.findViewById(R.id.paceTextView);
            TextView durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
            TextView heartRateTextView = (TextView) convertView.findViewById(R.id.heartRateTextView);
            ImageView paceHorizontalBar = (ImageView) convertView.findViewById(R.id.paceHorizontalBar);

            kilometerTextView.setText("" + item.getIndex());

            int accumulatedDuration = item.getAccumulatedDuration();
            int currentItemDuration = item.getDuration();

            String durationString, paceString;
            double speed;
            // Pace as minutes and seconds per kilometer; minutes are taken modulo 60, so 3725 s
            // shows as 02'05''.
            int minute = currentItemDuration / 60 % 60;
            int second = currentItemDuration % 60;

            // For a bike package the column shows km/h, 3600 seconds per hour divided by the
            // seconds this kilometer took: 240 s gives 15.00. A zero duration gives 0 rather than
            // a division by zero.
            if (FileUtils.getPackageName(getActivity()).contains("bike")) {
                speed = currentItemDuration > 0 ? 3600.0 / currentItemDuration : 0;
                paceString = String.format(Locale.PRC, "%.2f", speed);
                paceTextView.setText(paceString);
            } else {
                paceString = String.format(Locale.PRC, "%02d'%02d''", minute, second);
                paceTextView.setText(paceString);
            }

            // The time column shows the running total up to this kilometer, not this kilometer's
            // own time: 3725 s gives 01:02:05.
            int hour = accumulatedDuration / 3600;
            minute = accumulatedDuration % 3600 / 60;
            second = accumulatedDuration % 60;

            durationString = String.format(Locale.PRC, "%02d:%02d:%02d", hour, minute, second);

            durationTextView.setText(durationString);
            // Average heart rate is truncated to an int and followed by the bpm string resource.
            heartRateTextView.setText(String.format("%d" + getActivity().getResources().getString(R.string.bpm),
                    (int) item.getAverageHeartRate()));

            // adjust length
            ViewGroup.LayoutParams para = paceHorizontalBar.getLayoutParams();
            // The shortest duration yields exactly maxLength; longer durations shrink
            // proportionally. A duration of 0 or less gets no bar.
            para.width = currentItemDuration > 0 ? (int) (barLengthMultiplier / currentItemDuration) : 0;
            paceHorizontalBar.setLayoutParams(para);

            // "zebra" background
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.rgb(242, 244, 244));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            View fastest = convertView.findViewById(R.id.fastest);
            View slowest = convertView.findViewById(R.id.slowest);

            // Fastest wins if an item carries both flags; each branch sets both markers so a
            // recycled row never shows a leftover mark.
            if (item.isFastest) {
                fastest.setVisibility(View.VISIBLE);
                slowest.setVisibility(View.INVISIBLE);
            } else {
                if (item.isSlowest) {
                    fastest.setVisibility(View.INVISIBLE);
                    slowest.setVisibility(View.VISIBLE);
                } else {
                    fastest.setVisibility(View.INVISIBLE);
                    slowest.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * Set Data(数据设置).
     *
     * @param kilometerList  kilometer List
     * @param context        context
     */
    public void setData(List<KilometerListItem> kilometerList, Context context) {
        // Replaces any earlier adapter; onCreateView attaches whichever adapter is current when
        // the view is built.
        adapter = new KilometerAdapter(kilometerList, context);
    }

    /**
     * Create the fragment view.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState state
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.finish_kilometer_fragment, container, false);

        //1、set the data to list.
        ListView listView = (ListView) view.findViewById(R.id.contentListView);
        listView.setAdapter(adapter);

        TextView paceTextView = (TextView) view.findViewById(R.id.paceTextView);
        // The header uses the same package-name test as the rows, so the caption matches whether
        // the rows show speed or pace.
        if (FileUtils.getPackageName(getActivity()).contains("bike")) {
            paceTextView.setText(getResources().getString(R.string.average_speed_with_unit));
        } else {
            paceTextView.setText(getResources().getString(R.string.average_pace_with_unit));
        }

        //2、empty data hide.
        if (adapter.getCount() > 0) {
            view.findViewById(R.id.emptyLayout).setVisibility(View.INVISIBLE);
        }

        return view;
    } // end onCreateView

} // end KilometerFragment
