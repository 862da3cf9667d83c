/*
 * Plain row data for the plan list; planId -2 marks a goal header.
 */
package com.eldevik.process2plan.page1planlist;

public class PlanListItem {
    public int imageIdentifier;
    public String itemName;
    public String introduction;
    public boolean isCurrentPlan;
    public int planId; //-2表示目标，planId为具体计划
}
