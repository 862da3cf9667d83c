/*
 * Shows the plan the user is currently following. It reuses the plan detail layout, with the
 * resume button, its divider, the back arrow and the abandon link taken away. On every resume the
 * current plan id is read from the "AccountPref" preferences. With no valid plan, the no-plan
 * panel stays visible and its button opens PlanListActivity. Choosing and starting a plan through
 * PlanListActivity and PlanDetailActivity returns the START_PLAN result here. That stores the new
 * id, flags the start page for refresh and switches the main tabs, and the next onResume redraws
 * the page for that id.
 */
package com.eldevik.process2plan.page0currentplan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.DoubleClickToExitActivity;
import com.eldevik.library.MainActivity;
import com.eldevik.library.runData.Plan;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process2plan.page1planlist.PlanListActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailAdapter;
import com.eldevik.process2plan.page2plandetail.PlanDetailModel;
import com.eldevik.run.R;

public class CurrentPlanActivity extends DoubleClickToExitActivity{
    private PlanDetailModel planDetailModel;
    private PlanDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setWidgets();
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart(), so the value is already 2 while the base class start
        // logic runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == PlanDetailActivity.START_PLAN){
            // The extras are PlanDetailActivity's own launching intent, forwarded by
            // PlanListActivity, so "planId" is the id the list put into the bundle.
            Bundle bundle = data.getExtras();
            int planId = bundle.getInt("planId");
            SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("currentPlanId", planId);
            // commit() writes synchronously and onActivityResult runs before onResume, so the
            // following setWidgets already reads the new id.
            editor.commit();
            PlanFragment.isRefreshingNeeded = true;

            // Moves to the first tab and checks the matching radio button, so the tab bar agrees
            // with the page shown.
            MainActivity.tabHost.setCurrentTab(0);
            MainActivity.radioGroup.check(R.id.main_sport);
        }
    }

    private void setWidgets() {
        // -2 is the default when nothing is stored; Plan.isPlan decides below whether the id names
        // a real plan.
        int planId = getSharedPreferences("AccountPref", MODE_PRIVATE).getInt("currentPlanId", -2);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        Button resumeButton = (Button) findViewById(R.id.resumeButton);
        // This screen never starts a plan itself, so the resume control and its divider are
        // removed from the shared layout.
        rootLayout.removeView(resumeButton);
        View line=findViewById(R.id.resumeButtonTopLine);
        rootLayout.removeView(line);

        findViewById(R.id.backImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.abandonTextView).setVisibility(View.INVISIBLE);

        findViewById(R.id.planListImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(CurrentPlanActivity.this, PlanListActivity.class), 0);
            }
        });

        //没有进行中的计划,则显示选择其它计划
        if (!Plan.isPlan(planId)){
            Button selectPlanButton = (Button) findViewById(R.id.selectPlanButton);
            selectPlanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(CurrentPlanActivity.this, PlanListActivity.class), 0);
                }
            });
            // Returning here leaves no_plan_layout visible and the detail list without an adapter.
            return;
        }

        RelativeLayout noPlanLayout = (RelativeLayout)findViewById(R.id.no_plan_layout);
        noPlanLayout.setVisibility(View.INVISIBLE);

        planDetailModel = new PlanDetailModel(planId);
        Plan plan = planDetailModel.getPlan();

        int imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
        ImageView trainingPlanImageView = (ImageView) findViewById(R.id.trainingPlanImageView);
        TextView trainingIntroductionTextView = (TextView)findViewById(R.id.trainingIntroductionTextView);
        trainingPlanImageView.setBackgroundResource(imageIdentifier);
        // Adds a space after each full-width comma, so "a，b" becomes "a， b".
        trainingIntroductionTextView.setText(plan.getPlanText().replace("，", "， "));

        //plan的标题
        TextView title = (TextView)findViewById(R.id.titleTextView);
        title.setText(Plan.selectByPlanId(planId).getPlanName());

        ListView contentListView = (ListView)findViewById(R.id.contentListView);

        //plan的详细计划
        adapter = new PlanDetailAdapter(planDetailModel);
        contentListView.setAdapter(adapter);
    }
}
