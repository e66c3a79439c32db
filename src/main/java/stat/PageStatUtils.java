/*
 * Helpers for page statistics: a log map stamped with the current time, and the ps query value of
 * a URL.
 */
package stat;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 页面统计
 */
public class PageStatUtils {
    public static HashMap<String, String> createLogMap() {
        HashMap<String, String> map = new HashMap<>();
        // The time is stored as epoch milliseconds in a decimal string.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * url 的页面统计值 (参数 ps)
     */
    public static String getPs(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String ps = Uri.parse(url).getQueryParameter("ps");
        // A URL without ps yields an empty string rather than null; for example, a?ps=home gives
        // home.
        return ps == null ? "" : ps;
    }
}
