/*
 * Background job that refreshes one book from the server. It marks a stored book as updating,
 * saves each catalog entry, then inserts the book if it is new or updates its row. Any failure
 * puts the stored book back to needs-update.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.lib.utils.ALog;
import com.tormedex.net.ApiClient;
import com.tormedex.utils.BookDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器取书籍与目录并存储
 */
public class BookUpdateTask implements Runnable {
    private final Context context;
    private final String bookId;

    public BookUpdateTask(Context context, String bookId) {
        this.context = context.getApplicationContext();
        this.bookId = bookId;
    }

    @Override
    public void run() {
        BookInfo stored = BookDbHelper.findBook(context, bookId);
        // State 3 marks the update as in progress; for a book not yet stored, nothing is written.
        setUpdateState(stored, 3);
        try {
            JSONObject json = ApiClient.getInstance(context).requestBookCatalog(bookId);
            if (!"0".equals(json.getJSONObject("pub").optString("status"))) {
                setUpdateState(stored, 2);
                return;
            }
            JSONArray catalogs = json.getJSONArray("catalogs");
            for (int i = 0; i < catalogs.length(); i++) {
                JSONObject c = catalogs.getJSONObject(i);
                ComicCatalogInfo info = new ComicCatalogInfo();
                info.bookId = bookId;
                info.catalogId = c.getString("id");
                info.catalogName = c.optString("name");
                // seq follows the server's array order, so the first chapter gets 0.
                info.seq = i;
                BookDbHelper.insertComicCatalog(context, info);
            }
            BookInfo book = readBook(json.getJSONObject("book"));
            // isUpdate 1 replaces the 3 set at the start.
            book.isUpdate = 1;
            if (stored == null) {
                book.isAddBook = 1;
                // A new book starts at its first chapter; an empty catalog list makes
                // getJSONObject(0) throw, which ends in the catch without inserting.
                book.currentCatelogId = catalogs.getJSONObject(0).getString("id");
                // time holds epoch milliseconds as a decimal string.
                book.time = System.currentTimeMillis() + "";
                BookDbHelper.insertBook(context, book);
            } else {
                BookDbHelper.updateBookInfo(context, book);
            }
        } catch (Exception e) {
            ALog.printStackTrace(e);
            // With no stored book this writes nothing, so a failed first fetch leaves no book row.
            setUpdateState(stored, 2);
        }
    }

    /**
     * 服务器书籍信息 (内置书籍同样格式)
     */
    public static BookInfo readBook(JSONObject json) {
        // Missing keys give empty strings or 0, and bookfrom is always 1, a network book.
        BookInfo book = new BookInfo();
        book.bookid = json.optString("bookId");
        book.bookname = json.optString("bookName");
        book.coverurl = json.optString("coverUrl");
        book.format = json.optInt("format");
        book.comicDirection = json.optInt("direction");
        book.bookfrom = 1;
        return book;
    }

    private void setUpdateState(BookInfo stored, int state) {
        if (stored != null) {
            // A fresh BookInfo carrying only the id and the state is passed to updateBookInfo.
            BookInfo info = new BookInfo();
            info.bookid = bookId;
            info.isUpdate = state;
            BookDbHelper.updateBookInfo(context, info);
        }
    }
}
