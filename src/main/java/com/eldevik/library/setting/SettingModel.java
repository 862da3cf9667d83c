/*
 * Static helpers for the settings screens: one wipes local data and cached user state, the other
 * clears the device binding kept in the cached user info.
 */
package com.eldevik.library.setting;

import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.utils.FileUtils;

class SettingModel {
    public static void clearLocalData() {
        // 清空数据库、文件
        clearDatabase();
        clearFiles();
        // 清空登出时需清理的SharedPreferences
        PreferencesManager.clearSharedPreferencesOnLogout();
        // 清空缓存的用户数据
        UserInfo.clearUserInfo();
        // 重置活跃状态
        BaseActivity.isActive = 0;
    }

    /**
     * Empties the bound MAC and resets isupload to 0, then commit saves both changes to the user
     * record.
     */
    public static void saveUnbindInfo() {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setBindMac("");
        userInfo.setIsupload(0);
        userInfo.commit();
    }

    private static void clearFiles() {
        FileUtils.deleteAllFiles();
    }

    /**
     * Only Cursor and RecordPackage rows are deleted here.
     */
    private static void clearDatabase() {
        Cursor.deleteAllCursors();
        RecordPackage.deleteAllRecordPackages();
    }
}
