/*
 * Records an app resume or pause as one info log line, e.g. "user grow RESUME".
 */
package com.tormedex.model;

import com.tormedex.lib.utils.ALog;

/**
 * 用户成长记录,写入日志
 */
public class UserGrow {
    public enum EnumUserGrowAction {
        RESUME, PAUSE
    }

    public static void record(EnumUserGrowAction action) {
        ALog.info("user grow " + action);
    }
}
