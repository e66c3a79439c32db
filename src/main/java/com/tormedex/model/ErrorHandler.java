/*
 * Static helpers for a failed request and for leaving the reader.
 */
package com.tormedex.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;

/**
 * 请求失败与退出阅读的处理
 */
public class ErrorHandler {
    /**
     * 请求失败提示,可在后台线程调用
     */
    public static void onRequestFailed(final Activity activity) {
        // A toast has to be shown from the UI thread, so the call hops there even when it is
        // already on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 退出阅读: 主界面未运行时打开主界面
     */
    public static void handleExit(Activity activity) {
        // A non-null mInstance means the main screen already exists, so no new one is started.
        if (Main2Activity.mInstance == null) {
            activity.startActivity(new Intent(activity, Main2Activity.class));
        }
    }
}
