/*
 * One ActiveAndroid row per action of a plan package, saved through ORMModel;
 * selectByShipPlanPackage reads a package's rows back in stored order.
 */
package com.eldevik.library.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Links a plan package (one training day) to its actions, in action order.
 */
@Table(name = "PlanPackageAction")
public class PlanPackageAction extends ORMModel {

    /**
     * Unique with REPLACE: saving a row whose planPackageActionId is already stored replaces that
     * row, so saving the same list again leaves no duplicates.
     */
    @Column(name = "planPackageActionId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int planPackageActionId;
    @Column(name = "planPackageActionOrder")
    private int planPackageActionOrder;
    @Column(name = "shipAction")
    private int shipAction;
    /**
     * Indexed because selectByShipPlanPackage filters on this column.
     */
    @Column(index = true, name = "shipPlanPackage")
    private int shipPlanPackage;

    /**
     * Rows whose shipPlanPackage equals the argument, sorted by planPackageActionOrder ascending;
     * rows with equal order values come back in no defined order.
     */
    public static List<PlanPackageAction> selectByShipPlanPackage(int planPackageId) {
        return new Select().from(PlanPackageAction.class).where("shipPlanPackage = ?", planPackageId)
                .orderBy("planPackageActionOrder ASC").execute();
    }

    public void setPlanPackageActionId(int planPackageActionId) {
        this.planPackageActionId = planPackageActionId;
    }

    public void setPlanPackageActionOrder(int planPackageActionOrder) {
        this.planPackageActionOrder = planPackageActionOrder;
    }

    public int getShipAction() {
        return shipAction;
    }

    public void setShipAction(int shipAction) {
        this.shipAction = shipAction;
    }

    public void setShipPlanPackage(int shipPlanPackage) {
        this.shipPlanPackage = shipPlanPackage;
    }
}
