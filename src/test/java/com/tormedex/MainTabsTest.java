/*
 * Checks the main screen's two tab pages under Robolectric: each tab's WebView loads the URL kept
 * in prefs, tab taps switch or refresh pages, search buttons start SearchActivity, bus events
 * reload pages, and links in a page are either handed to LogoActivity or left to the page. setUp
 * turns Wi-Fi on and writes both page URLs before any activity exists, and each test may change
 * the network or a URL before it calls start(). The helpers go from a fragment tag to its view,
 * then to the WebView inside its DzCacheLayout, then to the last URL Robolectric's WebView shadow
 * recorded, which is only recorded and never fetched.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.search.SearchActivity;
import com.tormedex.event.EventBusUtils;
import com.tormedex.fragment.main.MainRecommendFragment;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.sonic.DzCacheLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.logo.LogoActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Both values end with the ps parameter the recommend fragment later reports through getPS;
     * the v=2 and v=3 suffixes added in tests tell each new load apart from the one before it.
     */
    private static final String FEATURED = "http://127.0.0.1:9/page/featured?ps=recommend";
    private static final String FREE = "http://127.0.0.1:9/page/free?ps=free";
    private ActivityController<Main2Activity> controller;
    private Main2Activity main;

    @Before
    public void setUp() {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        url("url_featuredurl", FEATURED);
        url("url_free_url", FREE);
    }

    /** The page urls as the 230 reply stores them. */
    private static void url(String key, String value) {
        // Writes to UtilDzpay's pref store, which the tabs read when they load, so a changed value
        // shows up at the next load without rebuilding the activity.
        UtilDzpay.getDefault().setPrefString(AppConst.getApp(), key, value);
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the controller is kept so a
        // test can pause and resume the same activity later.
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
    }

    private View tab(String tag) {
        // Throws NullPointerException if no fragment carries the tag or its view has not been
        // created yet.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private WebView web(String tag) {
        return ((DzCacheLayout) tab(tag).findViewById(R.id.dzCacheLayout)).getWebView();
    }

    private String loaded(String tag) {
        // Only loadUrl calls change this value; reload() calls are counted apart, which is why the
        // events test checks getReloadInvocations for the free tab.
        return shadowOf(web(tag)).getLastLoadedUrl();
    }

    @Test
    public void eachTabLoadsItsUrlAndAnOfflineTabLoadsAgainOnResume() {
        // The activity is created offline and the first load still happens; the steps after the
        // resume show that this tab loads its URL again once it resumes with a network.
        TestSupport.network(-1);
        start();
        assertEquals(FEATURED, loaded("MainRecommendFragment"));
        assertTrue(main.findViewById(R.id.tab_recommend).isSelected());

        url("url_featuredurl", FEATURED + "&v=2");
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // The URL was changed before this, so a load on resume is seen as FEATURED&v=2 rather than
        // the unchanged FEATURED.
        controller.pause().resume();
        assertEquals(FEATURED + "&v=2", loaded("MainRecommendFragment"));

        main.findViewById(R.id.tab_free).performClick();
        assertTrue(main.findViewById(R.id.tab_free).isSelected());
        assertEquals(FREE, loaded("MainFreeFragment"));
        // Switching tabs hides the recommend fragment instead of removing it, so it still answers
        // getPS with recommend, the ps value in its URL.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainRecommendFragment").isHidden());
        assertEquals("recommend", ((MainRecommendFragment) main.getSupportFragmentManager()
                .findFragmentByTag("MainRecommendFragment")).getPS());
    }

    @Test
    public void searchButtonsOpenSearchAndTheFreeOneTakesOneTapASecond() {
        start();
        tab("MainRecommendFragment").findViewById(R.id.title_search).performClick();
        // getNextStartedActivity takes the intent off the queue, so the free tab's check below
        // sees only the starts made after this one.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.tab_free).performClick();
        View search = tab("MainFreeFragment").findViewById(R.id.title_search);
        // Two taps with no clock change in between: only the first starts SearchActivity, so the
        // second getNextStartedActivity finds the queue empty.
        search.performClick();
        search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingTheSelectedTabRefreshesAtMostEvery500msWithTheTabAnimating() {
        start();
        View tabView = main.findViewById(R.id.tab_recommend);
        // Moves the looper clock past the 500 ms window after start, so the first tap below counts
        // as a refresh.
        TestSupport.advance(600);
        url("url_featuredurl", FEATURED + "&v=2");
        tabView.performClick();
        assertEquals(FEATURED + "&v=2", loaded("MainRecommendFragment"));
        assertNotNull(tabView.getAnimation());
        WebView web = web("MainRecommendFragment");
        // Calls the WebViewClient the app set, as a WebView would on finishing a page; the tab's
        // animation ends even though the URL passed is not the one loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, FEATURED);
        assertNull(tabView.getAnimation());

        url("url_featuredurl", FEATURED + "&v=3");
        // A second tap with no clock advance falls inside 500 ms: the v=3 URL is not loaded, and
        // after 4 s no animation is left on the tab.
        tabView.performClick();
        assertEquals(FEATURED + "&v=2", loaded("MainRecommendFragment"));
        TestSupport.advance(4000);
        assertNull(tabView.getAnimation());

        TestSupport.network(-1);
        // By now more than 500 ms have passed, so the throttle is not what blocks this tap: with
        // no network it shows the net_work_notuse toast and the loaded URL stays v=2.
        tabView.performClick();
        assertEquals(main.getString(R.string.net_work_notuse), ShadowToast.getTextOfLatestToast());
        assertEquals(FEATURED + "&v=2", loaded("MainRecommendFragment"));
    }

    @Test
    public void eventsReloadTheTabsOrReportAMissingChapterList() {
        start();
        // The free tab is opened first, so the recommend tab is hidden when event 30005 for
        // MainShelfPresenterImpl reloads it with the new URL.
        main.findViewById(R.id.tab_free).performClick();
        url("url_featuredurl", FEATURED + "&v=2");
        EventBusUtils.sendMessage(30005, "MainShelfPresenterImpl", null);
        assertEquals(FEATURED + "&v=2", loaded("MainRecommendFragment"));

        EventBusUtils.sendMessage(30125, "type_turndzrecharge", null);
        // Event 30125 with type_turndzrecharge makes the free tab's WebView reload exactly once.
        assertEquals(1, shadowOf(web("MainFreeFragment")).getReloadInvocations());

        EventBusUtils.sendMessage(50001, Main2Activity.class.getName(), null);
        assertEquals(main.getString(R.string.chapter_list_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownSchemeLinksGoToLogoActivityAndWebLinksStayInThePage() {
        start();
        WebView web = web("MainRecommendFragment");
        // A link in the app's own scheme is claimed (true) and passed, as the data of an intent,
        // to LogoActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ishugui://goto.reader?bookId=11001"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(Uri.parse("ishugui://goto.reader?bookId=11001"), link.getData());
        // An http link returns false, so the WebView loads it itself, and the null below shows
        // that no activity was started for it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/page/other"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
