/*
 * Feeds a ListView from a PlanListModel that is built once, in the constructor, for one plan
 * index, so the rows stay fixed for the adapter's lifetime. Count, item and view lookups all index
 * the same model list. Each row is inflated from the layout named by its item, and the item's
 * image, name and introduction are then written into that row.
 */
package com.eldevik.process2plan.page1plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.run.R;

public class PlanAdapter extends BaseAdapter {

	private PlanListModel planListModel;
	private LayoutInflater layoutInflater;

	public PlanAdapter(Context context, int planIndex) {
		// The model runs its query here, once. Later data changes do not appear unless a new
		// adapter is created.
		planListModel = new PlanListModel(context,planIndex);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() { // return the size of the list
		return planListModel.getPlanList().size();
	}

	@Override
	public PlanListItem getItem(int position) { // return the element of the list at specified position
		return planListModel.getPlanList().get(position);
	}

	@Override
	public long getItemId(int position) { // return the position as the identifier of the item
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { // return the View for the specified position
		PlanListItem planListItem = planListModel.getPlanList().get(position);
		// The layout comes from the item and not from the adapter, so each row could use a
		// different layout. The view is inflated with no parent, which is why the lint warning is
		// suppressed.
		View view = layoutInflater.inflate(planListItem.layoutIdentifier, null);
		ImageView planListImageView = (ImageView) view.findViewById(R.id.trainingPlanImageView);
		// The image is set as the view's background, not as its source drawable.
		planListImageView.setBackgroundResource(planListItem.imageIdentifier);
		TextView trainingPlanNameTextView = (TextView) view.findViewById(R.id.trainingPlanNameTextView);
		TextView trainingIntroductionTextView = (TextView) view.findViewById(R.id.trainingIntroductionTextView);
		trainingPlanNameTextView.setText(planListItem.itemName);
		trainingIntroductionTextView.setText(planListItem.introduction);
		return view;

	}
}
