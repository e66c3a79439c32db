package com.iss.view.common;

import android.widget.Toast;

import com.tormedex.AppConst;

/**
 * Stand-in for the maker's view library: short Toasts over the application context.
 */
public class ToastUtils {
    public static void show(int resId) {
        showShort(AppConst.getApp().getString(resId));
    }

    public static void showToast(String text) {
        showShort(text);
    }

    public static void showShort(String text) {
        Toast.makeText(AppConst.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
