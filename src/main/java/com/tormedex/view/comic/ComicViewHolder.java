/*
 * Holds one page view of the comic adapter together with its view type.
 */
package com.tormedex.view.comic;

import android.view.View;

/**
 * ComicBaseAdapter 的页面持有者
 */
public class ComicViewHolder {
    public final View itemView;
    int viewType;

    public ComicViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
