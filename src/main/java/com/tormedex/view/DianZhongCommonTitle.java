/*
 * Title bar built from view_common_title. Its title text comes from a custom XML attribute, and it
 * has a click hook on the search view.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ishugui.R;

/**
 * 标题栏: 标题与搜索按钮
 */
public class DianZhongCommonTitle extends LinearLayout {
    public DianZhongCommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_common_title, this);
        // If the titleText attribute is absent, getString gives null and the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DianZhongCommonTitle);
        ((TextView) findViewById(R.id.title_text)).setText(a.getString(R.styleable.DianZhongCommonTitle_titleText));
        // The TypedArray has to be recycled once the values are read.
        a.recycle();
    }

    public void setRightClickListener(OnClickListener listener) {
        // Only the search view gets this listener.
        findViewById(R.id.title_search).setOnClickListener(listener);
    }
}
