/*
 * Prepares app data on startup using the "RunPref" shared preferences. On the first run it copies
 * the database file and two speech data files into the app's databases folder, then rebuilds the
 * Plan table from Plan10003.json and records appVersion 10003. On later runs it repeats only the
 * Plan rebuild, and only when the stored appVersion is 10000 or absent.
 */
package com.eldevik.library.runDataInit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.File;

public class SqliteIniter {
	private static final String PACKAGE_NAME = "com.eldevik.run";
	private static final String DB_NAME= "Run.db";
	/**
	 * getDataDirectory() is /data, so this is /data/data/com.eldevik.run.
	 */
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/" + PACKAGE_NAME;

	//初始化wecoach数据库，及其他文件
	public static void initWecoachData(Context context)  {


		SharedPreferences setPre = context.getSharedPreferences("RunPref", Context.MODE_PRIVATE);
		boolean isFirstIn = setPre.getBoolean("isFirstIn", true);
		if(isFirstIn)  {
			SharedPreferences.Editor editor = setPre.edit();
			editor.putBoolean("isFirstIn", false);
			// The first-run flag is committed before any copying, so if a later step fails this
			// branch does not run again on the next launch.
			editor.commit();

			String	dbdir=DB_PATH + "/databases";
			File dbdirF=new File(dbdir);
			// mkdir creates only the last path level, so the package folder must already exist.
			if (!dbdirF.exists() && !dbdirF.isDirectory()) {
				dbdirF.mkdir();        //创建 Directory
			}
			String	dbfile=dbdir+"/"+DB_NAME;
			File dbfileF=new File(dbfile);
			// An existing database file is kept, never overwritten.
			if (!dbfileF.exists() ) {
				FileUtils.copyFile(context, DB_NAME, dbfile);   //复制数据库文件
			}

			//复制语音文件libbd_etts_speech_female.dat.so
			String libbd_etts_speech_female_dat = "libbd_etts_speech_female.dat.so";	//最开始女声

			String libbd_etts_text_dat = "libbd_etts_text.dat.so";
			String	dbfileTemp =dbdir;
			File dbfileTempF = new File(dbfileTemp);
			if (!dbfileTempF.exists()) {
				dbfileTempF.mkdir();
			}
			// The speech files go into the same databases folder as Run.db, and each is copied
			// only if absent.
			dbfile=dbfileTemp+"/"+libbd_etts_speech_female_dat;
			dbfileF=new File(dbfile);
			if (!dbfileF.exists() ) {
				FileUtils.copyFile(context, libbd_etts_speech_female_dat, dbfile);   //复制语音文件
			}
			dbfile=dbfileTemp+"/"+libbd_etts_text_dat;
			dbfileF=new File(dbfile);
			if (!dbfileF.exists()) {
				FileUtils.copyFile(context, libbd_etts_text_dat, dbfile);   //复制语音文本文件
			}

			// The table is cleared first so plans no longer in the JSON disappear; parsePlanJson
			// then inserts the new set.
			Plan.deleteAll();
			SqliteBuilder.parsePlanJson(SqliteActivity.getFileString("Plan10003.json"));

			int appVersion = 10003;
			editor = setPre.edit();
			editor.putInt("appVersion", appVersion);
			editor.commit();

		}	else  {

			// A missing key counts as 10000, so an install without this key gets one Plan rebuild,
			// after which 10003 is stored; any other stored value skips the rebuild.
			int appVersion = setPre.getInt("appVersion", 10000);
			if(appVersion == 10000)  {
				Plan.deleteAll();
				SqliteBuilder.parsePlanJson(SqliteActivity.getFileString("Plan10003.json"));
				appVersion = 10003;
				SharedPreferences.Editor editor = setPre.edit();
				editor.putInt("appVersion", appVersion);
				editor.commit();
			}
		}
	}
}
