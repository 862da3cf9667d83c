/*
 * Builds the list of training targets for one run from a plan id and a mode. A plan id that
 * Plan.isPlan accepts yields one target per action in the plan's current package, in the order
 * PlanPackageAction returns them. Any other id yields one target: free training with no limits, or
 * limits read from CustomizeActionModel. UNDEFINED marks a limit that is not set, and an upper
 * limit of Integer.MAX_VALUE gives a floor with no ceiling. In treadmill mode, a distance target
 * on a plan action is turned into an estimated duration.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.runData.Plan;
import com.eldevik.process1start.page1start.CustomizeActionModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.util.PaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动行动的目标，根据planId和mode来设置目标。
 */
public class ActionTarget {//TODO 统一目标（customize、plan、无目标）

    /**
     * 目标未设定情况，比如plan的行动没有设定
     */
    public final static int UNDEFINED = -1;

    private int duration;//时长，秒
    private int distance;//距离，米
    /**
     * Both constructors leave it at UNDEFINED.
     */
    private final int calorie;//卡路里，千卡
    private int heartRateLowerLimit;//心率
    private int heartRateUpperLimit;//心率
    private int paceLowerLimit;//配速
    private int paceUpperLimit;//配速
    private int stepFrequencyLowerLimit;//步频
    private int stepFrequencyUpperLimit;//步频

    /**
     * Only the Action constructor sets this field; targets built from a plan id keep 0.
     */
    private int actionType;

