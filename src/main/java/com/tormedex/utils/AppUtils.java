/*
 * Static helpers for app-level identifiers taken from the package name and string resources.
 */
package com.tormedex.utils;

import android.content.Context;

import com.ishugui.R;

import java.util.Arrays;
import java.util.List;

/**
 * 应用信息
 */
public class AppUtils {
    /**
     * 应用声明的链接 scheme
     */
    public static List<String> getSchemes(Context context) {
        // Three entries, the last read from resources; the check in WebLoadHandler uses exact,
        // case-sensitive matching.
        return Arrays.asList("books", "openbook", context.getString(R.string.single_scheme));
    }

    /**
     * 启动图的文件名
     */
    public static String getCoverKey(Context context) {
        // For example, a package a.b.c gives a_b_c_logo.
        return context.getPackageName().replace('.', '_') + "_logo";
    }
}
