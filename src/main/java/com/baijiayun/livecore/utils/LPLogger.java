/*
 * Passes debug and error messages straight to Android's Log with the given tag.
 */
package com.baijiayun.livecore.utils;

import android.util.Log;

public class LPLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
