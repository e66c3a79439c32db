/*
 * Decides whether a URL clicked in a web page belongs to the app. A URL whose scheme is in
 * AppUtils.getSchemes opens LogoActivity with the URL as intent data, and the method returns true.
 * Any other URL returns false, so the WebView loads it.
 */
package com.tormedex.sonic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tormedex.lib.utils.ALog;
import com.tormedex.utils.AppUtils;

import app.logo.LogoActivity;

/**
 * 网页中的链接: 应用自己的 scheme 交给 LogoActivity,网页链接留在 WebView
 */
public class WebLoadHandler {
    public static boolean handleUrl(Activity activity, boolean fromMain, WebView view, String url, String pageName, String extra) {
        Uri uri = Uri.parse(url);
        // A null activity also returns false, which leaves the URL to the WebView.
        if (activity == null || !AppUtils.getSchemes(activity).contains(uri.getScheme())) {
            return false;
        }
        ALog.info("handleUrl page=" + pageName + " url=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, activity, LogoActivity.class);
        activity.startActivity(intent);
        return true;
    }
}
