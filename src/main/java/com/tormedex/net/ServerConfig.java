/*
 * Chooses the server base url: a saved value wins, otherwise the server_url string resource is
 * used.
 */
package com.tormedex.net;

import android.content.Context;
import android.text.TextUtils;

import com.ishugui.R;
import com.tormedex.AppConst;
import com.tormedex.utils.SpUtils;

/**
 * 服务器地址: 保存的地址设置,没有时用资源里的默认地址
 */
public class ServerConfig {
    private static final String KEY_SERVER_IP = "available_ip_v1";

    public static String getBasicUrl() {
        String url = SpUtils.getInstance(AppConst.getApp()).getString(KEY_SERVER_IP);
        if (TextUtils.isEmpty(url)) {
            url = AppConst.getApp().getString(R.string.server_url);
        }
        // A trailing slash is added when missing so the code is appended as a path segment, e.g. a
        // base ending in api becomes api/ before 230 is added.
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setServerIp(Context context, String serverIp) {
        SpUtils.getInstance(context).putString(KEY_SERVER_IP, serverIp);
    }
}
