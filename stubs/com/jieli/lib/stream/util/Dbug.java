/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): its log helper, which
 * writes to android.util.Log.
 */
package com.jieli.lib.stream.util;

import android.util.Log;

public class Dbug {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
