/*
 * Runs start-up initialisation from the stored build info string. A JSON array there is read as
 * built-in books, and each is stored with the current time and its firstChapterId as the reading
 * position. Any value other than the default "0" is then replaced by "1", so the books are not
 * inserted again. The app is marked initialised in every case.
 */
package com.tormedex.utils;

import android.content.Context;

import com.tormedex.database.bean.BookInfo;
import com.tormedex.lib.utils.ALog;
import com.tormedex.service.BookUpdateTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 初始化: 存入内置书籍,标记应用已初始化
 */
public class AppInitHelper {
    public static void init(Context context) {
        SpUtils spUtils = SpUtils.getInstance(context);
        String buildInfo = spUtils.getBuildInfo();
        // Only a value starting with '[' is parsed; "1" or any other value skips the insert.
        if (buildInfo.startsWith("[")) {
            try {
                JSONArray books = new JSONArray(buildInfo);
                for (int i = 0; i < books.length(); i++) {
                    BookInfo book = BookUpdateTask.readBook(books.getJSONObject(i));
                    book.isAddBook = 2;
                    book.isdefautbook = 2;
                    book.isUpdate = 2;
                    book.time = System.currentTimeMillis() + "";
                    book.currentCatelogId = books.getJSONObject(i).optString("firstChapterId");
                    BookDbHelper.insertBook(context, book);
                }
            } catch (JSONException e) {
                ALog.printStackTrace(e);
            }
        }
        // "0": 230 的答复未到,保持原样,答复到后存下书籍,下次启动时入库
        if (!"0".equals(buildInfo)) {
            spUtils.setBuildInfo("1");
            spUtils.putBoolean("is.book.init", true);
        }
        spUtils.putBoolean("isAppInitialized", true);
    }
}
