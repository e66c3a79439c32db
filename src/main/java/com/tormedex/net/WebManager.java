/*
 * Exposes this object to page scripts as dzApp on one WebView; initJsBridge must run before pages
 * can call it, and destory removes the binding.
 */
package com.tormedex.net;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView 的 JS 桥
 */
public class WebManager {
    private static final String BRIDGE_NAME = "dzApp";
    private final WebView webView;
    private final String from;

    public WebManager(Activity activity, WebView webView, String from) {
        this.webView = webView;
        this.from = from;
    }

    public void initJsBridge() {
        // JavaScript is turned on here because page scripts cannot reach the bridge without it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * 页面可读取的来源
     */
    @JavascriptInterface
    public String getFrom() {
        return from;
    }

    public void destory() {
        webView.removeJavascriptInterface(BRIDGE_NAME);
    }
}
