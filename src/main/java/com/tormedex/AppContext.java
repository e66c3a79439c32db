package com.tormedex;

import android.app.Application;

/**
 * 应用入口
 */
public class AppContext extends Application {
    // 非 Wi-Fi 下是否允许加载漫画图片
    public static boolean enableLoadNotWifi;
    // 非 Wi-Fi 提示是否已显示
    public static boolean isWifiDialogShow;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so AppConst.getApp is usable by everything after it.
        AppConst.setApp(this);
    }
}
