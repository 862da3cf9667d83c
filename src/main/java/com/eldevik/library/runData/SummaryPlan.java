/*
 * Stores training-plan summaries as ActiveAndroid rows and passes them between Android components
 * as Parcelables. Static Select queries read rows back, while writes go through save(), either
 * singly or as one transaction for a list. The parcel constructor reads the four columns in
 * exactly the order writeToParcel writes them, so the two must change together. A static lookup
 * turns a plan index into a drawable for list rows.
 */
package com.eldevik.library.runData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.run.R;

import java.util.List;

@Table(name = "SummaryPlan")
public class SummaryPlan extends Model implements Parcelable
{
    /**
     * Plan index values that getImageIdentifier maps to specific drawables.
     */
    public static final int FREE_TRAINING = 0;

    public static final int HEALTH = 1000;
    public static final int LOSE_WEIGHT = 1001;
    public static final int BODYBUILDING = 1002;
    @Column(name = "summaryPlanLevel")
    private int summaryPlanLevel;
    /**
     * Unique column: saving a second row with the same index replaces the stored row instead of
     * failing.
     */
    @Column(name = "summaryPlanIndex", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int summaryPlanIndex;

    @Column(name = "summaryPlanName")
    private String summaryPlanName;
    @Column(name = "summaryPlanText")
    private String summaryPlanText;

    /**
     * ActiveAndroid needs a no-argument constructor to build instances from query results.
     */
    public SummaryPlan(){
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPlanLevel() {
        return summaryPlanLevel;
    }

    public void setPlanLevel(int planLevel)
    {
        summaryPlanLevel = planLevel;
    }

    public int getPlanIndex() {
        return summaryPlanIndex;
    }

    public void setPlanIndex(int planIndex) {
        summaryPlanIndex = planIndex;
    }

    public String getPlanName() {
        return summaryPlanName;
    }

    public void setPlanName(String planName) {
        summaryPlanName =planName;
    }

    public String getPlanText() {
        return summaryPlanText;
    }

    public void setPlanText(String planText) {
        summaryPlanText = planText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(summaryPlanLevel);
        dest.writeInt(summaryPlanIndex);
        dest.writeString(summaryPlanName);
        dest.writeString(summaryPlanText);
    }
    public static final Creator<SummaryPlan> CREATOR = new Creator<SummaryPlan>()
    {
        @Override
        public SummaryPlan createFromParcel(Parcel in)
        {
            return new SummaryPlan(in);
        }

        @Override
        public SummaryPlan[] newArray(int size)
        {
            return new SummaryPlan[size];
        }
    };
    /**
     * The parcel holds only these four columns, not the model's row id.
     */
    public SummaryPlan(Parcel in)
    {
        summaryPlanLevel = in.readInt();
        summaryPlanIndex = in.readInt();
        summaryPlanName = in.readString();
        summaryPlanText = in.readString();
    }
    public static List<SummaryPlan> selectAllPlanSummaries()
    {
        return new Select().from(SummaryPlan.class).execute();
    }
    /**
     * Returns the first matching row, or null when none exists; the unique index means at most one
     * row can match.
     */
    public static SummaryPlan selectByPlanIndex(int planIndex) {
        List<SummaryPlan> queryResult = new Select()
                .from(SummaryPlan.class)
                .where("summaryPlanIndex = ?", planIndex)
                .execute();
        if (queryResult == null||queryResult.size()==0){
            return null;
        }
        return queryResult.get(0);
    }
    /**
     * insert and update are the same call; save() decides whether the row is added or rewritten.
     */
    public void insert() {
        save();
    }
    /**
     * Saves every element inside one transaction, so a failing save skips setTransactionSuccessful
     * and endTransaction in the finally block rolls back the whole batch. A null list does
     * nothing.
     */
    public static void insertList(List<SummaryPlan> aSummaryPlanList)
    {
        if (aSummaryPlanList != null)
        {
            ActiveAndroid.beginTransaction();
            try
            {
                int len = aSummaryPlanList.size();
                for (int i = 0; i < len; i++)
                {
                    aSummaryPlanList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally
            {
                ActiveAndroid.endTransaction();
            }
        }
    }
    public void update() {
        save();
    }

    /**
     * For example, 1001 yields the lose-weight drawable, while an unlisted index such as 5 falls
     * through to plan_10km.
     */
    public static int getImageIdentifier(int index){
        switch (index)
        {
            case SummaryPlan.HEALTH:
                return R.drawable.summary_plan_health;
            case SummaryPlan.LOSE_WEIGHT:
                return R.drawable.summary_plan_lose_weight;
            case SummaryPlan.BODYBUILDING:
                return R.drawable.summary_plan_bodybuilding;
            case SummaryPlan.FREE_TRAINING:
                return R.drawable.summary_plan_free_training;
        }
        return R.drawable.plan_10km;
    }

}
