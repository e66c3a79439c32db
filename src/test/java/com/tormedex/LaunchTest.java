/*
 * Checks a first launch with no network: the splash screen shows its guide, and the start button
 * opens the main screen and finishes the splash. The app is then marked initialized, and the main
 * screen comes up with its current tab selected.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.logo.LogoActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void offlineFirstLaunchShowsGuideThenMain() {
        TestSupport.network(-1);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Lets the splash's posted work run for 100 ms before the guide is checked.
        TestSupport.settle(() -> false, 100);
        assertEquals(View.VISIBLE, logo.findViewById(R.id.logo_guide).getVisibility());

        logo.findViewById(R.id.guide_start).performClick();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        // The initialized flag is not set at once, so the test waits up to 5000 ms for it.
        assertTrue(TestSupport.settle(() -> SpUtils.getInstance(logo).getBoolean("isAppInitialized"), 5000));
        // Starting the main screen from the captured intent sets the static instance used below.
        Robolectric.buildActivity(Main2Activity.class, next).setup();
        assertTrue(Main2Activity.mInstance.getCurrentTbView().isSelected());
    }
}
