/* Stand-in for the ActiveAndroid ORM (com.activeandroid): opens the app's SQLite database and wraps its transactions. */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Opens the database named by the manifest meta-data AA_DB_NAME,
     * first copying a prebuilt one of that name from the assets when the file does not exist yet.
     */
    public static synchronized void initialize(Context context) {
        // A repeated call here closes the open database, clears the cached tables and opens the
        // file again, whereas the ORM's own initialize ignores calls once it is initialized.
        if (sDatabase != null) {
            sDatabase.close();
        }
        TableInfo.reset();
        String name = databaseName(context);
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            copyFromAssets(context, name, file);
        }
        // The database version and the migration scripts that the ORM reads from the manifest and
        // the assets are not handled here; only the name is read.
        sDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sDatabase;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    private static String databaseName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("AA_DB_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFromAssets(Context context, String name, File file) {
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (IOException noSuchAsset) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream src = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = src.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw new RuntimeException("Could not copy asset " + name, e);
        }
    }
}
