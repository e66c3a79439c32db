/*
 * Outcome of one comic chapter load; success and bookDownShelf are set only from within the loader
 * package, and a fresh result reports failure.
 */
package com.tormedex.loader;

import android.content.Context;
import android.text.TextUtils;

import com.ishugui.R;
import com.tormedex.database.bean.ComicCatalogPic;

import java.util.List;

/**
 * 章节加载结果
 */
public class ChapterLoadResult {
    public List<ComicCatalogPic> pics;
    // 书的两端为空
    public String preCatalogId;
    public String nextCatalogId;
    boolean success;
    boolean bookDownShelf;
    String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public boolean isBookDownShelf() {
        return bookDownShelf;
    }

    /**
     * Falls back to the generic load failure string when no message was set, as when there was no
     * chapter to load or an exception was caught.
     */
    public String getErrorMessage(Context context) {
        return TextUtils.isEmpty(errorMessage) ? context.getString(R.string.load_data_failed) : errorMessage;
    }
}
