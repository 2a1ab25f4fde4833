/*
 * Maps the Android log levels onto static methods that each pass the message through
 * String.valueOf, so a null message is logged as the text "null" instead of reaching Log.
 */
package com.brivovia.gamecenter.util;

import android.util.Log;

/**
 * Tag-less logging facade: every line goes to android.util.Log under one fixed tag.
 */
public class LogUtils {

    private static final String TAG = "BrivoVia";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Log appends the throwable's stack trace after the message.
     */
    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
