/*
 * String constants: keys in the common group and preference names in the others group, shared so
 * every caller uses the same spelling.
 */
package com.eldevik.library.data;

public class PrefNames {

    //common
    public static final String APP_VERSION = "appVersion"; // 保存版本信息的key
    public static final String IS_LOGIN = "isLogin";
    public static final String IS_FIRST_IN = "isFirstIn";
    public static final String IS_TREADMILL_HINT_BANNED = "isTreadMillHintBanned";
    public static final String CURRENT_PLAN_ID = "currentPlanId";
    //others
    public static final String ACCOUNT_PREF = "AccountPref";
    public static final String USERINFO_PREF = "UserinfoPref";
    public static final String BIKE_PREF = "BikePref";
    public static final String RUN_PREF = "RunPref";
    public static final String CUSTOMIZEACTION_PREF = "CustomizedActionPref";
    public static final String SYNCTIME_PREF = "SyncTimePref";
}
