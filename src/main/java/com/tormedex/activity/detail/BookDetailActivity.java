/*
 * Shows a book's stored name, looked up by the bookId extra.
 */
package com.tormedex.activity.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ishugui.R;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.utils.BookDbHelper;

/**
 * 书籍详情: 存储的书名,未存储时显示 id
 */
public class BookDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        String bookId = getIntent().getStringExtra("bookId");
        // With no extra or no stored book the id itself is shown, which is empty text when the
        // extra is missing.
        BookInfo book = bookId == null ? null : BookDbHelper.findBook(this, bookId);
        ((TextView) findViewById(R.id.detail_name)).setText(book != null ? book.bookname : bookId);
    }
}