    public static List<ActionTarget> getActionTargetList(int planId, int mode) {
        List<ActionTarget> actionTargetList = new ArrayList<>();
        if (Plan.isPlan(planId)) {
            // Used as an index into the package list, so it must be within that list's size.
            int planPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            PlanPackage currentPlanPackage = planPackageList.get(planPackageOrder);

            List<PlanPackageAction> planPackageActionList = PlanPackageAction.selectByShipPlanPackage(currentPlanPackage.getPlanPackageId());
            for (PlanPackageAction planPackageAction : planPackageActionList) {

                Action action = Action.selectByActionId(planPackageAction.getShipAction());
                actionTargetList.add(new ActionTarget(action, mode));

            }
            planPackageList.clear();
        } else {
            // Free-training and customized runs each get a single target.
            actionTargetList.add(new ActionTarget(planId));
        }
        return actionTargetList;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getHeartRateLowerLimit() {
        return heartRateLowerLimit;
    }

    public int getHeartRateUpperLimit() {
        return heartRateUpperLimit;
    }

    public int getPaceLowerLimit() {
        return paceLowerLimit;
    }

    public int getPaceUpperLimit() {
        return paceUpperLimit;
    }

    public int getStepFrequencyLowerLimit() {
        return stepFrequencyLowerLimit;
    }

    public int getStepFrequencyUpperLimit() {
        return stepFrequencyUpperLimit;
    }

    public int getActionType() {
        return actionType;
    }


    /**
     * Every limit starts at UNDEFINED. FREE_TRAINING keeps them all, and an id that is neither
     * free training nor a customized plan also keeps them all.
     */
    private ActionTarget(int planId) {
        //默认
        duration = UNDEFINED;
        distance = UNDEFINED;
        calorie = UNDEFINED;
        heartRateLowerLimit = UNDEFINED;
        heartRateUpperLimit = UNDEFINED;
        paceLowerLimit = UNDEFINED;
        paceUpperLimit = UNDEFINED;
        stepFrequencyLowerLimit = UNDEFINED;
        stepFrequencyUpperLimit = UNDEFINED;

        if (planId == Plan.FREE_TRAINING) {

        } else if (planId == Plan.CUSTOMIZED_PLAN) {//自定义
            CustomizeActionModel customizeActionModel = new CustomizeActionModel();
            String trainingMode = customizeActionModel.getTrainingMode();
            int trainingModeId = -1;
            // The stored mode label must not be null, since a switch on a null String throws
            // NullPointerException. An unknown label leaves the id at -1, so no case below matches
            // and every limit stays UNDEFINED.
            switch (trainingMode) {
                case "距离跑":
                    trainingModeId = 0;
                    break;
                case "心率跑":
                    trainingModeId = 1;
                    break;
                case "配速跑":
                    trainingModeId = 2;
                    break;
                case "步频跑":
                    trainingModeId = 3;
                    break;
                case "时间跑":
                    trainingModeId = 4;
                    break;
            }

            // Only the fields of the chosen mode are read: 0 sets a distance; 1 sets heart-rate
            // limits plus a distance; 2 sets a pace floor plus a distance; 3 sets a step-frequency
            // floor plus a distance; 4 sets a duration.
            switch (trainingModeId) {
                case 0:
                    distance = customizeActionModel.getDistanceRunDistance();
                    break;
                case 1:
                    heartRateLowerLimit = customizeActionModel.getHeartrateRunHeartrateLowerLimit();
                    heartRateUpperLimit = customizeActionModel.getHeartrateRunHeartrateUpperLimit();
                    distance = customizeActionModel.getHeartrateRunDistance();
                    break;
                case 2:
                    paceLowerLimit = customizeActionModel.getPaceRunPace();
                    paceUpperLimit = Integer.MAX_VALUE;
                    distance = customizeActionModel.getPaceRunDistance();
                    break;
                case 3:
                    stepFrequencyLowerLimit = customizeActionModel.getStepFrequencyRunStepFrequency();
                    stepFrequencyUpperLimit = Integer.MAX_VALUE;
                    distance = customizeActionModel.getStepFrequencyRunDistance();
                    break;
                case 4:
                    duration = customizeActionModel.getDurationRunDuration();
                    break;
            }
        }
    }

    /**
     * A positive distance and a positive duration are each taken when present, so one action can
     * set both. A positive frequency under either of them becomes a step-frequency floor, and a
     * positive action type sets heart-rate limits.
     */
    private ActionTarget(Action action, int mode) {
        //默认
        duration = UNDEFINED;
        distance = UNDEFINED;
        calorie = UNDEFINED;
        heartRateLowerLimit = UNDEFINED;
        heartRateUpperLimit = UNDEFINED;
        paceLowerLimit = UNDEFINED;
        paceUpperLimit = UNDEFINED;
        stepFrequencyLowerLimit = UNDEFINED;
        stepFrequencyUpperLimit = UNDEFINED;

        actionType = action.getActionType();

        if (action.getActionDistance() > 0) {
            distance = action.getActionDistance();
            if (action.getActionFrequence() > 0) {
                stepFrequencyLowerLimit = action.getActionFrequence();
                stepFrequencyUpperLimit = Integer.MAX_VALUE;
            }
            if (action.getActionType() > 0) {
                setHeartrateLimit(action);
            }
        }
        if (action.getActionDuration() > 0) {
            duration = action.getActionDuration();
            if (action.getActionFrequence() >0) {
                stepFrequencyLowerLimit = action.getActionFrequence();
                stepFrequencyUpperLimit = Integer.MAX_VALUE;
            }
            if (action.getActionType()>0) {
                setHeartrateLimit(action);
            }
        }

        // Any distance becomes the time PaceUtils estimates for it, which replaces a duration the
        // action may have set. Only the duration is left.
        if (mode == StartActivity.MODE_TREADMILL && distance > 0) {
            duration = PaceUtils.estimateRunningTime(distance);
            distance = UNDEFINED;//使计时器按照时间而非距离计量
        }
    }

    /**
     * Takes the maximum heart rate as 220 minus the user's age, and the int casts drop fractions.
     * At age 40 the maximum is 180: type 2 gives 108 to 144, type 6 gives 81 to 108, and types 5
     * and 7 give a floor of 162 with no ceiling. Types 1, 3 and 4 clear both limits, and any other
     * type leaves them as they are.
     */
    private void setHeartrateLimit(Action action) {
        UserInfo userInfo = UserInfo.getUserInfo();
        int maxHeartrate = 220 - userInfo.getAge();
        switch (action.getActionType()) {
            case 1: //无心率要求
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 2: //普通心率区间，最大心率60%-80%
                heartRateLowerLimit = (int)(0.6 * maxHeartrate);
                heartRateUpperLimit = (int)(0.8 * maxHeartrate);
                break;
            case 3: //无心率限制
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 4: //无心率限制
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 5: //最大心率90%以上
                heartRateLowerLimit = (int)(0.9 * maxHeartrate);
                heartRateUpperLimit = UNDEFINED;
                break;
            case 6: //燃脂区，最大心率45%-60%
                heartRateLowerLimit = (int)(0.45 * maxHeartrate);
                heartRateUpperLimit = (int)(0.6 * maxHeartrate);
                break;
            case 7: //最大心率90%以上
                heartRateLowerLimit = (int)(0.9 * maxHeartrate);
                heartRateUpperLimit = UNDEFINED;
                break;
        }
    }

}
