/*
 * Thin wrappers over android.util.Log at debug, info and error level, using the tag "Logger"
 * unless one is given. String.valueOf turns a null message into the text "null".
 */
package com.rallevel.yzy.logger;

import android.util.Log;

/**
 * 日志，android.util.Log 的简写
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
