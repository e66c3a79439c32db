/*
 * Indeterminate progress spinner for layouts; the mode is set after construction, so it holds
 * whatever the XML attributes say.
 */
package com.tormedex.view.PageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
