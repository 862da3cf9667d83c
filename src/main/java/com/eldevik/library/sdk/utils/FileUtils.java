/*
 * Every path is built from Context.getFilesDir, so run files, heart-rate files and files read or
 * saved with a context share one flat directory, and a name used by one kind replaces the other.
 * Content is read and written as whole-file byte arrays in UTF-8, and write truncates any old
 * file. Some members pass IOException up and others swallow it: the run-file readers give null,
 * while saveToFile and copyFile print a stack trace.
 */
package com.eldevik.library.sdk.utils;

import android.content.Context;

import com.eldevik.library.sync.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app. Run files (one JSON file a run, named by its record id) live in the app's
 * files directory, the same for readFile/saveToFile and the run-file members.
 */
public class FileUtils {

    /**
     * Both overloads return the package name; the one without arguments uses the application
     * context.
     */
    public static String getPackageName() {
        return getPackageName(MyApp.get());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The absolute path of the app's files directory, the parent of every file named here.
     */
    public static String getParentPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getRunParentPath() {
        return getParentPath(MyApp.get());
    }

    /**
     * Returns the file's content, or null when there is no such file.
     */
    public static String readFile(String fileName, Context context) throws IOException {
        File file = new File(getParentPath(context), fileName);
        if (!file.exists()) {
            return null;
        }
        // The array is sized from file.length(), and read may return fewer bytes than asked, so
        // the loop reads until the array is full.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
        } finally {
            // Closed in finally, so a failed read doesn't leave the stream open.
            in.close();
        }
        return new String(data, "UTF-8");
    }

    /**
     * An IOException is printed and dropped, so the caller can't tell that a save failed.
     */
    public static void saveToFile(String content, String fileName, Context context) {
        try {
            write(content.getBytes("UTF-8"), new File(getParentPath(context), fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An IOException becomes null, the same as a missing file, so null doesn't tell the two apart.
     */
    public static String readRunFile(String fileName) {
        try {
            return readFile(fileName, MyApp.get());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Unlike saveToFile, this passes an IOException to the caller.
     */
    public static void saveToRunFiles(String content, String fileName) throws IOException {
        write(content.getBytes("UTF-8"), new File(getRunParentPath(), fileName));
    }

    /**
     * The heart-rate files live beside the run files; null when there is no such file.
     */
    public static String readHeartRateFile(String fileName) {
        return readRunFile(fileName);
    }

    /**
     * This String overload swallows failures through saveToFile, while the byte[] overload below
     * throws them.
     */
    public static void saveToHeartRateFiles(String content, String fileName) {
        saveToFile(content, fileName, MyApp.get());
    }

    public static void saveToHeartRateFiles(byte[] data, String fileName) throws IOException {
        write(data, new File(getParentPath(MyApp.get()), fileName));
    }

    /**
     * Creates or truncates the file, then writes all of data.
     */
    private static void write(byte[] data, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Copies an asset to destPath; a missing asset or an unwritable path leaves nothing behind.
     */
    public static void copyFile(Context context, String assetName, String destPath) {
        try {
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read returns -1 at the end of the asset.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(Context context, String path) {
        // path is relative to the files directory; the result of delete is ignored, so a missing
        // file raises no error.
        new File(getParentPath(context), path).delete();
    }

    public static void deleteAllFiles() {
        deleteAllFiles(MyApp.get());
    }

    /**
     * File.delete removes no directory that still holds files, so such a subdirectory stays;
     * listFiles gives null when the directory can't be listed, and then nothing is deleted.
     */
    public static void deleteAllFiles(Context context) {
        File[] files = new File(getParentPath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
