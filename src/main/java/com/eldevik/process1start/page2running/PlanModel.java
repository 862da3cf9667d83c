/*
 * Holds the ordered list of action targets for a plan and mode and tracks which one is current.
 * finishCurrentAction advances the index, getCurrentActionTarget returns null once it passes the
 * end, and isTrainingFinished decides when the run is over. getStartInstruction builds the opening
 * prompt from the plan type; for stored plans it includes the week and session number found from
 * the plan's packages.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.process1start.page1start.CustomizeActionModel;

import java.util.List;
import java.util.Locale;

/**
 * 为当前训练计划生成所有训练模式、动作列表
 */
class PlanModel {
    private final int planId;//计划id
    private final List<ActionTarget> actionTargetList;
    private int currentActionOrder;

    public PlanModel(int planId, int mode) {
        this.planId = planId;
        actionTargetList = ActionTarget.getActionTargetList(planId, mode);
        currentActionOrder = 0;
    }

    /**
     * Returns null once the last action has been finished.
     */
    public ActionTarget getCurrentActionTarget() {
        ActionTarget ret = null;
        if (currentActionOrder < actionTargetList.size()) {
            ret = actionTargetList.get(currentActionOrder);
        }
        return ret;
    }

    public void finishCurrentAction() {
        currentActionOrder++;
    }

    /**
     * 当前训练是否结束
     */
    public boolean isTrainingFinished() {
        // A last action with neither a distance nor a duration target ends the training as soon as
        // it becomes current; otherwise training ends only once the index has moved past the last
        // action.
        boolean ret;
        if (currentActionOrder == actionTargetList.size() - 1) {
            ActionTarget currentActionTarget = actionTargetList.get(currentActionOrder);
            if (currentActionTarget.getDistance() == ActionTarget.UNDEFINED && currentActionTarget.getDuration() == ActionTarget.UNDEFINED) {
                ret = true;
            } else {
                ret = currentActionOrder >= actionTargetList.size();    //如果动作已经完成，那就让训练结束
            }
        } else {
            ret = currentActionOrder >= actionTargetList.size();
        }
        return ret;
    }


    public String getStartInstruction() {
        String trainingMode;
        if (planId == Plan.FREE_TRAINING) {
            trainingMode = "当前为自由跑，准备，开始！";
        } else if (planId == Plan.CUSTOMIZED_PLAN) {
            CustomizeActionModel customizeActionModel = new CustomizeActionModel();
            trainingMode = String.format("当前为%s，准备，开始！", customizeActionModel.getTrainingMode());
        } else {
            int weekNum = 0;
            int currentPackageNum = 0;
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            Cursor cursor = Cursor.selectByPlanId(planId);
            // With no cursor record the plan is treated as not yet started, at week 1, session 1.
            if (cursor == null) {
                weekNum = 1;
                currentPackageNum = 1;
            } else {
                int shipPlanPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);

                // Session numbers restart at 1 whenever the week order changes; e.g. packages in
                // weeks 1, 1, 2 with the match on the third give week 2, session 1. If no package
                // matches, the last package's week and session are used.
                for (PlanPackage planPackage : planPackageList) {
                    if (planPackage.getPlanPackageWeekorder() != weekNum) {
                        weekNum = planPackage.getPlanPackageWeekorder();
                        currentPackageNum = 1;
                    } else {
                        currentPackageNum++;
                    }
                    if (planPackage.getPlanPackageFinishedCount() == shipPlanPackageOrder) {
                        break; //找到当前训练包后停止循环，此时周数和次数都已经得到
                    }
                }
            }

            Plan plan = Plan.selectByPlanId(planId);
            String planName = plan.getPlanName();
            trainingMode = String.format(Locale.CHINA, "当前为%s训练，第%d周，第%d次，准备，开始！", planName, weekNum, currentPackageNum);
        }
        return trainingMode;
    }

    public List<ActionTarget> getActionTargetList() {
        return actionTargetList;
    }

    public int getCurrentActionOrder() {
        return currentActionOrder;
    }
}
