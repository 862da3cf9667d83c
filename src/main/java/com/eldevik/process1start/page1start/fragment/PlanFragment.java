/*
 * Shows the target distance, duration and heat of the selected plan's current package and starts a
 * run for that plan. The plan id is read from the "currentPlanId" preference each time;
 * onCreateView raises the static isRefreshingNeeded flag so the next onResume redraws the widgets
 * once. startRunning rejects an invalid plan, offers a restart dialog for a finished one, and
 * otherwise opens CountdownActivity. Confirming a restart clears the plan's cursor, redraws, posts
 * a RefreshPlanProgressEvent and uploads the cleared cursor.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.MainActivity;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.event.RefreshPlanProgressEvent;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.run.R;
import com.ypy.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.List;

public class PlanFragment extends BaseFragment implements SetCursorSync.UploadCursorInterface {
    private TextView goalDistanceTextView, estimatedTimeTextView, estimatedHeatTextView;
    /**
     * Public and static, so it is shared by all instances and other classes can set it to ask for
     * a redraw at the next onResume.
     */
    public static boolean isRefreshingNeeded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* 1. 加载视图*/
        View view = inflater.inflate(R.layout.start_plan_fragment, container, false);

        // 2. 获取控件
        setWidgets(view);

        // 3. 设置信息
        isRefreshingNeeded = true;

        // 4. 返回
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws once per raised flag, not on every resume.
        if (isRefreshingNeeded) {
            refreshWidgets(getCurrentPlanId());
            isRefreshingNeeded = false;
        }
    }

    @Override
    public void startRunning(Context context, LatLng startPosition) {

        int planId = getCurrentPlanId();


        // Checked in order: an invalid id only shows a toast, a finished plan shows the restart
        // dialog, and only an unfinished plan starts the countdown.
        if (!Plan.isPlan(planId)) {
            Toast.makeText(context, "请选择计划", Toast.LENGTH_SHORT).show();
        } else if (PlanPackage.isPlanFinished(planId)) {
            showPlanFinishDialog();
        } else {

            Bundle bundle = new Bundle();
            bundle.putInt("planId", planId);

            // 位置
            if (startPosition != null) {
                double latitude = startPosition.latitude;
                double longitude = startPosition.longitude;
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
            }

            Intent intent = new Intent(context, CountdownActivity.class);

            if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {// 自动模式
                bundle.putInt("mode", 0);
            } else {// 手动模式
                bundle.putInt("mode", 1);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    @Override
    protected void refreshViews() {

    }

    /****************************************自定义方法*******************************************/

    private void refreshWidgets(int planId) {
        // Exactly two decimals without grouping, so a target of 5000 shows as 5.00; the decimal
        // separator follows the default locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        if (Plan.isPlan(planId)) {
            int order = PlanPackage.getCurrentPlanPackageOrder(planId);
            List<PlanPackage> packageList = PlanPackage.selectByShipPlan(planId);
            // A stored order past the end, such as 5 with 4 packages, falls back to the last
            // package at index 3.
            if (order >= packageList.size()) { // 防止数组越界, 取最后一个包;
                order = packageList.size() - 1;
            }
            PlanPackage nowPackage = packageList.get(order);
            // Each view is null-checked because findViewById returns null when the layout lacks
            // that id.
            if (goalDistanceTextView != null) {
                goalDistanceTextView.setText(nf.format(nowPackage.getPlanPackageTargetdistance() / 1000d) + "");
            }
            if (estimatedTimeTextView != null) {
                estimatedTimeTextView.setText(nowPackage.getPlanPackageDuration() / 60 + "");// 转换: s -> min
            }
            if (estimatedHeatTextView != null) {
                estimatedHeatTextView.setText(nowPackage.getPlanPackageHeat() / 1000 + "");// 转换: cal -> kcal
            }
        }
    }

    /**
     * 获取控件
     */
    private void setWidgets(View view) {
        goalDistanceTextView = view.findViewById(R.id.goalDistanceTextView);
        estimatedTimeTextView = view.findViewById(R.id.estimatedTimeTextView);
        estimatedHeatTextView = view.findViewById(R.id.estimatedHeatTextView);
    }

    private void showPlanFinishDialog() {
        View.OnClickListener restartLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        };
        View.OnClickListener otherBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches MainActivity to tab index 1 and checks the matching radio button, so
                // the two stay in step.
                MainActivity.tabHost.setCurrentTab(1);
                MainActivity.radioGroup.check(R.id.main_plan);// 切换到计划页面
            }
        };
        DialogUtil.getSingleTextViewDialog(getActivity(), "你已经完成该计划", "新选一个计划，或者重新开始本计划(进度清零)", "另选计划", otherBtn, "重新开始", restartLis).show();
    }

    private void showConfirmDialog() {
        View.OnClickListener okLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPlanId = getCurrentPlanId();
                // Local progress is reset and redrawn before the upload, so the screen changes
                // without waiting for the server.
                Cursor.clearCursor(currentPlanId);//复原进度
                refreshWidgets(currentPlanId);
                EventBus.getDefault().post(new RefreshPlanProgressEvent());//刷新UI
                SetCursorSync setCursorSync = new SetCursorSync(PlanFragment.this);//同步后台
                CookieRequest cursorRequest = setCursorSync.getUploadCursorRequest(getActivity());
                // Goes through the app's shared request queue; the result comes back to
                // onUploadCursorFinished.
                MyApp.get().getRequestQueue().add(cursorRequest);
            }
        };
        // 确认Dialog
        DialogUtil.getSingleTextViewDialog(getActivity(), "你已经完成该计划", "是否确认清除记录重新开始？", "是", okLis, "否", null).show();
    }

    /**
     * Empty, so the upload result, success or failure, changes nothing here.
     */
    @Override
    public void onUploadCursorFinished(int code, String warnInfo) {
    }

    private int getCurrentPlanId() {
        SharedPreferences accountPref = MyApp.get().getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
        // Returns -2 when no plan id has been stored.
        return accountPref.getInt("currentPlanId", -2);
    }
}
