/*
 * Uploads reading progress for the books in the local database, either at once or after a delay on
 * a worker thread. schedule posts a task that calls startSync with the application context.
 * startSync checks the sync switch in preferences, then walks the book list newest first and
 * uploads each qualifying book's id, current chapter and time.
 */
package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.AppConst;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.lib.utils.ALog;
import com.tormedex.net.ApiClient;
import com.tormedex.r.c.DzThread;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.SpUtils;

/**
 * 同步网络书籍的阅读进度
 */
public class SyncService {
    public static void startSync(Context context, Object extra) {
        // Sync counts as enabled when the preference has never been written.
        if (!SpUtils.getInstance(context).isReadProgressSyncEnabled()) {
            return;
        }
        for (BookInfo book : BookDbHelper.getBookList(context)) {
            // Only books with bookfrom 1 and a recorded chapter are uploaded.
            if (book.bookfrom == 1 && !TextUtils.isEmpty(book.currentCatelogId)) {
                try {
                    ApiClient.getInstance(context).uploadReadProgress(book.bookid, book.currentCatelogId, book.time);
                } catch (Exception e) {
                    ALog.printStackTrace(e);
                    // The first failed upload ends the whole pass, so later books wait for the
                    // next call.
                    return;
                }
            }
        }
    }

    public static void schedule(long delay) {
        DzThread.getDefault().postDelayOnWorker(new Runnable() {
            @Override
            public void run() {
                startSync(AppConst.getApp(), null);
            }
        }, delay);
    }
}
