/*
 * Static logging helpers that write every message under one fixed tag; log and info make the same
 * info-level call.
 */
package com.tormedex.lib.utils;

import android.util.Log;

/**
 * 日志工具,写到 android.util.Log
 */
public class ALog {
    private static final String TAG = "ishugui";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * String.format runs before logging, so a format that does not match args throws here.
     */
    public static void debugFormat(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Both stack trace methods log at error level, with the throwable's string as the message.
     */
    public static void printStackTrace(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
