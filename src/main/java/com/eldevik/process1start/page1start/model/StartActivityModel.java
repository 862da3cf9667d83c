/*
 * Static lookups for the start page that treat the current sport id from PreferencesManager as a
 * plan id and query Plan, Cursor and PlanPackage with it. Each method reads the id afresh, so
 * results follow any change to it. Each falls back to 0 or an empty string when no plan matches.
 */
package com.eldevik.process1start.page1start.model;

import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;

import java.util.List;

public class StartActivityModel {

    /**
     * 是否选择过计划
     */
    public static boolean hasSelectedPlan() {
        int currentSportId = PreferencesManager.getCurrentSportId();


        // Uses Plan.isPlan, not the null check on Plan.selectByPlanId that the other methods make.
        return Plan.isPlan(currentSportId);
    }

    /**
     * 获取当前计划中已完成的天数
     */
    public static int getCurrentDayIndex() {
        int currentSportId = PreferencesManager.getCurrentSportId();


        Plan selectedPlan = Plan.selectByPlanId(currentSportId);
        if (selectedPlan == null) {
            return 0;
        } else {
            Cursor cursor = Cursor.selectByPlanId(selectedPlan.getPlanId());
            if (cursor != null) {
                // The progress cursor's finished package count; a plan with no cursor yet gives 0.
                return cursor.getCursorPlanpackageFinishedCount();
            } else {
                return 0;
            }
        }
    }

    /**
     * 获取当前计划总共的天数
     */
    public static int getTotalDayCount() {
        int currentSportId = PreferencesManager.getCurrentSportId();


        Plan selectedPlan = Plan.selectByPlanId(currentSportId);
        if (selectedPlan == null) {
            return 0;
        } else {

            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(selectedPlan.getPlanId());
            // One day per PlanPackage row linked to the plan, so a plan with no packages gives 0.
            return planPackageList.size();
        }
    }

    /**
     * 获取当前选中的计划的名字
     */
    public static String getCurrentPlanName() {
        int currentSportId = PreferencesManager.getCurrentSportId();

        Plan selectedPlan = Plan.selectByPlanId(currentSportId);
        if (selectedPlan == null) {
            return "";
        } else {
            return selectedPlan.getPlanName();
        }
    }
}
