package com.eldevik.library.data;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * Base of the app's models: insert and update both save the row; insertList saves a list in one
 * transaction.
 */
public abstract class ORMModel extends Model {

    public void insert() {
        save();
    }

    public void update() {
        save();
    }

    public static void insertList(List<? extends ORMModel> list) {
        ActiveAndroid.beginTransaction();
        try {
            for (ORMModel model : list) {
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
