package com.tormedex.pay.mapping;

import android.content.Context;

import com.tormedex.lib.utils.ALog;

import java.util.Map;

/**
 * Stand-in for the pay SDK's bridge (billing is not rebuilt). Its prefs are real
 * SharedPreferences; the config calls answer the defaults and the operations are only recorded
 * in the log: nothing is paid here.
 */
public class UtilDzpay {
    private static final UtilDzpay INSTANCE = new UtilDzpay();

    public static UtilDzpay getDefault() {
        return INSTANCE;
    }

    public void setPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getPrefString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public long confGetLong(Context context, String group, String key, long defValue) {
        return defValue;
    }

    public void operation(Context context, int action, Map<String, Object> params, Object callback) {
        record("operation " + action + " " + params);
    }

    public void setRequestPubParams(Context context, Map<String, String> params) {
        record("pubParams " + params);
    }

    public void confMarkSetInfo(String info) {
        record("confMarkSetInfo " + info);
    }

    public void confCheckElseDown(Context context, long delay) {
        record("confCheckElseDown " + delay);
    }

    private void record(String what) {
        ALog.info("dzpay " + what);
    }

    private android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("dzpay", Context.MODE_PRIVATE);
    }
}
