/* Stand-in for Umeng's update agent: there is never a newer version, so update() finds nothing to offer. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
        // No update server: nothing newer than the installed version, so nothing is shown.
    }
}
