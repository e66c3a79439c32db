/*
 * Static holder for the Application instance, set by AppContext.onCreate; getApp returns null
 * before that runs.
 */
package com.tormedex;

import android.app.Application;

/**
 * 全局常量与应用实例
 */
public class AppConst {
    private static Application app;
    public static String openBookUri;

    public static Application getApp() {
        return app;
    }

    static void setApp(Application application) {
        app = application;
    }

    /**
     * 重新读取依赖运行中应用的数据; 用户 id 不在此缓存,ApiClient 每次调用时从 SpUtils 读取
     */
    public static void initOnStart() {
    }
}
