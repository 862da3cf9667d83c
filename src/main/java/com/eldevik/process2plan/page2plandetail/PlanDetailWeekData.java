/*
 * Groups one plan week: a title plus its list of day entries.
 */
package com.eldevik.process2plan.page2plandetail;

import java.util.List;

class PlanDetailWeekData {
    public String weekTitle;
    public List<PlanDetailDayData> dayList;
}
