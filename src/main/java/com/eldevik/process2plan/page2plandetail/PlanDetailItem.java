/*
 * One week of plan detail: a title plus parallel day texts and finished flags.
 */
package com.eldevik.process2plan.page2plandetail;

import java.util.List;

class PlanDetailItem {
    public String weekTitle;
    public List<String> dayTrainingContent;
    public List<Boolean> hasFinished;
}
