/*
 * Shows the recommendation web page and drives a loading indicator on the main activity's current
 * tab through a TabController. initView builds the controller, the JavaScript bridge and the URL
 * provider, and initData loads the first URL. setListener wires up search, URL handling and
 * callbacks from the web layout: a finished or failed load stops the indicator, and a refresh
 * request goes through refreshData. refreshData starts the indicator, throttles reloads, and stops
 * the indicator after four seconds. Events can reload the page or open the reader at a chapter.
 * The controller and layout are released with the view, and the web manager and event registration
 * are released in onDestroy.
 */
package com.tormedex.fragment.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import contract.PageStatProvider;

import app.logo.UrlProvider;

import stat.PageStatUtils;

import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.activity.search.SearchActivity;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.event.EventMessage;
import com.tormedex.lib.utils.ALog;
import com.tormedex.net.WebManager;
import com.tormedex.sonic.DzCacheLayout;
import com.tormedex.sonic.WebLoadHandler;
import com.tormedex.utils.EventStatUtils;
import com.tormedex.utils.TabController;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.view.DianZhongCommonTitle;
import com.iss.view.common.ToastUtils;
import com.ishugui.R;

/**
 * Also acts as the page-stat provider, and getPS reports a value derived from the last loaded URL.
 */
public class MainRecommendFragment extends AbsFragment implements PageStatProvider {


    private TabController tabController;

    private DzCacheLayout cacheLayout;
    private DianZhongCommonTitle commonTitle;


    private UrlProvider urlProvider;
    private WebManager webManager;
    private String url;
    private boolean needsReload;

    // Times of the last two refreshes, used to ignore refreshes closer than 500 ms
    private long[] refreshTimes = new long[2];


