/*
 * Stores per-plan progress rows: how many plan packages are finished, whether the current package
 * has been finished, the last update time, an upload flag and a started flag. A row is found by
 * plan id through selectByPlanId, which PlanPackage uses to work out the current package and
 * whether a plan is complete. clearCursor zeroes one plan's progress so the plan can be run again.
 * The other static helpers query by upload flag, list every row or delete all of them.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Cursor")
public class Cursor extends ORMModel implements Parcelable {

    /**
     * Unique with REPLACE on conflict, so saving a row whose cursorId already exists overwrites
     * that row.
     */
    @Column(name = "cursorId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int cursorId;
    @Column(index = true, name = "cursorPlanid") //需要根据计划Id查询某个计划的进度
    private int cursorPlanid;
    /**
     * The field name and the column name differ. WHERE clauses must use the column name,
     * cursorPlanpackageorder.
     */
    @Column(name = "cursorPlanpackageorder")
    private int cursorPlanpackageFinishedCount;
    /**
     * Read as a flag: PlanPackage treats any non-zero value as finished. The column name is
     * cursorPlanpackageactionorder, not the field name.
     */
    @Column(name = "cursorPlanpackageactionorder")
    private int cursorHascurrentplanpackagefinished;
    @Column(name = "cursorUpdatetime")
    private int cursorUpdatetime;
    @Column(index = true, name = "cursorIsupload") //需要根据是否传送完成来筛选
    private int cursorIsupload;
    @Column(name = "cursorIsstart")
    private int cursorIsstart; //是否用户点过开始


    public Cursor() {
        super();
    }

    /**
     * 根据计划Id获取Cursor信息
     */
    public static Cursor selectByPlanId(int planID){
        // cursorPlanid is indexed but not unique, and the query has no ORDER BY. If several rows
        // share a plan id, limit(1) returns whichever one SQLite yields first. A null result means
        // no progress has been stored for that plan.
        final List<Cursor> resultList = new Select().from(Cursor.class)
                .where("cursorPlanid = "+ planID)
                .limit(1)
                .execute();
        if (resultList == null || resultList.size() == 0){
            return null;
        }
        return resultList.get(0);
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public int getCursorPlanid() {
        return cursorPlanid;
    }

    public void setCursorPlanid(int cursorPlanid) {
        this.cursorPlanid = cursorPlanid;
    }

    public int getCursorPlanpackageFinishedCount() {
        return cursorPlanpackageFinishedCount;
    }

    public void setCursorPlanpackageFinishedCount(int cursorPlanpackageFinishedCount) {
        this.cursorPlanpackageFinishedCount = cursorPlanpackageFinishedCount;
    }

    public int getCursorHascurrentplanpackagefinished() {
        return cursorHascurrentplanpackagefinished;
    }

    public void setCursorHascurrentplanpackagefinished(int cursorHascurrentplanpackagefinished) {
        this.cursorHascurrentplanpackagefinished = cursorHascurrentplanpackagefinished;
    }

    public int getCursorUpdatetime() {
        return cursorUpdatetime;
    }

    public void setCursorUpdatetime(int cursorUpdatetime) {
        this.cursorUpdatetime = cursorUpdatetime;
    }

    public int getCursorIsupload() {
        return cursorIsupload;
    }

    public void setCursorIsupload(int cursorIsupload) {
        this.cursorIsupload = cursorIsupload;
    }

    public int getCursorIsstart() {
        return cursorIsstart;
    }

    public void setCursorIsstart(int cursorIsstart) {
        this.cursorIsstart = cursorIsstart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cursorId);
        dest.writeInt(this.cursorPlanid);
        dest.writeInt(this.cursorPlanpackageFinishedCount);
        dest.writeInt(this.cursorHascurrentplanpackagefinished);
        dest.writeInt(this.cursorUpdatetime);
        dest.writeInt(this.cursorIsupload);
        dest.writeInt(this.cursorIsstart);
    }

    private Cursor(Parcel in) {
        super();
        this.cursorId = in.readInt();
        this.cursorPlanid = in.readInt();
        this.cursorPlanpackageFinishedCount = in.readInt();
        this.cursorHascurrentplanpackagefinished = in.readInt();
        this.cursorUpdatetime = in.readInt();
        this.cursorIsupload = in.readInt();
        this.cursorIsstart = in.readInt();
    }

    public static final Parcelable.Creator<Cursor> CREATOR = new Parcelable.Creator<Cursor>() {
        public Cursor createFromParcel(Parcel source) {
            return new Cursor(source);
        }

        public Cursor[] newArray(int size) {
            return new Cursor[size];
        }
    };


    /**
     * 根据是否上传查询数据库
     */
    public static List<Cursor> selectByCursorIsupload(int aUploadStatus) {
        // Returns every row whose upload flag equals the argument, e.g. 0 gives the rows with
        // cursorIsupload = 0, which is the value clearCursor writes.
        return new Select().from(Cursor.class)
                .where("cursorIsupload = " + aUploadStatus)
                .execute();
    }


    public static void deleteAllCursors(){
        // Removes every row in the table, with no condition.
        new Delete().from(Cursor.class).execute();
    }


    public static List<Cursor> selectAllCursors(){
        return new Select().from(Cursor.class)
                .execute();
    }


    /**
     * 清除某计划的cursor数据用以重新执行该计划
     */
    public static void clearCursor(int planId){
        // Does nothing when the plan has no row. cursorId and cursorPlanid are kept and the other
        // five fields are set to 0, which getCurrentPlanPackageOrder reads as starting from the
        // first package.
        Cursor currentCursor = Cursor.selectByPlanId(planId);
        if (currentCursor != null){
            currentCursor.setCursorPlanpackageFinishedCount(0);
            currentCursor.setCursorHascurrentplanpackagefinished(0);
            currentCursor.setCursorIsupload(0);
            currentCursor.setCursorIsstart(0);
            currentCursor.setCursorUpdatetime(0);
            currentCursor.update();
        }
    }
}
