/*
 * Shows one plan's weeks for the planId in the launching intent and lets the user start the plan
 * or abandon its progress. Starting ends the screen with result START_PLAN and the launching
 * intent as data. PlanListActivity forwards that result to CurrentPlanActivity, which records the
 * new current plan. Abandoning resets the plan's Cursor record to zero, rebuilds the week list
 * from it and queues an upload request through SetCursorSync. The abandon link only appears once
 * at least one package of the plan is finished.
 */
package com.eldevik.process2plan.page2plandetail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

public class PlanDetailActivity extends BaseActivity
        implements SetCursorSync.UploadCursorInterface{
    /**
     * Result code that PlanListActivity and CurrentPlanActivity compare against to detect that a
     * plan was started.
     */
    public static final int START_PLAN = 42;
    private PlanDetailModel planDetailModel;
    private PlanDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_detail);
        setWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        activityType = 2;
        super.onStart();
    }

    private void setWidgets() {
        // Read once here; every listener below captures this final id.
        final int planId = getIntent().getIntExtra("planId", -2);

        final Button resumeButton = (Button) findViewById(R.id.resumeButton);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than at setup, so a change of current plan made while
                // this screen is open is respected.
                int currentPlanId = getSharedPreferences("AccountPref", MODE_PRIVATE).getInt("currentPlanId", -2);
                // No confirmation is needed when the tapped plan already is the current one or no
                // valid plan is current.
                if (currentPlanId == planId || !Plan.isPlan(currentPlanId)) {
                    startPlan();
                } else {
                    Plan currentPlan = Plan.selectByPlanId(currentPlanId);
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPlan();
                        }
                    };
                    // The dialog names the unfinished current plan and asks whether to switch;
                    // only its OK button starts the new plan.
                    Dialog dialog = DialogUtil.getSingleTextViewDialog(PlanDetailActivity.this,
                            String.format("您还有%s计划未完成", currentPlan.getPlanName()),
                            "是否确定要更换计划", okListener, null);
                    dialog.show();
                }
            }
        });

        final Cursor cursor = Cursor.selectByPlanId(planId);
        // Without a cursor, or with its start flag at 0, the button gets the start label instead
        // of its layout text.
        if (cursor == null || cursor.getCursorIsstart() == 0){
            resumeButton.setText("开始计划");
        }

        RelativeLayout noPlanLayout = (RelativeLayout)findViewById(R.id.no_plan_layout);
        // The shared layout's no-plan panel belongs to CurrentPlanActivity's empty state, so it is
        // hidden here.
        noPlanLayout.setVisibility(View.INVISIBLE);

        planDetailModel = new PlanDetailModel(planId);
        Plan plan = planDetailModel.getPlan();

        int imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
        ImageView trainingPlanImageView = (ImageView) findViewById(R.id.trainingPlanImageView);
        TextView trainingIntroductionTextView = (TextView)findViewById(R.id.trainingIntroductionTextView);
        trainingPlanImageView.setBackgroundResource(imageIdentifier);
        // Adds a space after each full-width comma in the plan text.
        trainingIntroductionTextView.setText(plan.getPlanText().replace("，", "， "));

        //plan的标题
        TextView title = (TextView)findViewById(R.id.titleTextView);
        title.setText(Plan.selectByPlanId(planId).getPlanName());

        final ListView contentListView = (ListView)findViewById(R.id.contentListView);

        //plan的详细计划
        adapter = new PlanDetailAdapter(planDetailModel);
        contentListView.setAdapter(adapter);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanDetailActivity.this.finish();
            }
        });

        final TextView abandonTextView = (TextView) findViewById(R.id.abandonTextView);
        abandonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cancel, do nothing
                    }
                };
                //放弃计划
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置Cursor ,以同步服务器数据
                        Cursor cursor = Cursor.selectByPlanId(planId);
                        // Progress, the has-finished flag, the upload flag, the start flag and the
                        // update time all go back to 0 before update() saves the record.
                        cursor.setCursorPlanpackageFinishedCount(0);
                        cursor.setCursorHascurrentplanpackagefinished(0);
                        cursor.setCursorIsupload(0);
                        cursor.setCursorIsstart(0);
                        cursor.setCursorUpdatetime(0);
                        cursor.update();
                        // Tells the start page to reload, since this plan's progress changed.
                        PlanFragment.isRefreshingNeeded = true;

                        //更新UI
                        planDetailModel = new PlanDetailModel(planId);
                        adapter = new PlanDetailAdapter(planDetailModel);
                        contentListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        //向服务器更新数据
                        SetCursorSync setCursorSync = new SetCursorSync(PlanDetailActivity.this);
                        // The request goes onto the app's shared request queue, and the UI below
                        // changes without waiting for its outcome.
                        CookieRequest request = setCursorSync.getUploadCursorRequest(PlanDetailActivity.this);
                        MyApp.get().getRequestQueue().add(request);

                        // With the progress gone there is nothing left to abandon, and the plan
                        // can only be started again.
                        abandonTextView.setVisibility(View.INVISIBLE);
                        resumeButton.setText("开始计划");
                    }
                };
                Dialog dialog = DialogUtil.getSingleTextViewDialog(PlanDetailActivity.this,
                        "放弃计划",
                        "是否放弃计划？", okListener, cancelListener);
                dialog.show();
            }
        });

        //如果没有进行过任何训练,可隐藏放弃选项
        if (planDetailModel.getFinishedPlanPackageCount() == 0){
            abandonTextView.setVisibility(View.INVISIBLE);
        }

        //不显示计划列表入口
        findViewById(R.id.planListImageView).setVisibility(View.INVISIBLE);
    }

    private void startPlan() {
        // getIntent() still holds the planId extra, which the caller reads from the result data.
        setResult(START_PLAN, getIntent());
        finish();
    }

    @Override
    public void onUploadCursorFinished(int code, String warnInfo) {

    }
}
