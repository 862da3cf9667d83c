/*
 * Static getters and setters over SharedPreferences files opened in private mode from MyApp.get(),
 * each call opening its file by name. Writes use commit, which is synchronous and finishes before
 * returning. Each getter supplies a default for a key never written, and logout clears four of the
 * files whole.
 */
package com.eldevik.library.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.data.PrefNames;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sync.MyApp;

/**
 * The app's preferences under the file names and keys that the older code reads directly.
 */
public class PreferencesManager {

    private static SharedPreferences pref(String name) {
        return MyApp.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * true until setIsFirstIn(false) has been stored.
     */
    public static boolean isFirstIn() {
        return pref(PrefNames.RUN_PREF).getBoolean(PrefNames.IS_FIRST_IN, true);
    }

    public static void setIsFirstIn(boolean isFirstIn) {
        pref(PrefNames.RUN_PREF).edit().putBoolean(PrefNames.IS_FIRST_IN, isFirstIn).commit();
    }

    public static int getAppVersion() {
        // 10000 when no version has been stored.
        return pref(PrefNames.RUN_PREF).getInt(PrefNames.APP_VERSION, 10000);
    }

    public static void setAppVersion(int appVersion) {
        pref(PrefNames.RUN_PREF).edit().putInt(PrefNames.APP_VERSION, appVersion).commit();
    }

    public static int getCurrentSportId() {
        // -2 when no value has been stored.
        return pref(PrefNames.ACCOUNT_PREF).getInt(PrefNames.CURRENT_PLAN_ID, -2);
    }

    public static int getUserInfoSyncTime() {
        return pref(PrefNames.SYNCTIME_PREF).getInt("userinfo_syn_time", 0);
    }

    public static void setUserInfoSyncTime(int synTime) {
        pref(PrefNames.SYNCTIME_PREF).edit().putInt("userinfo_syn_time", synTime).commit();
    }

    public static void setIsSessionExpired(boolean isSessionExpired) {
        // Stored as an int, 1 for true and 0 for false, so a reader must use getInt for this key.
        pref(PrefNames.SYNCTIME_PREF).edit().putInt("is_session_expired", isSessionExpired ? 1 : 0).commit();
    }

    public static void setHasUsedRestingHeartRate(boolean hasUsed) {
        pref(PrefNames.RUN_PREF).edit().putBoolean("hasUsedRestingHeartRate", hasUsed).commit();
    }

    /**
     * RUN_PREF is not in the list, so the first-in flag, the app version and the
     * resting-heart-rate flag outlive a logout; UserInfo is cleared after the files.
     */
    public static void clearSharedPreferencesOnLogout() {
        String[] names = {PrefNames.SYNCTIME_PREF, PrefNames.CUSTOMIZEACTION_PREF,
                PrefNames.USERINFO_PREF, PrefNames.ACCOUNT_PREF};
        for (String name : names) {
            pref(name).edit().clear().commit();
        }
        UserInfo.clearUserInfo();
    }
}
