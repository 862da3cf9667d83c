/*
 * ActiveAndroid model for the Plan table, where each row holds a plan id, an index that several
 * plans may share, a name, a text and an introduction; instances can also be passed through a
 * Parcel. Static helpers wrap the queries used elsewhere and save batches in one transaction.
 * Further helpers turn a plan id or a stored name into a display name or a drawable resource.
 * planId is a unique column with REPLACE on conflict, so saving a new Plan whose id is already
 * stored overwrites that row, and updateList relies on this.
 */
package com.eldevik.library.runData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.eldevik.library.offlinemap.R;

import java.util.List;

/*
 * 存储plan指导下的运动概述信息
 * --planId               plan编号
 * --planIndex            plan索引
 * --planName             plan名称
 * --planText             plan介绍
 *
 * 备注：如果修改此类，需同时修改
 * 1，SqliteBuilder类中的parsePlanJson函数
 * 2，Plan.json文件
 */

@Table(name = "Plan")
public class Plan extends Model implements Parcelable  {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<Plan> CREATOR   //不能够改
            = new Parcelable.Creator<Plan>() {
        public Plan createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must read the fields in the order
            // writeToParcel wrote them.
            return new Plan(in);
        }

        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    //--------------
    public static final int UNSPECIFIED=-2; // 未指定  不能修改
    /**
     * The two negative ids mark runs without a catalog plan; getPlanName special-cases
     * CUSTOMIZED_PLAN, and every catalog id shown here is 0 or above.
     */
    public static final int CUSTOMIZED_PLAN =-1; // 用户自定义训练计划 不能修改

    public static final int FREE_TRAINING = 0;
    /**
     * The hundreds digit groups the catalog ids shown: 10xx health, 11xx weight loss and 12xx
     * beginner distances; getImageIdentifier switches on exactly these values.
     */
    public static final int LOSE_WEIGHT_BASIC = 1101;  //减肥基础版
    public static final int LOSE_WEIGHT_MEDIUM = 1102;  //减肥进阶版
    public static final int LOSE_WEIGHT_ADVANCED = 1103; //减肥专业版

    public static final int HEALTH_BASIC = 1001;  //健康基础版
    public static final int HEALTH_MEDIUM = 1002; //健康专业版

    public static final int BEGINNER_5KM = 1201; //初学者5公里
    public static final int BEGINNER_10KM = 1202; //初学者10公里
    public static final int BEGINNER_HALF_MARATHON = 1203; //初学者半马

