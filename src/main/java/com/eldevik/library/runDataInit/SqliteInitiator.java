/*
 * Copies bundled data into the app's databases folder and loads running plans, once per install
 * and again after one specific stored version. On a first run it ensures the databases folder
 * exists and copies Run.db and two speech synthesis data files there, skipping any that are
 * already present. It then clears the Plan table, parses Plan10003.json into it and stores 10003
 * as the app version. Later runs only redo the plan import when the stored version is 10000.
 */
package com.eldevik.library.runDataInit;

import android.content.Context;
import android.os.Environment;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.File;

public class SqliteInitiator {
    // 数据库名字
    private static final String DB_NAME = "Run.db";
    // 包名
    private static final String PACKAGE_NAME = "com.eldevik.run";
    /**
     * Environment.getDataDirectory() is normally "/data", so this gives
     * "/data/data/com.eldevik.run".
     */
    private static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
    public static void initWecoachData(Context context) {
        if (PreferencesManager.isFirstIn())
        {
            PreferencesManager.setIsFirstIn(false);
////////////////////////////////数据库文件导入/////////////////////
            String databasesFolderPath = DB_PATH + "/databases";
            File dirFirstFolder = new File(databasesFolderPath);
            // The combined test is true only when nothing exists at the path; mkdir creates just
            // this last level, so the package folder above it must already exist.
            if (!dirFirstFolder.exists() && !dirFirstFolder.isDirectory()) {
                dirFirstFolder.mkdir();
            }
            String destination = databasesFolderPath + "/" + DB_NAME;
            // 如果存在就不重新复制了
            if (!new File(destination).exists()) {
                FileUtils.copyFile(context, DB_NAME, destination);
            }
/////////////////////////////////语音合成文件导入///////////////////////
            String RUN_DIR_PATH = databasesFolderPath;
            // RUN_DIR_PATH equals databasesFolderPath, so the speech files sit beside Run.db; each
            // is copied only when its target file is missing.
            String LIBBD_ETTS_FEMALE = "libbd_etts_speech_female.dat.so";
            File ttsFolder = new File(RUN_DIR_PATH);

            if (!ttsFolder.exists()) {
                ttsFolder = new File(RUN_DIR_PATH);
                ttsFolder.mkdir();
            }

            String destination_ettsFemale = RUN_DIR_PATH + "/" + LIBBD_ETTS_FEMALE;

            if (!(new File(destination_ettsFemale)).exists()) {
                FileUtils.copyFile(context, LIBBD_ETTS_FEMALE, destination_ettsFemale);
            }

            String LIBBD_ETTS_TEXT = "libbd_etts_text.dat.so";
            String destination_ettstext = RUN_DIR_PATH + "/" + LIBBD_ETTS_TEXT;

            if (!(new File(destination_ettstext)).exists()) {
                FileUtils.copyFile(context, LIBBD_ETTS_TEXT, destination_ettstext);
            }

////////////////////////////////跑步计划写入数据库/////////////////////
            Plan.deleteAll();
            // Plan rows are deleted first, so after parsing the table holds only the plans read
            // from this JSON string, not those plus the old ones.
            String FileName_plan = "Plan10003.json";
            String jsonString_plan = SqliteActivity.getFileString(FileName_plan);
            SqliteBuilder.parsePlanJson(jsonString_plan);

            PreferencesManager.setAppVersion(10003);
        }
        else {
            // Only a stored version of exactly 10000 re-imports plans here; no files are recopied,
            // and after setAppVersion(10003) this test fails on later starts.
            if (PreferencesManager.getAppVersion() == 10000)
            {
////////////////////////////////跑步计划写入数据库/////////////////////
                Plan.deleteAll();
                String FileName_plan = "Plan10003.json";
                String jsonString_plan = SqliteActivity.getFileString(FileName_plan);
                SqliteBuilder.parsePlanJson(jsonString_plan);

                PreferencesManager.setAppVersion(10003);
            }
        }
    }
}
