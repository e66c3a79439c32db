/*
 * Checks the state of the primary external storage and gives its root path.
 */
package com.tormedex.utils;

import android.os.Environment;

/**
 * 外部存储
 */
public class SdCardUtils {
    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not as writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootPath() {
        // Returned whatever the mount state is; no check is made here.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
