/*
 * Tracks, in static fields shared by all activities, whether the app is opening for the first
 * time, is in the foreground, or is returning from the background. It also records Umeng analytics
 * sessions. onStop marks the app as backgrounded when its process is no longer foreground. The
 * next onResume then raises the refresh flags for a fresh start or a return.
 */
package com.eldevik.library;

import android.app.Activity;
import android.app.ActivityManager;

import com.eldevik.run.RunLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    /**
     * 是否刷新历史列表
     */
    public static boolean isHistoryRefreshingNeeded = false;

    /**
     * 第一次或者从后台进入配置页面
     */
    protected static boolean isSettingFirstInOrFromBackground = false;

    /**
     * app是否显示在最前面
     */
    public static int isActive = 0;
    protected final static int START_AND_STOP = 1;

    /**
     * 该activity的type
     */
    protected int activityType = START_AND_STOP;

    /**
     * 第一次进入开始页面或者后台进入开始页面
     */
    public static boolean isStartFirstInOrFromBackground = false;


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // isActive is 0 before any resume, 1 while in the foreground, and 2 after onStop found the
        // app in the background. Both 0 and 2 raise the same three flags. A resume at 1, such as a
        // switch between this app's own activities, leaves them untouched.
        if (isActive == 0) {
            RunLog.i(TAG, "第一次进入app");
            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        } else if (isActive == 2) {
            RunLog.i(TAG, "从后台进入前台");
            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    private boolean isAppOnForeground() {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not foreground, so onStop then marks the app as
        // backgrounded.
        if (appProcesses == null)
            return isInForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isInForeground = true;
                break;
            }
        }
        return isInForeground;
    }


    /**
     * 同步后台数据
     */
    private void syncBackground() {
        RunLog.i(TAG, "syncBackground");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When one activity stops while another of this app takes the screen, the process stays
        // foreground, so isActive changes only when the whole app leaves.
        if (!isAppOnForeground()) {
            // 切换到后台
            if (isActive == 1) {
                RunLog.i(TAG, "从前台进入后台");
                syncBackground();
            }
            isActive = 2;
        }
    }


}
