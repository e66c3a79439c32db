/*
 * Defines both sides of the comic reader: View is what ComicActivity renders and reports,
 * Presenter is the reading logic it calls.
 */
package com.tormedex.activity.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormedex.bean.BookReadProgressBeanInfo;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.database.bean.ComicCatalogPic;

/**
 * 漫画阅读的界面与 presenter
 */
public interface ComicContract {
    interface View {
        Context getContext();

        Activity getHostActivity();

        boolean isLayoutVertical();

        void notifyItemRemoved(int position);

        void notifyItemInsert(int position, int count);

        void notifyDataSetChanged();

        /**
         * ComicActivity aligns the item's bottom with the list in vertical mode and selects the
         * pager page otherwise.
         */
        void setCurrentPage(int position);

        void resetPageInfo(ComicCatalogPic pic);

        void showMessage(String message);

        // 1 加载中, 0 成功, 2 失败
        void setInitState(ComicCatalogInfo catalog, int state);

        void finishActivity();

        // 1 竖向, 0 横向
        void setLayoutOrientation(int orientation);

        void showNotWifiDialog();

        void showCloudProgressDialog(BookReadProgressBeanInfo info);

        // 1 竖屏, 0 横屏
        void applyScreenOrientation(int orientation);

        void hideMenu();

        // 1 退出全屏, 0 全屏
        void applyFullscreen(int mode);

        /**
         * ComicActivity shows one loading dialog whatever the type.
         */
        void showDialogByType(int type);

        void dissMissDialog();
    }

    interface Presenter {
        void checkPreLoad();

        void loadChapterBefore(boolean isRetry);

        void loadChapterBehind(boolean isRetry);

        void initComic(boolean isRetry);

        void processIntent(Intent intent);

        void checkNotWifiLoad();

        BookInfo getBookInfo();

        ComicCatalogPic getCurrentPic();

        ComicCatalogInfo getCurrentCatalog();

        void saveBookMark();

        /**
         * ComicActivity calls this when the page is already in the item list, in place of
         * reloading through processIntent.
         */
        void jump(String catalogId, int chapterIndex);

        /**
         * true when the on-screen back icon is tapped, false for the system back key.
         */
        void onBackPress(boolean isClickIcon);
    }
}
