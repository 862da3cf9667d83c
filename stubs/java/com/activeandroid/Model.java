/* Stand-in for the ActiveAndroid ORM (com.activeandroid): base class of stored objects, one row each. */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    Long mId;

    /**
     * Updates this object's row, or inserts a new one if it has none (yet). A unique column
     * declared with REPLACE makes the insert replace the row holding the same value.
     */
    public void save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null || db.update(info.table, info.toValues(this), "Id = ?",
                new String[]{mId.toString()}) == 0) {
            mId = db.insertOrThrow(info.table, null, info.toValues(this));
        }
    }
}
