/*
 * Turns each week of a PlanDetailModel into a row that holds a title and a nested ListView of that
 * week's days. getView copies the week's parallel day-text and finished lists into a
 * PlanDetailWeekData and hands it to a PlanDetailWeekAdapter. It then sizes the nested list from
 * its children through HeightUtils.
 */
package com.eldevik.process2plan.page2plandetail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.R;

import java.util.ArrayList;

public class PlanDetailAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private PlanDetailModel planDetailModel;

    public PlanDetailAdapter(PlanDetailModel planDetailModel) {
        this.planDetailModel = planDetailModel;
        // Uses the application context, so the adapter keeps no activity reference.
        layoutInflater = LayoutInflater.from(MyApp.get());
    }

    @Override
    public int getCount() {
        // Reads the model on each call, so a model swapped in with setPlanDetailModel shows once
        // the list is told its data changed.
        return planDetailModel.getPlanDetailList().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //plan_detail_week
        PlanDetailItem item = planDetailModel.getPlanDetailList().get(position);
        // A new row is inflated on every call; the recycled view is not reused.
        view = layoutInflater.inflate(R.layout.plan_detail_week, parent, false);

        TextView weekTitle = (TextView)view.findViewById(R.id.titleTextView);
        weekTitle.setText(item.weekTitle);
        //plan_detail_week 里面的ListView
        ListView planDetailWeekListView = (ListView) view.findViewById(R.id.planDetailWeekListView);

        PlanDetailWeekData weekData = new PlanDetailWeekData();
        weekData.weekTitle = item.weekTitle;
        weekData.dayList = new ArrayList<PlanDetailDayData>();
        boolean currentWeekHasFinished = false;
        // PlanDetailModel fills dayTrainingContent and hasFinished together, so index i of each
        // list belongs to the same day.
        for (int i = 0;i < item.dayTrainingContent.size(); i++){
            String dayText = item.dayTrainingContent.get(i);
            boolean hasFinished = item.hasFinished.get(i);
            if (hasFinished) //当前week有已完成的训练
                currentWeekHasFinished = true;
            PlanDetailDayData dayData = new PlanDetailDayData();
            dayData.dayTrainingContent = dayText;
            dayData.hasFinished = hasFinished;
            weekData.dayList.add(dayData);
        }
        //已完成week变灰
        if (currentWeekHasFinished){
            weekTitle.setTextColor(Color.parseColor("#80666666"));
        } else {
            weekTitle.setTextColor(Color.parseColor("#666666"));
        }

        PlanDetailWeekAdapter weekAdapter = new PlanDetailWeekAdapter(weekData);

        planDetailWeekListView.setAdapter(weekAdapter);
        // Runs after setAdapter, so the height can be computed from the week's day rows.
        HeightUtils.setListViewHeightBasedOnChildren(planDetailWeekListView);

        return view;
    }

    public void setPlanDetailModel(PlanDetailModel planDetailModel) {
        this.planDetailModel = planDetailModel;
    }
}
