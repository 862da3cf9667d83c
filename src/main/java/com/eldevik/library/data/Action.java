/*
 * Maps one database row of an action record with six int attributes through ActiveAndroid
 * annotations, and lets the same object pass between Android components as a Parcelable. Rows are
 * fetched back by their own actionId rather than by the framework row id, through
 * selectByActionId.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Action")
public class Action extends ORMModel implements Parcelable {

    /**
     * Unique with REPLACE on conflict: saving a second row with an existing actionId replaces the
     * stored row instead of failing, so actionId serves as the natural key.
     */
    @Column(name = "actionId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int actionId;
    @Column(name = "actionType")
    private int actionType;
    @Column(name = "actionDistance")
    private int actionDistance;
    @Column(name = "actionDuration")
    private int actionDuration;
    @Column(name = "actionFrequence")
    private int actionFrequence;
    @Column(name = "actionHeat")
    private int actionHeat;


    public Action() {
        super();
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionDistance() {
        return actionDistance;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    public int getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(int actionDuration) {
        this.actionDuration = actionDuration;
    }

    public int getActionFrequence() {
        return actionFrequence;
    }

    public void setActionFrequence(int actionFrequence) {
        this.actionFrequence = actionFrequence;
    }

    public int getActionHeat() {
        return actionHeat;
    }

    public void setActionHeat(int actionHeat) {
        this.actionHeat = actionHeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order. Adding or moving a field means changing both places in the same way, or
        // values land in the wrong fields.
        dest.writeInt(this.actionId);
        dest.writeInt(this.actionType);
        dest.writeInt(this.actionDistance);
        dest.writeInt(this.actionDuration);
        dest.writeInt(this.actionFrequence);
        dest.writeInt(this.actionHeat);
    }

    private Action(Parcel in) {
        super();
        this.actionId = in.readInt();
        this.actionType = in.readInt();
        this.actionDistance = in.readInt();
        this.actionDuration = in.readInt();
        this.actionFrequence = in.readInt();
        this.actionHeat = in.readInt();
    }

    /**
     * Android finds this factory through the public static field named CREATOR, so the name must
     * not change.
     */
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        public Action[] newArray(int size) {
            return new Action[size];
        }
    };


    public static Action selectByActionId(int actionId){
        // The int is concatenated straight into the WHERE text, e.g. 42 gives "actionId = 42".
        // limit(1) keeps one row, which the unique column already implies.
        final List<Action> resultList = new Select().from(Action.class)
                .where("actionId = "+ actionId)
                .limit(1)
                .execute();
        // When no row matches, the method returns null, so callers must check the result.
        if (resultList == null || resultList.size() == 0){
            return null;
        }
        return resultList.get(0);
    }
}
