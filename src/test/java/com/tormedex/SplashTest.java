/*
 * Drives LogoActivity under Robolectric against the local BookServer: a first launch registers a
 * user, stores the page URLs and built-in books and, after the guide, starts Main2Activity; later
 * launches show the cached ad, and a failed request still ends on the main screen. Work the app
 * does on other threads is awaited with TestSupport.settle, which polls while playing the main
 * looper, and countdowns are driven with TestSupport.advance. Prefs and the book database carry
 * over between activities built in the same test, which is how the later-launch tests see what the
 * first launch stored.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.utils.AppUtils;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.SdCardUtils;
import com.tormedex.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.logo.LogoActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private File cover;

    @Before
    public void setUp() throws Exception {
        // server() also sets the app's server address and mounts external storage, which the cover
        // file below needs.
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // The cached splash image; firstLaunch takes its existence, together with a stored user
        // id, as the sign that the startup reply was handled.
        cover = new File(SdCardUtils.getRootPath() + "/.ishugui/cover/" + AppUtils.getCoverKey(AppConst.getApp()) + ".cover");
    }

    /** First launch online: startup data stored, guide, built-in books, then the main screen. */
    private LogoActivity firstLaunch() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        SpUtils sp = SpUtils.getInstance(logo);
        // The 8 s limit is real time, since settle sleeps 20 ms between looper passes while the
        // app talks to the server.
        assertTrue(TestSupport.settle(() -> cover.exists() && !sp.getUserId().isEmpty(), 8000));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.logo_guide).getVisibility());
        // Only after this tap does isAppInitialized turn true; the started intents are left in the
        // queue for the caller to check.
        logo.findViewById(R.id.guide_start).performClick();
        assertTrue(TestSupport.settle(() -> sp.getBoolean("isAppInitialized"), 5000));
        return logo;
    }

    @Test
    public void firstLaunchStoresStartupDataAndBuiltinBooks() throws Exception {
        LogoActivity logo = firstLaunch();
        // The server registers a user only when the request carries no user id, naming it u
        // followed by a counter, as u1000 for the first user it registers.
        assertTrue(SpUtils.getInstance(logo).getUserId().startsWith("u"));
        // url() ends with a slash, so the stored value is the base followed directly by
        // page/featured?ps=recommend, with no doubled slash.
        assertEquals(TestSupport.server().url() + "page/featured?ps=recommend",
                UtilDzpay.getDefault().getPrefString(logo, "url_featuredurl"));
        assertTrue(UtilDzpay.getDefault().getPrefString(logo, "url_free_url").endsWith("page/free?ps=free"));
        // Build info "1" goes with the built-in books being stored; the guide-first test below
        // shows the other state, where it holds a JSON list.
        assertEquals("1", SpUtils.getInstance(logo).getBuildInfo());
        assertEquals("Star Harbor", BookDbHelper.findBook(logo, "11001").bookname);
        assertEquals(2, BookDbHelper.getBookList(logo).size());
        // firstLaunch read none of the started intents, and the first one in the queue is the move
        // to the main screen.
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theGuideTappedBeforeTheAnswerLeavesTheBooksToTheNextLaunch() throws Exception {
        SpUtils sp = SpUtils.getInstance(AppConst.getApp());
        // With every reply 1.5 s late, the guide is tapped before the startup reply arrives.
        TestSupport.server().setDelay(1500);
        try {
            Robolectric.buildActivity(LogoActivity.class).setup().get().findViewById(R.id.guide_start).performClick();
            assertTrue(TestSupport.settle(() -> sp.getBoolean("isAppInitialized"), 5000));
            // The reply lands after initialisation, and build info then holds the book list as
            // JSON text instead of "1".
            assertTrue(TestSupport.settle(() -> sp.getBuildInfo().startsWith("["), 8000));
        } finally {
            // The server lives for the whole JVM, so the delay is reset even when an assertion
            // fails; otherwise later tests would be slowed.
            TestSupport.server().setDelay(0);
        }
        String userId = sp.getUserId();
        // The next launch finds that list and stores the books, turning build info to "1"; waiting
        // for the skip button gives it time to finish.
        LogoActivity next = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(TestSupport.settle(() -> next.findViewById(R.id.logo_skip).isShown(), 5000));
        assertEquals("1", sp.getBuildInfo());
        assertEquals(2, BookDbHelper.getBookList(next).size());
        // the next launch sends the stored user id: no second user is registered
        assertEquals(userId, sp.getUserId());
    }

    @Test
    public void laterLaunchShowsTheCachedAdWithSkipAndItsAction() throws Exception {
        // firstLaunch leaves the ad data and its image cached, so this second launch can show
        // them.
        firstLaunch();
        LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(TestSupport.settle(() -> splash.findViewById(R.id.logo_ad).isShown(), 5000));
        assertNotNull(((ImageView) splash.findViewById(R.id.logo_image)).getDrawable());
        Button skip = splash.findViewById(R.id.logo_skip);
        // One second of looper time lets the countdown tick before its text is read.
        TestSupport.advance(1000);
        // count_down_time 5 gives a countdown long enough to skip
        assertTrue(skip.getText().toString().endsWith("s | 跳过"));
        assertTrue(skip.isEnabled());
        // Skipping goes straight to Main2Activity without waiting out the countdown.
        skip.performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(TestSupport.settle(() -> again.findViewById(R.id.logo_ad).isShown(), 5000));
        // A third launch in the same test: tapping the ad opens its action URL, which the server
        // built from its base and ad/1001, stores the ad id under last_id and finishes the splash.
        again.findViewById(R.id.logo_image).performClick();
        Intent ad = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(TestSupport.server().url() + "ad/1001", ad.getDataString());
        assertEquals("ad1001", UtilDzpay.getDefault().getPrefString(again, "last_id"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void serverDownShowsTheFailureAndStillReachesMain() throws Exception {
        // Marking the app initialised skips the guide, so the splash goes straight to its startup
        // request, which fails against the closed port.
        SpUtils.getInstance(AppConst.getApp()).putBoolean("isAppInitialized", true);
        TestSupport.serverDown();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(TestSupport.settle(() -> logo.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast())
                && logo.findViewById(R.id.logo_skip).isShown(), 5000));
        // the built-in logo, a 3 s countdown too short to skip, then the main screen
        assertFalse(logo.findViewById(R.id.logo_ad).isShown());
        assertFalse(((Button) logo.findViewById(R.id.logo_skip)).isEnabled());
        // 4 s of looper time outlasts the 3 s countdown, after which Main2Activity is started
        // without a tap.
        TestSupport.advance(4000);
        assertEquals(Main2Activity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookActionOpensItsDetailAndAnAdActionItsUrl() throws Exception {
        SpUtils.getInstance(AppConst.getApp()).putBoolean("isAppInitialized", true);
        // With the network off, the actions below are fed straight to a new LogoPresenter, with
        // the activity as both arguments, instead of coming from a reply.
        TestSupport.network(-1);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        new app.logo.LogoPresenter(logo, logo).onLogoAction("{\"type\":\"1\",\"id\":\"77\"}",
                new org.json.JSONObject("{\"type\":\"1\",\"id\":\"77\"}"), "1");
        Intent detail = shadowOf(logo).getNextStartedActivity();
        assertEquals("77", detail.getStringExtra("bookId"));
        // The detail screen built from that very intent shows 77 as its name, so the bookId extra
        // reaches BookDetailActivity.
        android.app.Activity shown = Robolectric.buildActivity(com.tormedex.activity.detail.BookDetailActivity.class, detail).setup().get();
        assertEquals("77", ((android.widget.TextView) shown.findViewById(R.id.detail_name)).getText().toString());

        String adAction = "{\"type\":\"10\",\"p_type\":\"11\",\"id\":\"9\",\"url\":\"https://ads.invalid/9\"}";
        LogoActivity other = Robolectric.buildActivity(LogoActivity.class).setup().get();
        new app.logo.LogoPresenter(other, other).onLogoAction(adAction, new org.json.JSONObject(adAction), "10");
        // A type 10 action with a url starts one view of that url; the null after it shows that
        // nothing else was started.
        assertEquals("https://ads.invalid/9", shadowOf(other).getNextStartedActivity().getDataString());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
