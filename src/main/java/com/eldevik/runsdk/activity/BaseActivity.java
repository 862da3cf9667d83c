/*
 * Base Activity that tracks, in static fields shared by every subclass, whether the app has just
 * started or come back from the background. onResume moves isActive from 0 or 2 to 1 and raises
 * the refresh flags. onStop checks the running process list, and once the app's process is no
 * longer foreground it sets isActive to 2, calling the background hook only when leaving state 1.
 * Resume and pause are also passed to MobclickAgent.
 */
package com.eldevik.runsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.eldevik.run.RunLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    //用于进入前台刷新历史跑步记录列表
    public static boolean isHistoryRefreshingNeeded = false;
    //标志首次进入或从后台进入前台
    protected static boolean isSettingFirstInOrFromBackground = false;
    /**
     * 该静态变量用于区分首次进入应用和从后台进入前台：初始为0；首次进入或从后台进入前台，isActive变为1；进入后台，isActive变为2
     */
    public static int isActive = 0;

    protected int activityType = 1;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Resuming while already at 1, as when moving between activities, changes nothing, and
        // this class never lowers the two flags.
        if (isActive == 0) {
            RunLog.i(TAG, "第一次进入app");
            isActive = 1;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        } else if (isActive == 2) {
            RunLog.i(TAG, "从后台进入前台");
            isActive = 1;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When one activity starts another, the new one resumes before the old one stops, so the
        // process is still foreground and isActive stays 1.
        if (!this.isAppOnForeground()) {
            if (isActive == 1) {
                RunLog.i(TAG, "从前台进入后台");
                syncBackground();
            }
            // Set to 2 even from 0, so the next resume logs a return from the background.
            isActive = 2;
        }
    }

    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // A null process list counts as not foreground.
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    //应用进入后台时的同步操作
    private void syncBackground() {
        RunLog.i(TAG, "syncBackground");
    }
}
