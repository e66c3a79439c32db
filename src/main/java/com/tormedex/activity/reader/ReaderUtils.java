/*
 * Starts the text or comic reader with the extras each one reads, and reports reader errors as a
 * dialog or, once the screen is closing, as a toast.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ishugui.R;
import com.tormedex.activity.comic.ComicActivity;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.lib.utils.ALog;
import com.tormedex.utils.BookDbHelper;

/**
 * 打开阅读器
 */
public class ReaderUtils {
    /**
     * 文本阅读器,从 pos 处开始
     */
    public static void intoReader(Activity activity, CatelogInfo info, long pos) {
        // catelog_info and pos are the keys ReaderActivity reads; pos is a character offset into
        // the decoded chapter text.
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("catelog_info", info);
        intent.putExtra("pos", pos);
        activity.startActivity(intent);
    }

    /**
     * 漫画阅读器,书籍取自数据库
     */
    public static void intoReader(Context context, ComicCatalogInfo info) {
        Intent intent = new Intent(context, ComicActivity.class);
        // The book is read from the database here, so ComicActivity gets it under bookInfo next to
        // the catalog; a book missing from the database is sent as null.
        intent.putExtra("bookInfo", BookDbHelper.findBook(context, info.bookId));
        intent.putExtra("catalog", info);
        // A non-activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 界面还在时弹框,否则 Toast; finish 为 true 时关闭弹框即退出阅读
     */
    public static void dialogOrToast(final Activity activity, String message, final boolean finish, String bookId) {
        ALog.info("dialogOrToast bookId=" + bookId + " " + message);
        // No dialog is shown on an activity that is closing; the toast uses the application
        // context, which outlives the activity.
        if (activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so back or an outside tap cannot skip the OK handler that applies the
        // finish flag.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
