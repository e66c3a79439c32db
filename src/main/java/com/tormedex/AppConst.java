package com.tormedex;

import android.app.Application;

import com.tormedex.utils.SpUtils;

/**
 * 全局常量与应用实例
 */
public class AppConst {
    private static Application app;
    public static String openBookUri;
    private static String userId;

    public static Application getApp() {
        return app;
    }

    static void setApp(Application application) {
        app = application;
        initOnStart();
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * 重新读取依赖运行中应用的数据
     */
    public static void initOnStart() {
        userId = SpUtils.getInstance(app).getUserId();
    }
}
