/*
 * Thin wrappers over android.util.Log that write debug, info and warning lines under the fixed tag
 * Suite unless a tag is given.
 */
package com.garvinex.suite.utils.log;

import android.util.Log;

/**
 * Logcat output under one default tag.
 */
public class Logger {

    private static final String TAG = "Suite";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text null, so every overload below logs a
        // null message as that text.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
