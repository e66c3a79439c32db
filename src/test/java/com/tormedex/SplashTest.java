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
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.logo.LogoActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private File cover;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        cover = new File(SdCardUtils.getRootPath() + "/.ishugui/cover/" + AppUtils.getCoverKey(AppConst.getApp()) + ".cover");
    }

    /** First launch online: startup data stored, guide, built-in books, then the main screen. */
    private LogoActivity firstLaunch() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        SpUtils sp = SpUtils.getInstance(logo);
        assertTrue(TestSupport.settle(() -> cover.exists() && !sp.getUserId().isEmpty(), 8000));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.logo_guide).getVisibility());
        logo.findViewById(R.id.guide_start).performClick();
        assertTrue(TestSupport.settle(() -> sp.getBoolean("isAppInitialized"), 5000));
        return logo;
    }

    @Test
    public void firstLaunchStoresStartupDataAndBuiltinBooks() throws Exception {
        LogoActivity logo = firstLaunch();
        assertTrue(SpUtils.getInstance(logo).getUserId().startsWith("u"));
        assertEquals(TestSupport.server().url() + "page/featured?ps=recommend",
                UtilDzpay.getDefault().getPrefString(logo, "url_featuredurl"));
        assertTrue(UtilDzpay.getDefault().getPrefString(logo, "url_free_url").endsWith("page/free?ps=free"));
        assertEquals("1", SpUtils.getInstance(logo).getBuildInfo());
        assertEquals("Star Harbor", BookDbHelper.findBook(logo, "11001").bookname);
        assertEquals(2, BookDbHelper.getBookList(logo).size());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }
}
