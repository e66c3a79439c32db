/*
 * Blinks a tab view as a loading indicator until told to stop.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tormedex.lib.utils.ALog;

/**
 * 底部 tab 的加载动画
 */
public class TabController {
    /**
     * May be null, in which case every method does nothing.
     */
    private final View tabView;

    public TabController(Activity activity, View tabView) {
        this.tabView = tabView;
    }

    public void startLoading(int from) {
        ALog.debug("tab startLoading from=" + from);
        // A view already running any animation is left alone, so repeated calls do not restart the
        // blink.
        if (tabView == null || tabView.getAnimation() != null) {
            return;
        }
        // Fades from full opacity to 30% in 500 ms and back again, repeating until stopLoading
        // clears it.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        tabView.startAnimation(blink);
    }

    public void stopLoading() {
        if (tabView != null) {
            tabView.clearAnimation();
        }
    }

    public void release() {
        stopLoading();
    }
}
