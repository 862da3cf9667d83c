/*
 * Lists one week's days, one row per entry of the week's dayList, pairing each day's training text
 * with an icon: the finished icon for a finished day, otherwise a numbered icon chosen by row
 * position.
 */
package com.eldevik.process2plan.page2plandetail;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.sync.MyApp;
import com.eldevik.run.R;

/**
 * The days of one week: each row shows the day's number (or the finished mark) and its training.
 */
public class PlanDetailWeekAdapter extends BaseAdapter {
    /**
     * There are three icons, so unfinished rows past the third reuse the last one.
     */
    private static final int[] DAY_IMAGES = {R.drawable.plan_day_1, R.drawable.plan_day_2, R.drawable.plan_day_3};

    private final LayoutInflater layoutInflater;
    private final PlanDetailWeekData weekData;

    public PlanDetailWeekAdapter(PlanDetailWeekData weekData) {
        this.weekData = weekData;
        layoutInflater = LayoutInflater.from(MyApp.get());
    }

    @Override
    public int getCount() {
        return weekData.dayList.size();
    }

    @Override
    public PlanDetailDayData getItem(int position) {
        return weekData.dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlanDetailDayData day = getItem(position);
        // A fresh row is inflated on every call and the passed-in view is not reused, which the
        // lint suppression above covers.
        view = layoutInflater.inflate(R.layout.plan_detail_day_training_item, parent, false);
        ImageView dayImageView = (ImageView) view.findViewById(R.id.dayImageView);
        TextView dayTextView = (TextView) view.findViewById(R.id.dayTextView);
        if (day.hasFinished) {
            dayImageView.setImageResource(R.drawable.plan_day_finish);
        } else {
            // Clamped to the last index: rows 0, 1, 2 get icons 1, 2, 3, and row 5 gives min(5, 2)
            // = 2, icon 3 again.
            dayImageView.setImageResource(DAY_IMAGES[Math.min(position, DAY_IMAGES.length - 1)]);
        }
        dayTextView.setText(day.dayTrainingContent);
        return view;
    }
}
