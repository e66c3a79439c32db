/*
 * Shows a web page inside a cached web layout under a title bar, and opens the search screen from
 * that title bar. inflate picks the layout, initView registers the fragment for events and binds
 * the views, and initData attaches the JavaScript bridge and loads the page URL. If the device is
 * offline at that first load, needsReload is set, and the next onResume with a connection loads
 * the URL again. A matching event reloads the current page. The layout is released when the view
 * is destroyed, and event registration is dropped in onDestroy.
 */
package com.tormedex.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.logo.UrlProvider;

import com.tormedex.activity.search.SearchActivity;
import com.tormedex.event.EventBusUtils;
import com.tormedex.event.EventMessage;
import com.tormedex.lib.utils.ALog;
import com.tormedex.net.WebManager;
import com.tormedex.sonic.DzCacheLayout;
import com.tormedex.sonic.WebLoadHandler;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.view.DianZhongCommonTitle;
import com.tormedex.view.DianZhongCommonTitleStyle2;
import com.tormedex.view.DianZhongCommonTitleStyle3;
import com.ishugui.R;

public class MainFreeFragment extends AbsFragment {


    private DzCacheLayout cacheLayout;
    private DianZhongCommonTitle commonTitle;
    private DianZhongCommonTitleStyle2 titleStyle2;
    private DianZhongCommonTitleStyle3 titleStyle3;


    private UrlProvider urlProvider;
    private String url;
    private boolean needsReload;

    // Time of the last search click, used to ignore repeated clicks within one second
    private long lastClickTime = 0L;


    @Override
    protected View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate;
        String commonTitleStyle = "style3";
        // Because the style is the fixed literal "style3", the style-3 layout is inflated; the
        // other branches select the style-2 or plain layout for other values.
        switch (commonTitleStyle) {
            case "style2":
                 inflate = inflater.inflate(R.layout.fragment_main_free_style2, container, false);
                break;
            case "style3":
                inflate = inflater.inflate(R.layout.fragment_main_free_style3, container, false);
                break;
            default:
                inflate = inflater.inflate(R.layout.fragment_main_free, container, false);
                break;
        }
        return inflate;
    }

    @Override
    protected void initView(View mBaseView) {
        // Registers the fragment so onEventMainThread receives messages; onDestroy undoes this.
        EventBusUtils.init(this);
        cacheLayout = mBaseView.findViewById(R.id.dzCacheLayout);
        // A title id that is absent from the inflated layout yields null, which is why setListener
        // checks each title before using it.
        commonTitle = mBaseView.findViewById(R.id.commontitle);
        titleStyle2 = mBaseView.findViewById(R.id.commontitlestyle2);
        titleStyle3 = mBaseView.findViewById(R.id.commontitlestyle3);
    }


    @Override
    protected void initData(View mBaseView) {

        // The JavaScript bridge is set up on the layout's web view before the first loadUrl, so
        // the page has it from the start.
        WebManager webManager = new WebManager(mActivity, cacheLayout.getWebView(), "from_main_store");
        webManager.initJsBridge();

        urlProvider = new UrlProvider(getActivity());

        url = urlProvider.getUrl("MainFreeFragment");
        cacheLayout.loadUrl(url);


        // An offline first load is remembered here, so onResume can retry it once a connection
        // returns.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            needsReload = true;
        }
    }


    @Override
    protected void setListener(View mBaseView) {
        if (commonTitle != null) {
            commonTitle.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three title listeners share lastClickTime, so a click on any of them
                    // within 1000 ms of the last accepted one is dropped; for example, after an
                    // accepted click at 5000, a click at 5800 is ignored and one at 6001 opens
                    // search.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                         SearchActivity.launch(getActivity());
                    }
                }
            });
        }
        if (titleStyle2 != null) {
            titleStyle2.setOper1Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                         SearchActivity.launch(getActivity());
                    }
                }
            });
        }
        if (titleStyle3 != null) {
            titleStyle3.setOper1Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                         SearchActivity.launch(getActivity());
                    }
                }
            });
        }
        cacheLayout.setOnWebLoadListener(new DzCacheLayout.OnWebLoadListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String str) {
                // URL navigation is handed to WebLoadHandler together with this class's simple
                // name, and its boolean result is returned as the override decision.
                return WebLoadHandler.handleUrl(getActivity(), true, view, str,
                        MainFreeFragment.class.getSimpleName(), "");
            }

            @Override
            public void onPageFinished(WebView view, String str) {

            }
        });
    }

    @Override
    public void onResume() {
        ALog.info("MainFreeFragment onResume");
        // The flag is cleared after the retry, so the page is loaded again only once, not on every
        // resume.
        if (needsReload && NetworkUtils.isNetworkConnected(getActivity())) {
            url = urlProvider.getUrl("MainFreeFragment");
            cacheLayout.loadUrl(url);
            needsReload = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.cancelRegistered(this);
    }

    @Override
    public void onEventMainThread(EventMessage message) {
        String action = message.getType();
        int requestCode = message.getRequestCode();
        // A refresh needs both the action type and request code 30125 to match; any other message
        // is ignored.
        if ("type_turndzrecharge".equals(action) && requestCode == 30125) {
            onRefreshFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was destroyed before initView bound the layout.
        if (cacheLayout != null) {
            cacheLayout.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }


    @Override
    public void onRefreshFragment() {
        super.onRefreshFragment();
        // Reloads the page that is already shown rather than asking the provider for a new URL.
        cacheLayout.reload();
    }


}
