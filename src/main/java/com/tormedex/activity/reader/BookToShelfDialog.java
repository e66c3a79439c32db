/*
 * Asks on leaving the reader whether to keep the book on the shelf; either answer logs a stat
 * event with the open source, runs the exit handler and finishes the activity.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ishugui.R;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.model.ErrorHandler;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.EventStatUtils;

import java.util.HashMap;

/**
 * 退出阅读时询问是否加入书架
 */
public class BookToShelfDialog {
    private final Activity activity;
    private final BookInfo book;
    private final String openFrom;
    private final HashMap<String, String> logMap;

    public BookToShelfDialog(Activity activity, BookInfo book, String openFrom, HashMap<String, String> logMap) {
        this.activity = activity;
        this.book = book;
        this.openFrom = openFrom;
        this.logMap = logMap;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.add_to_shelf_tips)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id and isAddBook = 2 are set on a fresh object before it is
                        // passed to updateBookInfo.
                        BookInfo info = new BookInfo();
                        info.bookid = book.bookid;
                        info.isAddBook = 2;
                        BookDbHelper.updateBookInfo(activity, info);
                        close("add");
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close("not_add");
                    }
                })
                .show();
    }

    private void close(String choice) {
        // The caller's map is changed in place; a null openFrom is logged as the text "null".
        logMap.put("openFrom", String.valueOf(openFrom));
        // Event names come out as book_to_shelf_add or book_to_shelf_not_add.
        EventStatUtils.logEvent(activity, "book_to_shelf_" + choice, logMap, 1);
        // Exit handling runs while the activity is still open, before finish.
        ErrorHandler.handleExit(activity);
        activity.finish();
    }
}
