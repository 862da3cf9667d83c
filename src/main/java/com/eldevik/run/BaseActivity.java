/*
 * Tracks whether the app is being entered for the first time, is in the foreground or is in the
 * background, for every activity that extends this class, and reports resume and pause to the
 * analytics agent. onStop marks the app as backgrounded once no foreground process of this package
 * remains, and the next onResume then raises the shared refresh flags. The heart algorithm is
 * initialised only on the first resume in the process.
 */
package com.eldevik.run;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.eldevik.algorithm.Algorithm;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity  extends Activity {
    private static final String TAG = "BaseActivity";
    protected int activityType = 1;// 活动类型

    // 0: 第一次进入app, 1: 前台, 2: 后台
    private static int isActive = 0;
    private static boolean isStartFirstInOrFromBackground = false;
    /**
     * These flags are static, so the activity that resumes sets them and every other activity sees
     * them; in this class they are only ever set to true.
     */
    public static boolean isHistoryRefreshingNeeded = false;
    private static boolean isSettingRefreshingNeeded = false;


    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        
        if (isActive == 0) {
            RunLog.i(TAG, "第一次进入app");

            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingRefreshingNeeded = true;

            Algorithm.heartInitAlg();
        } else if (isActive == 2) {
            RunLog.i(TAG, "从后台进入前台");

            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingRefreshingNeeded = true;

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
        // This is checked on every stop because stopping one activity while switching to another
        // leaves the process in the foreground, and in that case isActive stays 1.
        if (!isAppOnForeground()) {
            //app进入后台
            if (isActive == 1) {
                RunLog.i(TAG, "从前台进入后台");
            }
            isActive = 2;
        }
    }

    private boolean isAppOnForeground() {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null; treating that as not foreground makes onStop
        // mark the app as backgrounded.
        if (appProcesses == null) {
            return isOnForeground;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }
}
