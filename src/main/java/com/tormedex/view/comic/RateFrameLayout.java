/*
 * A FrameLayout whose height is forced to its width times a ratio that can be set at runtime.
 */
package com.tormedex.view.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度 = 宽度 x 比例
 */
public class RateFrameLayout extends FrameLayout {
    private float rate;

    public RateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRate(float rate) {
        this.rate = rate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A rate of zero or less, which is the default, leaves the parent's height spec as it is.
        if (rate > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with rate 1.5 forces an exact height of 1620; the product is
            // truncated to an int.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * rate), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
