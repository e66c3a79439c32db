/*
 * Null-safe file checks: a null path gives false instead of an exception.
 */
package com.tormedex.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