    @Override
    protected View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_recommend, container, false);
    }

    @Override
    protected void initView(View mBaseView) {

        ALog.debug("initView");
        EventBusUtils.init(this);
        cacheLayout = mBaseView.findViewById(R.id.dzCacheLayout);
        commonTitle = mBaseView.findViewById(R.id.commontitle);
        urlProvider = new UrlProvider(getActivity());

        // Reads the static Main2Activity.mInstance, so that activity must already exist when this
        // view is built.
        tabController = new TabController(getActivity(), Main2Activity.mInstance.getCurrentTbView());


        webManager = new WebManager(mActivity, cacheLayout.getWebView(), "from_main_store");
        webManager.initJsBridge();

        // This provider receives the fragment as its page-stat source, and it is the instance used
        // by initData, onResume, events and refreshData.
        urlProvider = new UrlProvider(getActivity(), this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabController != null) {
            tabController.release();
        }


        if (cacheLayout != null) {
            cacheLayout.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.cancelRegistered(this);
        if (webManager != null) {
            // The web manager outlives the view and is torn down only when the fragment itself is
            // destroyed.
            webManager.destory();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("onHiddenChanged", hidden + "");
        // The controller is released only on hide; showing the fragment again does not rebuild it
        // here.
        if (hidden && tabController != null) {
            tabController.release();
        }
    }


    @Override
    public void initData(View mBaseView) {


        url = urlProvider.getUrl("MainRecommendFragment");
        cacheLayout.setTag("MainRecommendFragment");
        cacheLayout.loadUrl(url);


        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            needsReload = true;
        }
    }


    @Override
    protected void setListener(View mBaseView) {
        commonTitle.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a search event on each click; unlike the free fragment, clicks here are not
                // throttled.
                EventStatUtils.logEvent(getActivity(), "b_recommend_seach", null, 1L);
                SearchActivity.launch(getActivity());
            }
        });
        cacheLayout.setOnWebLoadListener(new DzCacheLayout.OnWebLoadListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String str) {
                return WebLoadHandler.handleUrl(getActivity(), true, view, str,
                        MainRecommendFragment.class.getSimpleName(), "");
            }

            @Override
            public void onPageFinished(WebView view, String str) {

            }
        });

        cacheLayout.setRecommendListener(new DzCacheLayout.OnRecommendListener() {
            @Override
            public void onLoadFinished() {
                if (tabController != null) {
                    // Both a finished load and a failed load stop the tab loading indicator.
                    tabController.stopLoading();
                }
            }

            @Override
            public void onLoadError() {

                if (tabController != null) {
                    tabController.stopLoading();
                }
            }

            @Override
            public void onRefreshRequested() {
                // Refresh requests from the page take the same throttled path as tab refreshes.
                refreshData();
            }
        });

    }

    @Override
    public void onRefreshFragment() {
        super.onRefreshFragment();

        if (cacheLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls the web view to the top of the page before refreshing.
                    cacheLayout.getWebView().pageUp(true);
                    refreshData();

                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventMessage message) {
        String action = message.getType();
        int requestCode = message.getRequestCode();
        Bundle bundle = message.getBundle();
        switch (requestCode) {
            case 30005:
                // Request code 30005 reloads a fresh URL only when the action is
                // "MainShelfPresenterImpl".
                if ("MainShelfPresenterImpl".equals(action)) {
                    url = urlProvider.getUrl("MainRecommendFragment");
                    cacheLayout.loadUrl(url);
                }
                break;
            case 50001:
                if (Main2Activity.class.getName().equals(action)) {
                    // A missing bundle or catalog entry shows an error toast and opens nothing.
                    if (bundle == null) {
                        ToastUtils.show(R.string.chapter_list_error);
                        return;
                    }
                    CatelogInfo tempCatelogInfo = (CatelogInfo) bundle.getSerializable("catelog_info");
                    if (tempCatelogInfo == null) {
                        ToastUtils.show(R.string.chapter_list_error);
                        return;
                    }
                    // Sets the open source before entering the reader at the entry's current
                    // position.
                    tempCatelogInfo.openFrom = "com.ishugui.recommend";

                    ReaderUtils.intoReader(getActivity(), tempCatelogInfo, tempCatelogInfo.currentPos);

                }
                break;
            default:
                break;
        }

    }

    @Override
    public String getPS() {
        return PageStatUtils.getPs(url);
    }


    @Override
    public void onResume() {
        // Retries the initial load once after it failed for lack of a connection.
        if (needsReload && NetworkUtils.isNetworkConnected(getActivity())) {
            url = urlProvider.getUrl("MainRecommendFragment");
            cacheLayout.loadUrl(url);
            needsReload = false;
        }
        super.onResume();
    }

    public void refreshData() {
        try {
            ALog.debug("onRefresh");
            if (tabController != null) {
                // The indicator starts on every call, even when the reload below is skipped by the
                // throttle.
                tabController.startLoading(1);
            }
            // Shifts the two-slot window so slot 0 holds the previous refresh time and slot 1
            // holds now; for example, with a previous refresh at 10000, a call at 10300 fails
            // 10300 >= 10500 and is skipped, while a call at 10600 reloads.
            System.arraycopy(refreshTimes, 1, refreshTimes, 0, refreshTimes.length - 1);
            refreshTimes[refreshTimes.length - 1] = SystemClock.uptimeMillis();
            if (refreshTimes[1] >= refreshTimes[0] + 500) {
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    // No reload is made while the web view shows about:blank.
                    if (!"about:blank".equals(cacheLayout.getWebView().getUrl())) {
                        url = urlProvider.getUrl("MainRecommendFragment");
                        cacheLayout.loadUrl(url);
                    }
                } else {
                    ToastUtils.show(R.string.net_work_notuse);
                }
            }

            // Stops the indicator after 4000 ms even if no load callback arrives, so it does not
            // spin forever.
            cacheLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tabController != null) {
                        tabController.stopLoading();
                    }
                }
            }, 4000);
        } catch (Exception e) {
            // Any failure during refresh is logged and not rethrown.
            ALog.printException(e);
        }

    }


    /**
     * A message with what 10010 stops the indicator and releases the web layout.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10010) {
                if (tabController != null) {
                    tabController.stopLoading();
                }
                cacheLayout.release();
            }
        }
    };


}
