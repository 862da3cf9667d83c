/*
 * Stores the packages that make up a training plan, each tied to its plan through the shipPlan
 * column and carrying targets, duration, heat, display text and week data. Packages are saved one
 * at a time or as a batch in one transaction, read per plan ordered by planPackageId, and passed
 * between components as Parcelables. Two static helpers combine these packages with the plan's
 * Cursor row. One derives which package position to show, and the other decides whether the
 * finished count has reached the number of packages.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.sdk.utils.TimeUtils;

import java.util.List;

@Table(name = "PlanPackage")
public class PlanPackage extends Model implements Parcelable {

    /**
     * Unique with REPLACE on conflict: saving a package whose planPackageId is already stored
     * overwrites that row.
     */
    @Column(name = "planPackageId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int planPackageId;         //计划包Id
    /**
     * The column is named planPackageOrder although the field holds a finished count. Queries must
     * use the column name.
     */
    @Column(name = "planPackageOrder")
    private int planPackageFinishedCount;
    @Column(name = "planPackageTargetfrequence")
    private int planPackageTargetfrequence; //PlanPackage的目标步频
    @Column(name = "planPackageTargetdistance")
    private int planPackageTargetdistance; //PlanPackage的目标距离
    @Column(name = "planPackageDuration")
    private int planPackageDuration;   //持续时间
    @Column(name = "planPackageHeat")
    private int planPackageHeat;       //预估热量
    /**
     * Holds the id of the plan this package belongs to. selectByShipPlan and isPlanFinished query
     * on it.
     */
    @Column(index = true, name = "shipPlan") //需要根据计划ID查询包含的计划包
    private int shipPlan;
    @Column(name = "planPackageText")
    private String planPackageText;    //显示内容
    @Column(name = "planPackageWeekorder")
    private int planPackageWeekorder;    //第几周
    @Column(name = "planPackageWeektext")
    private String planPackageWeektext;    //周显示内容

    public PlanPackage() {
        super();
    }


    /**
     * Both update and insert just call save, so either one works for a new or an existing row.
     */
    public void update() {
        this.save();
    }

    public void insert() {
        this.save();
    }


    public static void insertList(List<PlanPackage> aPlanPackageList) {
        // A null list is skipped without opening a transaction.
        if (aPlanPackageList != null) {
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanPackageList.size();
                // If any save throws, setTransactionSuccessful is never reached, and
                // endTransaction in the finally block rolls back the whole batch. Either all
                // packages are stored or none are.
                for (int i = 0; i < len; i++) {
                    aPlanPackageList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }


    public int getPlanPackageId() {
        return planPackageId;
    }

    public void setPlanPackageId(int planPackageId) {
        this.planPackageId = planPackageId;
    }

    public int getPlanPackageFinishedCount() {
        return planPackageFinishedCount;
    }

    public void setPlanPackageFinishedCount(int planPackageFinishedCount) {
        this.planPackageFinishedCount = planPackageFinishedCount;
    }

    public int getPlanPackageTargetfrequence() {
        return planPackageTargetfrequence;
    }

    public void setPlanPackageTargetfrequence(int planPackageTargetfrequence) {
        this.planPackageTargetfrequence = planPackageTargetfrequence;
    }

    public int getPlanPackageTargetdistance() {
        return planPackageTargetdistance;
    }

    public void setPlanPackageTargetdistance(int planPackageTargetdistance) {
        this.planPackageTargetdistance = planPackageTargetdistance;
    }

    public int getPlanPackageDuration() {
        return planPackageDuration;
    }

    public void setPlanPackageDuration(int planPackageDuration) {
        this.planPackageDuration = planPackageDuration;
    }

    public int getPlanPackageHeat() {
        return planPackageHeat;
    }

    public void setPlanPackageHeat(int planPackageHeat) {
        this.planPackageHeat = planPackageHeat;
    }

    public int getShipPlan() {
        return shipPlan;
    }

    public void setShipPlan(int shipPlan) {
        this.shipPlan = shipPlan;
    }

    public String getPlanPackageText() {
        return planPackageText;
    }

    public void setPlanPackageText(String planPackageText) {
        this.planPackageText = planPackageText;
    }

    public int getPlanPackageWeekorder() {
        return planPackageWeekorder;
    }

    public void setPlanPackageWeekorder(int planPackageWeekorder) {
        this.planPackageWeekorder = planPackageWeekorder;
    }

    public String getPlanPackageWeektext() {
        return planPackageWeektext;
    }

    public void setPlanPackageWeektext(String planPackageWeektext) {
        this.planPackageWeektext = planPackageWeektext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.planPackageId);
        dest.writeInt(this.planPackageFinishedCount);
        dest.writeInt(this.planPackageTargetfrequence);
        dest.writeInt(this.planPackageTargetdistance);
        dest.writeInt(this.planPackageDuration);
        dest.writeInt(this.planPackageHeat);
        dest.writeInt(this.shipPlan);
        dest.writeString(this.planPackageText);
        dest.writeInt(this.planPackageWeekorder);
        dest.writeString(this.planPackageWeektext);
    }

    private PlanPackage(Parcel in) {
        super();
        this.planPackageId = in.readInt();
        this.planPackageFinishedCount = in.readInt();
        this.planPackageTargetfrequence = in.readInt();
        this.planPackageTargetdistance = in.readInt();
        this.planPackageDuration = in.readInt();
        this.planPackageHeat = in.readInt();
        this.shipPlan = in.readInt();
        this.planPackageText = in.readString();
        this.planPackageWeekorder = in.readInt();
        this.planPackageWeektext = in.readString();
    }

    public static final Parcelable.Creator<PlanPackage> CREATOR = new Parcelable.Creator<PlanPackage>() {
        public PlanPackage createFromParcel(Parcel source) {
            return new PlanPackage(source);
        }

        public PlanPackage[] newArray(int size) {
            return new PlanPackage[size];
        }
    };

    public static List<PlanPackage> selectByShipPlan(int shipPlan) {
        // Ordered by planPackageId ascending, so each call returns a plan's packages in the same
        // sequence. An unknown plan id gives an empty list.
        return new Select().from(PlanPackage.class).where("shipPlan = " + shipPlan).orderBy("planPackageId ASC").execute();

    }


    /**
     * 获取当前进行计划的包序号
     */
    public static int getCurrentPlanPackageOrder(int planID) {
        // The result is also 0 when the plan has no Cursor row.
        int planPackageOrder = 0; //0为从头开始
        Cursor currentCursor = Cursor.selectByPlanId(planID); //获取进度
        if (currentCursor != null) {
            int planPackageFinishedCount = currentCursor.getCursorPlanpackageFinishedCount();
            int currentPlanPackageFinished = currentCursor.getCursorHascurrentplanpackagefinished();
            int lastUpdateTime = currentCursor.getCursorUpdatetime();
            // A finished count of zero starts at the first package, whatever the other fields
            // hold.
            if (planPackageFinishedCount == 0) {
                planPackageOrder = 0;
            } else {
                planPackageOrder = planPackageFinishedCount;
                // Example: 3 packages finished, current flag 1 and last update today gives 2, the
                // package finished today. An update on an earlier day, or a flag of 0, gives 3,
                // the next package.
                if (TimeUtils.isTimeStampToday(lastUpdateTime) && currentPlanPackageFinished != 0) { //如果今天完成了这个包
                    planPackageOrder = planPackageFinishedCount - 1; //跳转到已经完成的包
                }
            }
        }
        return planPackageOrder;
    }

    /**
     * 判断当前计划是否完成
     */
    public static boolean isPlanFinished(int planID) {
        boolean result = false;
        Cursor currentCursor = Cursor.selectByPlanId(planID); //获取进度
        // The package query runs even when no Cursor row exists, and in that case the result stays
        // false.
        List<PlanPackage> currentPlanPackageList = PlanPackage.selectByShipPlan(planID); //获取当前进行中计划的对应计划包
        if (currentCursor != null) {
            int planPackageFinishedCount = currentCursor.getCursorPlanpackageFinishedCount();
            int totalPlanPackageCount = currentPlanPackageList.size();
            // Example: 5 finished out of 5 packages gives true. A plan with no packages but with a
            // Cursor row counts as finished, since 0 >= 0.
            if (planPackageFinishedCount >= totalPlanPackageCount) {
                result = true;
            }
            // Only empties the list the query returned. No database rows are affected.
            currentPlanPackageList.clear();
        }
        return result;
    }

}
