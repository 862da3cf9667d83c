/*
 * Supplies the plan-summary rows: four stored summaries fetched by fixed plan index, followed by
 * an empty SummaryPlan that renders as the trailing more item. getView inflates a fresh row each
 * time instead of reusing convertView. SummaryPlanActivity reads the same list by position, so the
 * order built here decides which tap opens which screen.
 */
package com.eldevik.process2plan.page0summaryplan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.runData.SummaryPlan;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

public class SummaryPlanAdapter extends BaseAdapter
{

    private List<SummaryPlan> summaryPlanList = new ArrayList<>();
    private LayoutInflater layoutInflater;


    public SummaryPlanAdapter(Context context)
    {
        // Order matters: positions 0 to 3 hold indexes 1001, 1000, 1002 and 0, and the activity
        // treats position 3 as free training.
        summaryPlanList.add(SummaryPlan.selectByPlanIndex(1001));
        summaryPlanList.add(SummaryPlan.selectByPlanIndex(1000));
        summaryPlanList.add(SummaryPlan.selectByPlanIndex(1002));
        summaryPlanList.add(SummaryPlan.selectByPlanIndex(0));
        // Placeholder entry for the trailing "more" item
        SummaryPlan aSummaryPlan = new SummaryPlan();
        summaryPlanList.add(aSummaryPlan);
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount()
    {
        return summaryPlanList.size();
    }

    @Override
    public SummaryPlan getItem(int position)
    {
        return summaryPlanList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // The last position, 4 with five entries, always uses the more layout, so the
        // placeholder's empty fields are never read.
        if (position == this.getCount() - 1)
        {
            // Inflating with a null parent means the root's layout_ attributes are not applied;
            // the lint warning is suppressed above.
            view = layoutInflater.inflate(R.layout.plan_list_more, null);
        }
        else
        {
            SummaryPlan itemPlan = summaryPlanList.get(position);

            view = layoutInflater.inflate(R.layout.plan_list_training_item, null);
            ImageView trainingPlanImageView = (ImageView) view.findViewById(R.id.trainingPlanImageView);
            // Unknown indexes fall back to a default drawable inside getImageIdentifier.
            trainingPlanImageView.setBackgroundResource(SummaryPlan.getImageIdentifier(itemPlan.getPlanIndex()));
            TextView trainingPlanNameTextView = (TextView) view.findViewById(R.id.trainingPlanNameTextView);
            trainingPlanNameTextView.setText(itemPlan.getPlanName());
            TextView trainingIntroductionTextView = (TextView) view.findViewById(R.id.trainingIntroductionTextView);
            trainingIntroductionTextView.setText(itemPlan.getPlanText());
        }
        return view;
    }

    public List<SummaryPlan> getSummaryPlanList()
    {
        return summaryPlanList;
    }
}