    /**
     * 数据库字段
     */
    @Column(name = "planId" , unique=true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planId;

    @Column(name = "planIndex")
    private int planIndex;

    @Column(name = "planName")
    private String planName;

    @Column(name = "planText")
    private String planText;

    @Column(name = "planIntroduction")
    private String planIntroduction;

    //---------------
    /**
     * 数据库开放接口
     */
    public void insert()  {
        // A new object whose planId is already stored replaces that row because of the column's
        // REPLACE conflict rule, rather than adding a second row.
        save();
    }

    public static void insertList(List<Plan> aPlanList)  {
        // A null list is ignored; an empty list still opens and commits an empty transaction.
        if(aPlanList != null)  {
            // All saves share one transaction, so the batch commits once and is all-or-nothing.
            ActiveAndroid.beginTransaction();

            try {
                int len = aPlanList.size();
                for (int i = 0; i < len; i++) {
                    aPlanList.get(i).save();
                }

                // This is reached only if every save returned; if one throws, endTransaction runs
                // without this mark and the whole batch is rolled back.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }
    public static void updateList(List<Plan> aPlanList)  {
        // No separate update path is needed: rows are keyed by the unique planId with REPLACE, so
        // re-inserting replaces the stored row for each planId.
        insertList(aPlanList);
    }

    public static void deleteAll() {
        // Removes every Plan row; SqliteIniter calls this before reloading the table from JSON.
        new Delete().from(Plan.class).execute();
    }

    public static boolean isPlan(int planId) {
        // Loads the whole table and scans it in memory; an empty table gives false.
        List<Plan> allPlans = selectAllPlans();
        for(Plan plan : allPlans)  {
            if(plan.getPlanId() == planId)  {
                return true;
            }
        }
        return false;
    }

    public void update()  {
        save();
    }

    // plan model
    //--------------

    /**
     * 数据库
     */
    public Plan()  {
        // ActiveAndroid builds rows from query results through this no-argument constructor, so it
        // must stay public.
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, index, name, text; the Parcel constructor reads in this same
        // order, and a field added here must be added there at the same position.
        dest.writeInt(this.planId);
        dest.writeInt(this.planIndex);
        dest.writeString(this.planName);
        dest.writeString(this.planText);
    }

    public Plan(Parcel in) {
        this.planId = in.readInt();
        this.planIndex = in.readInt();
        this.planName = in.readString();
        this.planText = in.readString();
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanIndex() {
        return planIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanText() {
        return planText;
    }

    public void setPlanText(String planText) {
        this.planText = planText;
    }

    public String getPlanIntroduction() {
        return planIntroduction;
    }

    public void setPlanIntroduction(String planIntroduction) {
        this.planIntroduction = planIntroduction;
    }

    //Plan数据库接口
    //---------------
    // **所有Plan
    public static List<Plan> selectAllPlans() {
        // An empty table gives an empty list.
        return new Select()
                .from(Plan.class)
                .execute();
    }

    // Plan共用属性
    public static List<Plan> selectByPlanIndex(int planIndex)  {
        // planIndex is not unique, so this can return several plans, or an empty list.
        return new Select()
                .from(Plan.class)
                .where("planIndex = ?", planIndex)
                .execute();
    }

    /**
     * 根据名称，获取特定Plan
     */
    public static Plan selectByPlanName(String planName) {
        // limit(1) keeps only the first matching row when names repeat; which row comes first is
        // up to the database.
        List<Plan> queryResult = new Select()
                .from(Plan.class)
                .where("planName = ?", planName)
                .limit(1)
                .execute();

        // No match returns null rather than throwing, so callers must check for null.
        if(queryResult == null || queryResult.size() == 0) {
            return null;

        }   else  {
            return queryResult.get(0);
        }
    }

    public static Plan selectByPlanId(int planId) {
        // planId is unique, so at most one row can match.
        List<Plan> queryResult = new Select()
                .from(Plan.class)
                .where("planId = "+planId)
                .limit(1)
                .execute();

        if(queryResult == null || queryResult.size() == 0) {
            return null;

        }   else  {
            return queryResult.get(0);
        }
    }

    /**
     * Maps the catalog ids to their plan drawables. Every other value, including FREE_TRAINING,
     * CUSTOMIZED_PLAN, UNSPECIFIED and unlisted ids, falls to plan_free_training; for example 1202
     * gives plan_beginner_10km and 1204 gives plan_free_training.
     */
    public static int getImageIdentifier(int planId)  {
        int image_identifier;
        switch (planId) {
            case LOSE_WEIGHT_BASIC:
                image_identifier = R.drawable.plan_lose_weight_basic;
                break;
            case LOSE_WEIGHT_MEDIUM:
                image_identifier = R.drawable.plan_lose_weight_medium;
                break;
            case LOSE_WEIGHT_ADVANCED:
                image_identifier = R.drawable.plan_lose_weight_advanced;
                break;
            case HEALTH_BASIC:
                image_identifier = R.drawable.plan_health_basic;
                break;
            case HEALTH_MEDIUM:
                image_identifier = R.drawable.plan_health_medium;
                break;
            case BEGINNER_5KM:
                image_identifier = R.drawable.plan_beginner_5km;
                break;
            case BEGINNER_10KM:
                image_identifier = R.drawable.plan_beginner_10km;
                break;
            case BEGINNER_HALF_MARATHON:
                image_identifier = R.drawable.plan_beginner_half_marathon;
                break;
            default:
                image_identifier = R.drawable.plan_free_training;
                break;
        }
        return image_identifier;
    }
    public static int getRunHistoryImageIdentifier(String planName) {
        // Picks the history drawable from a stored plan name by exact String.equals comparison.
        // Null, the first two listed names and any unlisted name all give plan_free_training, so a
        // name that differs by a single character loses its own picture.
        if (planName == null)
            return R.drawable.plan_free_training;
        else if (planName.equals("自由跑"))
            return R.drawable.plan_free_training;
        else if (planName.equals("自定义训练"))
            return R.drawable.plan_free_training;
        else if (planName.equals("减脂初级"))
            return R.drawable.history_lose_weight_basic;
        else if (planName.equals("减脂中级"))
            return R.drawable.history_lose_weight_medium;
        else if (planName.equals("减脂高级"))
            return R.drawable.history_lose_weight_advanced;
        else if (planName.equals("初学者5公里"))
            return R.drawable.history_beginner_5km;
        else if (planName.equals("初学者10公里"))
            return R.drawable.history_beginner_10km;
        else if (planName.equals("初学者半马"))
            return R.drawable.history_beginner_half_marathon;
        else if (planName.equals("健康初级"))
            return R.drawable.history_health_basic;
        else if (planName.equals("健康中级"))
            return R.drawable.history_health_medium;
        else
            return R.drawable.plan_free_training;
    }

    /**
     * Null, the third listed name and any unknown name give mode_free_training; only the first two
     * listed names get their own drawables.
     */
    public static int getBikeImageIdentifier(String modeName)  {
        if(modeName == null) {
            return R.drawable.mode_free_training;
        }   else if (modeName.equals("踏频训练"))  {
            return R.drawable.mode_cadence_training;
        } else if (modeName.equals("速度训练"))  {
            return R.drawable.mode_speed_training;
        } else if (modeName.equals("自由骑行"))  {
            return R.drawable.mode_free_training;
        } else {
            return R.drawable.mode_free_training;
        }
    }

    /**
     * FREE_TRAINING and CUSTOMIZED_PLAN return fixed names without touching the database. Any
     * other id is looked up through selectByPlanId, and an id with no row gives an empty string;
     * for example 1101 returns whatever planName the row with planId 1101 holds.
     */
    public static String getPlanName(int planId)  {
        if(planId==FREE_TRAINING)  {   //自由跑
            return "自由跑";
        }   else if(planId==CUSTOMIZED_PLAN)  {   //自定义训练
            return "自定义训练";
        }   else  {
            Plan plan = selectByPlanId(planId);
            if(plan==null)  {
                return "";
            }   else  {
                return plan.getPlanName();
            }
        }
    }
}
