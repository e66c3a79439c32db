/*
 * Puts a WebView, created in code and filling the layout, inside a pull-to-refresh container and
 * passes page events to two optional listeners. The WebViewClient stops the refresh spinner when a
 * page finishes or fails. It lets the web listener decide URL overrides and see finished pages,
 * and tells the recommend listener about finished loads and main-frame errors. A pull goes to the
 * recommend listener if one is set, otherwise it reloads the page. After release the WebView is
 * destroyed and the layout can no longer load pages.
 */
package com.tormedex.sonic;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 下拉刷新中的 WebView
 */
public class DzCacheLayout extends SwipeRefreshLayout {

    public interface OnWebLoadListener {
        boolean shouldOverrideUrl(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    public interface OnRecommendListener {
        void onLoadFinished();

        void onLoadError();

        void onRefreshRequested();
    }

    private final WebView webView;
    private OnWebLoadListener webLoadListener;
    private OnRecommendListener recommendListener;

    public DzCacheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no web listener every URL loads in the WebView itself; a true result from
                // the listener stops the WebView loading it.
                return webLoadListener != null && webLoadListener.shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
                if (webLoadListener != null) {
                    webLoadListener.onPageFinished(view, url);
                }
                if (recommendListener != null) {
                    recommendListener.onLoadFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                setRefreshing(false);
                // Errors from subresources such as images still stop the spinner but are not
                // reported as load errors.
                if (recommendListener != null && request.isForMainFrame()) {
                    recommendListener.onLoadError();
                }
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (recommendListener != null) {
                    recommendListener.onRefreshRequested();
                } else {
                    // Without a recommend listener a pull simply reloads the current page.
                    reload();
                }
                // The spinner is hidden at once instead of staying up for the whole reload.
                setRefreshing(false);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void setOnWebLoadListener(OnWebLoadListener listener) {
        webLoadListener = listener;
    }

    public void setRecommendListener(OnRecommendListener listener) {
        recommendListener = listener;
    }

    /**
     * Loading stops and the client is detached before the view is removed and destroyed, so this
     * layout's client gets no further callbacks during teardown.
     */
    public void release() {
        webView.stopLoading();
        webView.setWebViewClient(null);
        removeView(webView);
        webView.destroy();
    }
}
