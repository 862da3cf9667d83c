/*
 * Adapter over a PlanListModel that is built once from the current plan id, showing goal headers
 * and plan rows in one list. The row kind is chosen by planId. A value of -2 gives the goal layout
 * with a name and an introduction. Any other id gives the plan layout with an image, name,
 * introduction and a current-plan label.
 */
package com.eldevik.process2plan.page1planlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.run.R;

class PlanListAdapter extends BaseAdapter {
    private final PlanListModel planListModel;
    private final LayoutInflater layoutInflater;

    public PlanListAdapter(Context context, int currentPlanId) {
        planListModel = new PlanListModel(currentPlanId);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return planListModel.getPlanList().size();
    }

    @Override
    public PlanListItem getItem(int position) {
        return planListModel.getPlanList().get(position);
    }

    @Override
    //获取planId
    public long getItemId(int position) {
        // Returns the row's planId as the item id; goal rows carry -2, which PlanListActivity
        // treats as not clickable.
        PlanListItem item = planListModel.getPlanList().get(position);
        if (item == null){
            return -2;
        }
        return item.planId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view passed in is never reused: a fresh row is inflated on every call, so a
        // view of one layout never ends up showing the other kind of row.
        PlanListItem item = planListModel.getPlanList().get(position);
        if (item.planId == -2){ //目标
            view = layoutInflater.inflate(R.layout.plan_list_goal, parent, false);
            TextView goalTextView = (TextView)view.findViewById(R.id.goalTextView);
            TextView goalIntroductionTextView = (TextView)view.findViewById(R.id.goalIntroductionTextView);
            goalTextView.setText(item.itemName);
            goalIntroductionTextView.setText(item.introduction);
        } else { //计划
            view = layoutInflater.inflate(R.layout.plan_list_plan, parent, false);
            ImageView planImageView = (ImageView)view.findViewById(R.id.planImageView);
            TextView planNameTextView = (TextView)view.findViewById(R.id.planNameTextView);
            TextView planIntroductionTextView = (TextView)view.findViewById(R.id.planIntroductionTextView);
            TextView currentPlanTextView = (TextView)view.findViewById(R.id.currentPlanTextView);
            planImageView.setImageResource(item.imageIdentifier);
            planNameTextView.setText(item.itemName);
            planIntroductionTextView.setText(item.introduction);
            // Only hiding is needed, because each row is freshly inflated and no state from an
            // earlier item carries over.
            if (!item.isCurrentPlan){
                currentPlanTextView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
