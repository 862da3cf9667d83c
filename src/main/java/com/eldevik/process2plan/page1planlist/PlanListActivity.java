/*
 * Lists goal headers and their plans, marks the current plan, and opens PlanDetailActivity for a
 * tapped plan. When that detail screen ends with START_PLAN, the result and its planId extra are
 * passed straight back to whoever opened this list, and the list closes. The caller therefore sees
 * the choice as if it came from here.
 */
package com.eldevik.process2plan.page1planlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

public class PlanListActivity extends BaseActivity{
    /**
     * Same key string as the "planId" extra written in the click handler below.
     */
    public static final String PLAN_ID = "planId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_list);

        int currentPlanId = getSharedPreferences("AccountPref", MODE_PRIVATE).getInt("currentPlanId", -2);

        final ListView contentListView = (ListView)findViewById(R.id.contentListView);
        final PlanListAdapter planListAdapter = new PlanListAdapter(this, currentPlanId);
        contentListView.setAdapter(planListAdapter);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Goal header rows report -2 here, so tapping them opens nothing.
                long planId = planListAdapter.getItemId(position);
                if (planId != -2){
                    Intent intent = new Intent(PlanListActivity.this, PlanDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("planId", (int) planId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == PlanDetailActivity.START_PLAN){
            // Forwarding the same intent keeps the planId extra for the caller; any other result
            // code leaves the list open.
            setResult(PlanDetailActivity.START_PLAN, data);
            finish();
        }
    }
}
