/*
 * Holds one plan day's training text and whether it is finished.
 */
package com.eldevik.process2plan.page2plandetail;

class PlanDetailDayData {
    public String dayTrainingContent;
    public boolean hasFinished;
}
