package com.eldevik.process2plan.page1plan;

/**
 * Plain holder for one list row. PlanListModel fills every field.
 */
public class PlanListItem {

	// subviews for the cell
	public int imageIdentifier;
	public String itemName;
	public String introduction;

	public int layoutIdentifier; // identifier for the layout that will be used to display the cell
}
