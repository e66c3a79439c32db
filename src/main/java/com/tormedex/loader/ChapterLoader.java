/*
 * Loads comic chapters from the server for reading. The public entry points pick the chapter to
 * fetch, either the given one or a stored neighbour found through BookDbHelper, and all funnel
 * into load. load requests the chapter, saves the previous and next chapters the server reports so
 * later next or previous calls can find them, and returns a ChapterLoadResult that is never null,
 * with failures expressed through its flags.
 */
package com.tormedex.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.database.bean.ComicCatalogPic;
import com.tormedex.lib.utils.ALog;
import com.tormedex.net.ApiClient;
import com.tormedex.service.LoadParams;
import com.tormedex.utils.BookDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 漫画章节加载: 向服务器取章节图片,并记下前后章节
 */
public class ChapterLoader {
    /**
     * Shared instance with no state; each call uses only its arguments.
     */
    private static final ChapterLoader INSTANCE = new ChapterLoader();
    // 服务器的下架状态
    private static final String STATUS_DOWN_SHELF = "7";

    public static ChapterLoader getInstance() {
        return INSTANCE;
    }

    public ChapterLoadResult loadChapter(Activity activity, BookInfo book, ComicCatalogInfo catalog, LoadParams params) {
        return load(activity, book.bookid, catalog, params);
    }

    /**
     * Looks up the current chapter and then its successor; if no next chapter is found, load
     * returns an unsuccessful result.
     */
    public ChapterLoadResult loadNextChapter(Activity activity, BookInfo book, String catalogId, LoadParams params) {
        ComicCatalogInfo current = BookDbHelper.findComicCatalog(activity, book.bookid, catalogId);
        return load(activity, book.bookid, BookDbHelper.findNextComicCatalog(activity, current), params);
    }

    public ChapterLoadResult loadPreviousChapter(Activity activity, BookInfo book, String catalogId, LoadParams params) {
        ComicCatalogInfo current = BookDbHelper.findComicCatalog(activity, book.bookid, catalogId);
        return load(activity, book.bookid, BookDbHelper.findPreComicCatalog(activity, current), params);
    }

    /**
     * Passes null params, so the request carries no loadType or extra fields.
     */
    public ChapterLoadResult preloadNextChapter(Context context, BookInfo book, String catalogId) {
        ComicCatalogInfo current = BookDbHelper.findComicCatalog(context, book.bookid, catalogId);
        return load(context, book.bookid, BookDbHelper.findNextComicCatalog(context, current), null);
    }

    private ChapterLoadResult load(Context context, String bookId, ComicCatalogInfo catalog, LoadParams params) {
        ChapterLoadResult result = new ChapterLoadResult();
        // No chapter to load yields an unsuccessful result with no message, so getErrorMessage
        // returns the default text.
        if (catalog == null) {
            return result;
        }
        try {
            JSONObject json = ApiClient.getInstance(context).requestComicChapter(bookId, catalog.catalogId, params);
            // A reply without pub throws here and is caught below as a failure.
            String status = json.getJSONObject("pub").optString("status");
            if (STATUS_DOWN_SHELF.equals(status)) {
                result.bookDownShelf = true;
                return result;
            }
            // Any status other than "0" is an error, and its msg becomes the text getErrorMessage
            // returns.
            if (!"0".equals(status)) {
                result.errorMessage = json.optString("msg");
                return result;
            }
            result.preCatalogId = json.optString("preChapterId");
            result.nextCatalogId = json.optString("nextChapterId");
            // Neighbours are saved with seq one below and one above the current chapter, e.g. seq
            // 5 stores the previous chapter at 4 and the next at 6; an empty id at either end of
            // the book is skipped.
            storeNeighbour(context, bookId, result.preCatalogId, json.optString("preChapterName"), catalog.seq - 1);
            storeNeighbour(context, bookId, result.nextCatalogId, json.optString("nextChapterName"), catalog.seq + 1);
            JSONArray array = json.getJSONArray("pics");
            result.pics = new ArrayList<>();
            // Each page keeps its position in the array as index, and missing sizes read as 0.
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                ComicCatalogPic pic = new ComicCatalogPic(1);
                pic.bookId = bookId;
                pic.catalogId = catalog.catalogId;
                pic.picUrl = p.optString("url");
                pic.index = i;
                pic.width = p.optInt("width");
                pic.height = p.optInt("height");
                result.pics.add(pic);
            }
            // success is set only after every page parsed, so a bad pics entry leaves it false
            // with pics partly filled.
            result.success = true;
        } catch (Exception e) {
            ALog.printStackTrace(e);
        }
        return result;
    }

    private void storeNeighbour(Context context, String bookId, String catalogId, String name, int seq) {
        if (!TextUtils.isEmpty(catalogId)) {
            ComicCatalogInfo info = new ComicCatalogInfo();
            info.bookId = bookId;
            info.catalogId = catalogId;
            info.catalogName = name;
            info.seq = seq;
            BookDbHelper.insertComicCatalog(context, info);
        }
    }
}
