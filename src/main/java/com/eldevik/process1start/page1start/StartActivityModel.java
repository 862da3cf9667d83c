/*
 * Builds the start screen's distance, duration and calorie texts from the current plan id stored
 * in AccountPref. Id 0 yields placeholder dashes, -1 reads a customised action from
 * CustomizedActionPref, and a positive id loads the cursor, plan name and current plan package
 * from the database. Any other negative id leaves all three texts null.
 */
package com.eldevik.process1start.page1start;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.runData.Plan;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionModel;

import java.text.DecimalFormat;
import java.util.List;

public class StartActivityModel
{
    /**
     * planPackageOrder and planName are filled only for positive plan ids; planPackageActionOrder
     * is not set by this constructor.
     */
    public int planId;
    public int planPackageOrder;
    public int planPackageActionOrder;
    //    计划的名称
    public String planName;
    String distanceText;
    String durationText;
    String heatText;
    public StartActivityModel(Context context)
    {
        SharedPreferences accountPreferences = context.getSharedPreferences("AccountPref", context.MODE_PRIVATE);
        planId = accountPreferences.getInt("currentPlanId", 0);
        // A missing key defaults to 0, the no-plan case.
        if(planId == 0)
        {
            this.distanceText = "--";
            this.durationText = "--";
            this.heatText = "--";
        }
        else if(planId == -1)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CustomizedActionPref", context.MODE_PRIVATE);
            CustomizeActionModel customizeActionModel = new CustomizeActionModel(sharedPreferences);

            this.distanceText = customizeActionModel.getStartActivityDistanceText();
            this.durationText = customizeActionModel.getStartActivityDurationText();
            // A calorie value of -1 means none was set, so a placeholder is shown.
            if(customizeActionModel.getCalorie() == -1)
            {
                this.heatText = "--";
            }
            else
            {
                this.heatText = "" + customizeActionModel.getCalorie();
            }
        }
        else if(planId > 0)
        {
            Cursor cursor = Cursor.selectByPlanId(planId);
            List< PlanPackage > planPackageList = PlanPackage.selectByShipPlan(planId);
            // This order indexes planPackageList, so it must lie below the list size.
            planPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);
            planName = Plan.selectByPlanId(cursor.getCursorPlanid()).getPlanName();

            PlanPackage planPackage = planPackageList.get(planPackageOrder);
            int planPackageId = planPackageList.get(planPackageOrder).getPlanPackageId();
            List<PlanPackageAction> planPackageActionList = PlanPackageAction.selectByShipPlanPackage(planPackageId);
            // Duration is divided by 60, and distance and heat by 1000; distance and duration get
            // one decimal place, while heat uses plain string conversion.
            double duration = planPackage.getPlanPackageDuration()/60;
            double distance = planPackage.getPlanPackageTargetdistance()/1000;
            double heat = planPackage.getPlanPackageHeat()/1000;
            DecimalFormat df = new DecimalFormat("0.0");
            this.distanceText = "" + df.format(distance);
            this.durationText = "" + df.format(duration);
            this.heatText = heat + "";

            planPackageList.clear();
            planPackageActionList.clear();

        }
    }
}
