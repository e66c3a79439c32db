/*
 * Stores books, novel chapters and comic chapters in one SQLite database through static methods
 * that share a single helper. Each call goes through db, which rebuilds the helper when the
 * application context changes, then runs one query or write; every cursor is closed in a finally
 * block. Book rows are written whole on insert but only in part on update, where null text and
 * zero ints count as unset. Comic chapters are navigated by their seq number within a book.
 */
package com.tormedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.database.bean.ComicCatalogInfo;

import java.util.ArrayList;

/**
 * 书籍、章节、漫画目录数据库
 */
public class BookDbHelper extends SQLiteOpenHelper {
    /**
     * Shared helper, guarded by the synchronized db method and replaced whenever the application
     * context differs.
     */
    private static BookDbHelper instance;
    /**
     * The application context this instance was built for, compared by identity in db.
     */
    private Context appContext;

    private BookDbHelper(Context context) {
        // Database file name and schema version 1; SQLiteOpenHelper runs onCreate only when the
        // file does not exist yet.
        super(context, "ishugui.db", null, 1);
    }

    /**
     * Returns the writable database and creates the helper on first use; synchronized so two
     * threads cannot build two helpers at once, while the database itself is used outside the
     * lock.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // 应用实例变化时(如进程重建)重新打开
        if (instance == null || instance.appContext != app) {
            instance = new BookDbHelper(app);
            instance.appContext = app;
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bookid is the primary key, so inserting an existing id with CONFLICT_REPLACE overwrites
        // the whole row.
        db.execSQL("CREATE TABLE book (bookid TEXT PRIMARY KEY, bookname TEXT, time TEXT, coverurl TEXT, currentCatelogId TEXT,"
                + " bookfrom INTEGER, format INTEGER, isdefautbook INTEGER, isAddBook INTEGER, hasRead INTEGER, isUpdate INTEGER, comicDirection INTEGER)");
        // Chapters are keyed by book id and chapter id together, so the same chapter id can appear
        // in different books.
        db.execSQL("CREATE TABLE catelog (bookid TEXT, catelogid TEXT, path TEXT, catelogname TEXT, isdownload TEXT, currentPos INTEGER,"
                + " PRIMARY KEY (bookid, catelogid))");
        // This table spells catalog with an a, so its queries use catalogId, not catelogid.
        db.execSQL("CREATE TABLE comic_catalog (bookId TEXT, catalogId TEXT, catalogName TEXT, seq INTEGER, currentPage INTEGER,"
                + " PRIMARY KEY (bookId, catalogId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static ArrayList<BookInfo> getBookList(Context context) {
        ArrayList<BookInfo> list = new ArrayList<>();
        // Newest first by the time column, which is stored as text.
        Cursor c = db(context).query("book", null, null, null, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                list.add(readBook(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static BookInfo findBook(Context context, String bookId) {
        Cursor c = db(context).query("book", null, "bookid=?", new String[]{bookId}, null, null, null);
        try {
            // Returns null when no row has the id.
            return c.moveToFirst() ? readBook(c) : null;
        } finally {
            c.close();
        }
    }

    public static BookInfo findBookInfo(Context context, String bookId) {
        // Alias of findBook; both return null for an unknown id.
        return findBook(context, bookId);
    }

    public static void insertBook(Context context, BookInfo book) {
        // Every column is written, so unset fields are stored as null or 0 and any row with the
        // same id is replaced.
        db(context).insertWithOnConflict("book", null, bookValues(book, true), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 只写入设置了的字段
     */
    public static void updateBookInfo(Context context, BookInfo book) {
        // bookid is dropped from the values and goes only into the WHERE clause; a book with only
        // currentCatelogId set updates just that column, and a field cannot be cleared to null or
        // 0 this way.
        ContentValues values = bookValues(book, false);
        // With nothing to write the update is skipped, because SQLiteDatabase.update rejects empty
        // values.
        if (values.size() > 0) {
            db(context).update("book", values, "bookid=?", new String[]{book.bookid});
        }
    }

