/*
 * Title bar variant in which setOper1Listener simply hands its listener to setRightClickListener.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标题栏样式3
 */
public class DianZhongCommonTitleStyle3 extends DianZhongCommonTitle {
    public DianZhongCommonTitleStyle3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOper1Listener(OnClickListener listener) {
        setRightClickListener(listener);
    }
}
