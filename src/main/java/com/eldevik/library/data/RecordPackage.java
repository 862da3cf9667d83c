/*
 * Stores finished runs as ActiveAndroid rows and answers queries over them: lookup by id, filters
 * on the two upload flags, listing in id order, totals of distance, time and calories, and the
 * number of distinct run dates. The totals and the day count each load every row through
 * selectAllRecordPackages and add them up in memory, so each call reads the whole table. Rows are
 * written through ORMModel's insert, update or insertList, and deleteAllRecordPackages empties the
 * table.
 */
package com.eldevik.library.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One finished run. recordPackageId is the run's start time in seconds and names its run file;
 * the date is yyyy-M-d; distance in metres, duration in seconds, heat in calories.
 */
@Table(name = "RecordPackage")
public class RecordPackage extends ORMModel {

    /**
     * Unique with REPLACE: saving a run whose start second matches a stored row replaces that row,
     * so of two runs started in the same second only the later save survives.
     */
    @Column(name = "recordPackageId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int recordPackageId;
    @Column(name = "recordPackageDate")
    private String recordPackageDate;
    @Column(name = "recordPackageDistance")
    private int recordPackageDistance;
    @Column(name = "recordPackageDuration")
    private int recordPackageDuration;
    @Column(name = "recordPackageHeat")
    private int recordPackageHeat;
    @Column(name = "recordPackageHeart")
    private int recordPackageHeart;
    @Column(name = "recordPackageCadence")
    private int recordPackageCadence;
    @Column(name = "recordPackageSpeedavg")
    private int recordPackageSpeedavg;
    @Column(name = "recordPackagePlanname")
    private String recordPackagePlanname;
    /**
     * Indexed, like the other upload flag, because selectByIsUpload and selectByOssIsUpload filter
     * on them.
     */
    @Column(index = true, name = "recordPackageIsupload")
    private int recordPackageIsupload;
    @Column(index = true, name = "recordPackageIsossupload")
    private int recordPackageIsossupload;

    /**
     * order is pasted into the ORDER BY clause, so it must be a direction such as asc or desc;
     * ordering by recordPackageId sorts runs by start time.
     */
    public static List<RecordPackage> selectAllRecordPackages(String order) {
        return new Select().from(RecordPackage.class).orderBy("recordPackageId " + order).execute();
    }

    public static List<RecordPackage> selectByOssIsUpload(int isOssUpload) {
        return new Select().from(RecordPackage.class).where("recordPackageIsossupload = ?", isOssUpload).execute();
    }

    public static List<RecordPackage> selectByIsUpload(int isUpload) {
        return new Select().from(RecordPackage.class).where("recordPackageIsupload = ?", isUpload).execute();
    }

    /**
     * recordPackageId is unique, so the list holds at most one row; null means no run has that id.
     */
    public static RecordPackage selectByRecordPackageId(int recordPackageId) {
        List<RecordPackage> list = new Select().from(RecordPackage.class)
                .where("recordPackageId = ?", recordPackageId).execute();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds every row's distance in metres: runs of 5000 m and 3200 m give 8200.
     */
    public static int getTotalDistance() {
        int total = 0;
        for (RecordPackage record : selectAllRecordPackages("asc")) {
            total += record.recordPackageDistance;
        }
        return total;
    }

    /**
     * Seconds over all runs: runs of 1800 s and 2400 s give 4200, that is seventy minutes.
     */
    public static int getTotalTrainingTime() {
        int total = 0;
        for (RecordPackage record : selectAllRecordPackages("asc")) {
            total += record.recordPackageDuration;
        }
        return total;
    }

    /**
     * Summed into a long, unlike the distance and time totals, which use int.
     */
    public static long getTotalCalorie() {
        long total = 0;
        for (RecordPackage record : selectAllRecordPackages("asc")) {
            total += record.recordPackageHeat;
        }
        return total;
    }

    /**
     * The number of days with at least one run.
     */
    public static int getDayCount() {
        // Counts distinct date strings: two runs sharing a date and a third on another give 2. The
        // strings must match exactly, so one day written in two formats counts twice.
        Set<String> days = new HashSet<String>();
        for (RecordPackage record : selectAllRecordPackages("asc")) {
            days.add(record.recordPackageDate);
        }
        return days.size();
    }

    /**
     * Removes every row in one statement; the run files named by the ids are not touched here.
     */
    public static void deleteAllRecordPackages() {
        new Delete().from(RecordPackage.class).execute();
    }

    public int getRecordPackageId() {
        return recordPackageId;
    }

    /**
     * Changing the id before saving makes this row replace whichever stored run has the new id.
     */
    public void setRecordPackageId(int recordPackageId) {
        this.recordPackageId = recordPackageId;
    }

    public String getRecordPackageDate() {
        return recordPackageDate;
    }

    public void setRecordPackageDate(String recordPackageDate) {
        this.recordPackageDate = recordPackageDate;
    }

    public int getRecordPackageDistance() {
        return recordPackageDistance;
    }

    public void setRecordPackageDistance(int recordPackageDistance) {
        this.recordPackageDistance = recordPackageDistance;
    }

    public int getRecordPackageDuration() {
        return recordPackageDuration;
    }

    public void setRecordPackageDuration(int recordPackageDuration) {
        this.recordPackageDuration = recordPackageDuration;
    }

    public int getRecordPackageHeat() {
        return recordPackageHeat;
    }

    public void setRecordPackageHeat(int recordPackageHeat) {
        this.recordPackageHeat = recordPackageHeat;
    }

    public int getRecordPackageHeart() {
        return recordPackageHeart;
    }

    public void setRecordPackageHeart(int recordPackageHeart) {
        this.recordPackageHeart = recordPackageHeart;
    }

    public int getRecordPackageCadence() {
        return recordPackageCadence;
    }

    public void setRecordPackageCadence(int recordPackageCadence) {
        this.recordPackageCadence = recordPackageCadence;
    }

    public int getRecordPackageSpeedavg() {
        return recordPackageSpeedavg;
    }

    public void setRecordPackageSpeedavg(int recordPackageSpeedavg) {
        this.recordPackageSpeedavg = recordPackageSpeedavg;
    }

    public String getRecordPackagePlanname() {
        return recordPackagePlanname;
    }

    public void setRecordPackagePlanname(String recordPackagePlanname) {
        this.recordPackagePlanname = recordPackagePlanname;
    }

    public int getRecordPackageIsupload() {
        return recordPackageIsupload;
    }

    public void setRecordPackageIsupload(int recordPackageIsupload) {
        this.recordPackageIsupload = recordPackageIsupload;
    }

    public int getRecordPackageIsossupload() {
        return recordPackageIsossupload;
    }

    public void setRecordPackageIsossupload(int recordPackageIsossupload) {
        this.recordPackageIsossupload = recordPackageIsossupload;
    }
}