    public static void insertCatelog(Context context, CatelogInfo info) {
        ContentValues values = new ContentValues();
        values.put("bookid", info.bookid);
        values.put("catelogid", info.catelogid);
        values.put("path", info.path);
        values.put("catelogname", info.catelogname);
        values.put("isdownload", info.isdownload);
        values.put("currentPos", info.currentPos);
        // Replaces any existing row for the same book and chapter, including its currentPos.
        db(context).insertWithOnConflict("catelog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static CatelogInfo findCatelog(Context context, String bookId, String catelogId) {
        Cursor c = db(context).query("catelog", null, "bookid=? AND catelogid=?", new String[]{bookId, catelogId}, null, null, null);
        try {
            // Returns null when the chapter is not stored.
            if (!c.moveToFirst()) {
                return null;
            }
            CatelogInfo info = new CatelogInfo(bookId, catelogId);
            info.path = c.getString(c.getColumnIndexOrThrow("path"));
            info.catelogname = c.getString(c.getColumnIndexOrThrow("catelogname"));
            info.isdownload = c.getString(c.getColumnIndexOrThrow("isdownload"));
            info.currentPos = c.getLong(c.getColumnIndexOrThrow("currentPos"));
            return info;
        } finally {
            c.close();
        }
    }

    /**
     * 存入漫画目录,已有的保留其阅读位置
     */
    public static void insertComicCatalog(Context context, ComicCatalogInfo info) {
        ContentValues values = new ContentValues();
        values.put("bookId", info.bookId);
        values.put("catalogId", info.catalogId);
        values.put("catalogName", info.catalogName);
        values.put("seq", info.seq);
        values.put("currentPage", info.currentPage);
        // CONFLICT_IGNORE leaves an existing row untouched, so a catalog sent again also keeps its
        // old name and seq, not just currentPage.
        db(context).insertWithOnConflict("comic_catalog", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ComicCatalogInfo findComicCatalog(Context context, String bookId, String catalogId) {
        return queryComic(context, "bookId=? AND catalogId=?", new String[]{bookId, catalogId}, null);
    }

    public static ComicCatalogInfo findNextComicCatalog(Context context, ComicCatalogInfo info) {
        if (info == null) {
            return null;
        }
        // The next chapter has the smallest seq above the current one; for example, with seqs 1, 2
        // and 5, the chapter after 2 is 5. Returns null at the last chapter.
        return queryComic(context, "bookId=? AND seq>?", new String[]{info.bookId, String.valueOf(info.seq)}, "seq ASC");
    }

    public static ComicCatalogInfo findPreComicCatalog(Context context, ComicCatalogInfo info) {
        if (info == null) {
            return null;
        }
        // Mirror of the next lookup: the largest seq below the current one, or null at the first
        // chapter.
        return queryComic(context, "bookId=? AND seq<?", new String[]{info.bookId, String.valueOf(info.seq)}, "seq DESC");
    }

    /**
     * 记录漫画阅读位置: 章节的页码与书籍的当前章节
     */
    public static void saveComicMark(Context context, String bookId, String catalogId, int index) {
        ContentValues values = new ContentValues();
        values.put("currentPage", index);
        // This updates only an existing chapter row. If the chapter was never inserted, no page is
        // stored, but the book's current chapter is still set below.
        db(context).update("comic_catalog", values, "bookId=? AND catalogId=?", new String[]{bookId, catalogId});
        BookInfo book = new BookInfo();
        book.bookid = bookId;
        book.currentCatelogId = catalogId;
        // Goes through the partial update in updateBookInfo rather than insertBook, which would
        // replace the whole book row.
        updateBookInfo(context, book);
    }

    private static ComicCatalogInfo queryComic(Context context, String where, String[] args, String order) {
        // Limit 1 returns the first row in the given order, or null when no row matches.
        Cursor c = db(context).query("comic_catalog", null, where, args, null, null, order, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ComicCatalogInfo info = new ComicCatalogInfo();
            info.bookId = c.getString(c.getColumnIndexOrThrow("bookId"));
            info.catalogId = c.getString(c.getColumnIndexOrThrow("catalogId"));
            info.catalogName = c.getString(c.getColumnIndexOrThrow("catalogName"));
            info.seq = c.getInt(c.getColumnIndexOrThrow("seq"));
            info.currentPage = c.getInt(c.getColumnIndexOrThrow("currentPage"));
            return info;
        } finally {
            c.close();
        }
    }

    /**
     * Builds column values for a book. With all true every column is put, nulls and zeros
     * included. With all false only non-null text and non-zero ints are put, and bookid is removed
     * afterwards.
     */
    private static ContentValues bookValues(BookInfo book, boolean all) {
        ContentValues v = new ContentValues();
        v.put("bookid", book.bookid);
        putText(v, "bookname", book.bookname, all);
        putText(v, "time", book.time, all);
        putText(v, "coverurl", book.coverurl, all);
        putText(v, "currentCatelogId", book.currentCatelogId, all);
        putInt(v, "bookfrom", book.bookfrom, all);
        putInt(v, "format", book.format, all);
        putInt(v, "isdefautbook", book.isdefautbook, all);
        putInt(v, "isAddBook", book.isAddBook, all);
        putInt(v, "hasRead", book.hasRead, all);
        putInt(v, "isUpdate", book.isUpdate, all);
        putInt(v, "comicDirection", book.comicDirection, all);
        if (!all) {
            v.remove("bookid");
        }
        return v;
    }

    private static void putText(ContentValues v, String key, String value, boolean all) {
        if (all || value != null) {
            v.put(key, value);
        }
    }

    private static void putInt(ContentValues v, String key, int value, boolean all) {
        // Zero counts as unset, so a partial update never writes 0 into a column.
        if (all || value != 0) {
            v.put(key, value);
        }
    }

    /**
     * Reads every book column from the current row; the caller positions the cursor and closes it.
     */
    private static BookInfo readBook(Cursor c) {
        BookInfo b = new BookInfo();
        b.bookid = c.getString(c.getColumnIndexOrThrow("bookid"));
        b.bookname = c.getString(c.getColumnIndexOrThrow("bookname"));
        b.time = c.getString(c.getColumnIndexOrThrow("time"));
        b.coverurl = c.getString(c.getColumnIndexOrThrow("coverurl"));
        b.currentCatelogId = c.getString(c.getColumnIndexOrThrow("currentCatelogId"));
        b.bookfrom = c.getInt(c.getColumnIndexOrThrow("bookfrom"));
        b.format = c.getInt(c.getColumnIndexOrThrow("format"));
        b.isdefautbook = c.getInt(c.getColumnIndexOrThrow("isdefautbook"));
        b.isAddBook = c.getInt(c.getColumnIndexOrThrow("isAddBook"));
        b.hasRead = c.getInt(c.getColumnIndexOrThrow("hasRead"));
        b.isUpdate = c.getInt(c.getColumnIndexOrThrow("isUpdate"));
        b.comicDirection = c.getInt(c.getColumnIndexOrThrow("comicDirection"));
        return b;
    }
}
