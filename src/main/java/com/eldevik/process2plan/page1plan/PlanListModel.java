/*
 * Builds the list of row items for one plan index. The constructor queries Plan.selectByPlanIndex
 * and turns each plan into a PlanListItem, keeping the query's order. If the query returns
 * nothing, the list is empty and no rows are shown.
 */
package com.eldevik.process2plan.page1plan;

import android.content.Context;

import com.eldevik.library.runData.Plan;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

public class PlanListModel {

	private List<PlanListItem> planList;

	public List<PlanListItem> getPlanList() {
		return planList;
	}

	public PlanListModel(Context context,int planIndex) {
		// set the layout identifier of each row
		setPlanList(new ArrayList<PlanListItem>());
		// Item order follows the order of the returned plans.
		List<Plan> indexPlanList = Plan.selectByPlanIndex(planIndex);
		for(Plan plan : indexPlanList){
			PlanListItem planListItem = new PlanListItem();
			planListItem.itemName = plan.getPlanName();
			planListItem.layoutIdentifier = R.layout.plan_list_training_item;
			// The image is looked up by the plan's id, not by its index or name.
			planListItem.imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
			planListItem.introduction = plan.getPlanIntroduction();
			planList.add(planListItem);
		}
	}

	public void setPlanList(List<PlanListItem> planList) {
		this.planList = planList;
	}

}
