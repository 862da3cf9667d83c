/*
 * ActiveAndroid model for the SummaryPlan table, with one row per plan summary holding a level, a
 * unique index, a name and a text; instances can also be passed through a Parcel. insertList saves
 * a batch in one transaction, and the two selects read all rows or the row for one index.
 * summaryPlanIndex is unique with REPLACE on conflict, so saving a new summary with an existing
 * index overwrites that row.
 */
package com.eldevik.library.runData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/*
 * 存储plan的概述信息
 * --summaryPlanLevel     plan级别
 * --summaryPlanIndex     plan索引
 * --summaryPlanName      plan名称
 * --summaryPlanText      plan介绍
 *
 * 备注：如果修改此类，需同时修改
 * 1，SqliteBuilder类中的parseSummaryPlanJson函数
 * 2，SummaryPlan.json文件
 */

@Table(name = "SummaryPlan")
public class PlanSummary extends Model implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable
     */
    public static final Creator<PlanSummary> CREATOR   //不能够改
            = new Creator<PlanSummary>() {
        public PlanSummary createFromParcel(Parcel in) {
            return new PlanSummary(in);
        }

        public PlanSummary[] newArray(int size) {
            return new PlanSummary[size];
        }
    };

    //--------------
    public static final int FREE_TRAINING = 0;
    /**
     * These ids are separate from Plan's constants: 1001 here is LOSE_WEIGHT while Plan uses 1001
     * for HEALTH_BASIC, so values from the two classes must not be compared.
     */
    public static final int HEALTH = 1000;
    public static final int LOSE_WEIGHT = 1001;
    public static final int BODYBUILDING = 1002;
    /**
     * 数据库字段
     */
    @Column(name = "summaryPlanIndex", unique=true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int summaryPlanIndex;

    @Column(name = "summaryPlanLevel")
    private int summaryPlanLevel;

    @Column(name = "summaryPlanName")
    private String summaryPlanName;

    @Column(name = "summaryPlanText")
    private String summaryPlanText;

    //---------------

    public void insert()  {
        save();
    }

    public static void insertList(List<PlanSummary> aPlanSummaryList)  {

        // Null is ignored; if any save throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back the whole batch.
        if(aPlanSummaryList != null)  {
            ActiveAndroid.beginTransaction();

            try   {
                int len = aPlanSummaryList.size();
                for(int i=0 ; i<len ; i++)  {
                    aPlanSummaryList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public void update()  {
        save();
    }

    // plan模版，描述类
    //--------------

    /**
     * 数据库
     */
    public PlanSummary()  {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Level is written before index, unlike the column order above; the private Parcel
        // constructor reads in this same order, and the two must change together.
        dest.writeInt(this.summaryPlanLevel);
        dest.writeInt(this.summaryPlanIndex);
        dest.writeString(this.summaryPlanName);
        dest.writeString(this.summaryPlanText);
    }

    /**
     * Private, so only CREATOR builds instances from a Parcel.
     */
    private PlanSummary(Parcel in) {
        this.summaryPlanLevel = in.readInt();
        this.summaryPlanIndex = in.readInt();
        this.summaryPlanName = in.readString();
        this.summaryPlanText = in.readString();
    }

    public int getPlanLevel() {
        return summaryPlanLevel;
    }

    public void setPlanLevel(int planLevel) {
        this.summaryPlanLevel = planLevel;
    }

    public int getPlanIndex() {
        return summaryPlanIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.summaryPlanIndex = planIndex;
    }

    public String getPlanName() {
        return summaryPlanName;
    }

    public void setPlanName(String planName) {
        this.summaryPlanName = planName;
    }

    public String getPlanText() {
        return summaryPlanText;
    }

    public void setPlanText(String planText) {
        this.summaryPlanText = planText;
    }


    //PlanSummary数据库接口
    //---------------
    // **所有PlanSummary
    public static List<PlanSummary> selectAllPlanSummaries() {
        return new Select()
                .from(PlanSummary.class)
                .execute();
    }

    // 根据索引获取PlanSummary
    public static PlanSummary selectByPlanIndex(int planIndex)  {
        // summaryPlanIndex is unique, so at most one row matches; no match returns null.
        List<PlanSummary> queryResult = new Select()
                .from(PlanSummary.class)
                .where("summaryPlanIndex = ?", planIndex)
                .execute();

        if(queryResult == null || queryResult.size() == 0) {
            return null;
        }   else  {
            return queryResult.get(0);
        }
    }
}
