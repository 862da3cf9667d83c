/*
 * Static pass-throughs to Android's Log at info and warning level, with tag and message unchanged.
 */
package com.eldevik.run;

import android.util.Log;

public class RunLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
