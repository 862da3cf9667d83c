/*
 * Builds the week-by-week view of one plan from its PlanPackage rows and the plan's Cursor
 * progress record. The constructor loads the plan before converting, because conversion uses the
 * plan name for week-0 titles. Packages are grouped into PlanDetailItem weeks. Each day is marked
 * finished when its package's finished count is below the cursor's count. For planId -2 nothing is
 * loaded: the plan stays null, the list stays empty and the count stays 0.
 */
package com.eldevik.process2plan.page2plandetail;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailModel {
    private Plan plan;
    private List<PlanDetailItem> planDetailList = new ArrayList<PlanDetailItem>();
    private int finishedPlanPackageCount;

    public PlanDetailModel(int planId) {
        if (planId != -2){
            setPlan(Plan.selectByPlanId(planId));
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            Cursor cursor = Cursor.selectByPlanId(planId);
            if (cursor == null){
                finishedPlanPackageCount = 0;
            } else {
                finishedPlanPackageCount = cursor.getCursorPlanpackageFinishedCount();
            }
            // A negative stored count is treated as no progress.
            if (finishedPlanPackageCount < 0)
                finishedPlanPackageCount = 0;
            planDetailList = convertToPlanDetailList(planPackageList);
            // Clears the list PlanPackage returned once conversion is done; the week items hold
            // only strings and flags taken from it.
            planPackageList.clear();
        }
    }

    private List<PlanDetailItem> convertToPlanDetailList(List<PlanPackage> planPackageList) {
        // Starting at -1 makes the first package open a week unless its own order is -1. A new
        // week only starts when the order changes, so packages of one week must be adjacent.
        int previousWeekOrder = -1;
        PlanDetailItem item = null;
        List<PlanDetailItem> weekList = new ArrayList<PlanDetailItem>();

        for (PlanPackage planPackage : planPackageList){
            if (planPackage.getPlanPackageWeekorder() != previousWeekOrder){
                previousWeekOrder = planPackage.getPlanPackageWeekorder();
                String weekText = planPackage.getPlanPackageWeektext();
                if (item != null)
                    weekList.add(item);
                item = new PlanDetailItem();
                if (previousWeekOrder == 0){
                    item.weekTitle = plan.getPlanName();
                } else {
                    // Week order 0 is titled with the plan name; week order 3 with week text
                    // "Easy" gives "第3周    Easy".
                    item.weekTitle = String.format("第%d周    %s", previousWeekOrder, weekText);
                }
                item.dayTrainingContent = new ArrayList<String>();
                item.hasFinished = new ArrayList<Boolean>();
            }
            String dayContentText = planPackage.getPlanPackageText().replace("，", "  ");
            item.dayTrainingContent.add(dayContentText);
            // For example, a cursor count of 3 marks packages with finished counts 0, 1 and 2 as
            // done and 3 as not done.
            if (planPackage.getPlanPackageFinishedCount() < finishedPlanPackageCount){
                item.hasFinished.add(true);
            } else {
                item.hasFinished.add(false);
            }
        }
        if (item != null)
            weekList.add(item);
        return weekList;
    }

    public List<PlanDetailItem> getPlanDetailList() {
        return planDetailList;
    }

    public void setPlanList(List<PlanDetailItem> planDetailList) {
        this.planDetailList = planDetailList;
    }

    public Plan getPlan() {
        return plan;
    }

    private void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getFinishedPlanPackageCount() {
        return finishedPlanPackageCount;
    }
}
