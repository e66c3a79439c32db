/*
 * Image view that sorts taps by horizontal position into page turns and menu toggles for a comic
 * listener.
 */
package com.tormedex.view.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 漫画图片: 点击中间三分之一开关菜单,两侧翻页
 */
public class ActionImageView extends ImageView {
    private ComicActionListener listener;

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionListener(ComicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // For example, with width 900 a tap below x 300 turns back, one above 600 turns
            // forward, and 300 to 600 inclusive toggles the menu.
            float third = getWidth() / 3f;
            if (event.getX() < third) {
                listener.onTurnPage(-1);
            } else if (event.getX() > 2 * third) {
                listener.onTurnPage(1);
            } else {
                listener.onMenuClick();
            }
        }
        // Consumes every event, including the down, so that ACTION_UP is delivered; with no
        // listener, touches are still swallowed.
        return true;
    }
}
