/*
 * Flattens plan summaries into one list. Each summary with a nonzero plan index adds a goal header
 * row (planId -2), followed by one row per plan with that index. The plan whose id equals the
 * given current id gets isCurrentPlan set. For example, summaries with indexes 0, 1 and 2, where 1
 * has two plans and 2 has one, yield five rows: goal 1, its two plans, goal 2 and its plan.
 */
package com.eldevik.process2plan.page1planlist;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.runData.SummaryPlan;

import java.util.ArrayList;
import java.util.List;

class PlanListModel {
    private final List<PlanListItem> planList = new ArrayList<>();

    public PlanListModel(int currentPlanId) {
        List<SummaryPlan> planSummaryList = SummaryPlan.selectAllPlanSummaries();
        for (SummaryPlan planSummary : planSummaryList){
            if (planSummary.getPlanIndex() == 0) //跳过planIndex为0的项
                continue;
            //生成目标一级项
            PlanListItem item = new PlanListItem();
            item.itemName = planSummary.getPlanName();
            item.planId = -2;
            item.introduction = planSummary.getPlanText();
            item.isCurrentPlan = false;
            planList.add(item);
            //生成计划二级项
            List<Plan> currentPlanList = Plan.selectByPlanIndex(planSummary.getPlanIndex());
            for (Plan plan : currentPlanList){
                PlanListItem planItem = new PlanListItem();
                planItem.itemName = plan.getPlanName();
                planItem.planId = plan.getPlanId();
                planItem.imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
                planItem.introduction = plan.getPlanIntroduction();
                planItem.isCurrentPlan = (plan.getPlanId() == currentPlanId);
                planList.add(planItem);
            }
        }
    }

    public List<PlanListItem> getPlanList() {
        // Returns the internal list itself, which the adapter reads on every call.
        return planList;
    }
}
