/*
 * Shows one summary plan: its name becomes the screen title and its individual plans fill a list.
 * The "planIndex" extra chosen by the caller drives both parts, through
 * SummaryPlan.selectByPlanIndex for the title and PlanAdapter for the rows. Tapping a row opens
 * PlanDetailActivity and passes only that row's plan name. onStart sets the activity type before
 * the base class starts.
 */
package com.eldevik.process2plan.page1plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.runData.SummaryPlan;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

public class PlanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_summary_plan);

        // get summary plan index
        Bundle bundle = this.getIntent().getExtras();
        // The same index is used for the title lookup and for the adapter, so the title and the
        // rows always come from the same summary plan.
        final int planIndex = bundle.getInt("planIndex");

        // Change Title
        TextView title = (TextView) this.findViewById(R.id.title);
        SummaryPlan summaryPlan = SummaryPlan.selectByPlanIndex(planIndex);
        title.setText(summaryPlan.getPlanName());

        ListView contentListView = (ListView) this.findViewById(R.id.contentListView);
        final PlanAdapter planAdapter = new PlanAdapter(this, planIndex);
        contentListView.setAdapter(planAdapter);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map straight onto the model's list, because getItemId returns the
                // position itself.
                PlanListItem planListItem = planAdapter.getItem(position);
                Intent intent = new Intent(PlanActivity.this, PlanDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives only the name and no index, so it has to identify the
                // plan by its name.
                bundle.putString("planName", planListItem.itemName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart(), so any code in the superclass's onStart that reads the
        // field sees 2 and not an earlier value.
        activityType = 2;
        super.onStart();
    }
}
