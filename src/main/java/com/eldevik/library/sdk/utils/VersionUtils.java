/*
 * Returns versionName from the package info of the app's own package, or an empty string when the
 * package manager can't find that package.
 */
package com.eldevik.library.sdk.utils;

import android.content.pm.PackageManager;

import com.eldevik.library.sync.MyApp;

public class VersionUtils {

    public static String getVersion() {
        try {
            return MyApp.get().getPackageManager().getPackageInfo(MyApp.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
