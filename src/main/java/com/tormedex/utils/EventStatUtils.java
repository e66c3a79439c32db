/*
 * Records statistic events only as log lines. Every overload ends in the four-argument logEvent,
 * which writes the event name, map and count.
 */
package com.tormedex.utils;

import android.content.Context;

import com.tormedex.lib.utils.ALog;

import java.util.Map;

/**
 * 事件统计,写入日志
 */
public class EventStatUtils {
    public static void logEvent(Context context, String event) {
        // Defaults to no map and a count of 1.
        logEvent(context, event, null, 1);
    }

    public static void logEvent(Context context, String event, Map<String, String> map, long count) {
        ALog.info("stat event=" + event + " map=" + map + " count=" + count);
    }

    public static void logEventWithMap(Context context, String event, Map<String, String> map, int count) {
        logEvent(context, event, map, count);
    }

    public static void logEventWithLabel(Context context, String event, String label, int count) {
        // The label is appended to the event name; for example, event read with label open gives
        // read:open.
        logEvent(context, event + ":" + label, null, count);
    }

    public static void logRegister(Context context) {
        logEvent(context, "register");
    }
}
