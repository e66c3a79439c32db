/*
 * Hosts two tab fragments and acts on the destination the launch screen puts into intent extras.
 * Tabs are created when first selected and after that only shown or hidden, so each keeps its
 * state; tapping the active tab asks its fragment to refresh. route runs on a fresh creation and
 * on every new intent, and for reading it moves database lookups and any book update onto
 * BackgroundExecutor before posting the result through DelayExecutor.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.ishugui.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.activity.detail.BookDetailActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.fragment.main.AbsFragment;
import com.tormedex.fragment.main.MainFreeFragment;
import com.tormedex.fragment.main.MainRecommendFragment;
import com.tormedex.service.BookUpdateTask;
import com.tormedex.utils.BookDbHelper;

import mainthread.DelayExecutor;
import worker.BackgroundExecutor;

/**
 * 主界面: 底部 tab 推荐与免费,并打开启动页交来的去处
 */
public class Main2Activity extends FragmentActivity {
    /**
     * Static reference to the live instance; onDestroy clears it only while it still points at
     * this activity, so a newer instance is not wiped out.
     */
    public static Main2Activity mInstance;
    private static final String[] TAGS = {"MainRecommendFragment", "MainFreeFragment"};
    private View[] tabViews;
    /**
     * Index of the visible tab, -1 until the selectTab call in onCreate sets it to 0.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_main2);
        tabViews = new View[]{findViewById(R.id.tab_recommend), findViewById(R.id.tab_free)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 此时 tab 已创建,推荐 tab 可接收打开文本阅读的事件; 重建时不再打开
        if (savedInstanceState == null) {
            route(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        route(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public View getCurrentTbView() {
        return tabViews[current];
    }

    private void selectTab(int index) {
        // The refresh path needs each tab fragment to be an AbsFragment for the cast below.
        if (index == current) {//再次点击当前 tab 刷新
            ((AbsFragment) getSupportFragmentManager().findFragmentByTag(TAGS[index])).onRefreshFragment();
            return;
        }
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            tabViews[i].setSelected(i == index);
            // Fragments are found by tag, so one restored after recreation is reused and not added
            // again.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_content, i == 0 ? new MainRecommendFragment() : new MainFreeFragment(), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the change before returning, so the next selectTab call finds a newly
        // added fragment by its tag.
        transaction.commitNow();
    }

    private void route(Intent intent) {
        String bookId = intent.getStringExtra("bookId");
        // A missing goWhere reads as -1 and does nothing. Example: 1 with a bookId opens the
        // reader, 2 and 3 open book details, 4 views customUri.
        switch (intent.getIntExtra("goWhere", -1)) {
            case 1:
                if (!TextUtils.isEmpty(bookId)) {//没有书号时不打开
                    // Missing chapterId and position arrive as null and -1; openReader then falls
                    // back to the book's current chapter, and -1 leaves the stored position
                    // unchanged.
                    openReader(bookId, intent.getStringExtra("chapterId"), intent.getLongExtra("position", -1));
                }
                break;
            case 2:
            case 3:
                startActivity(new Intent(this, BookDetailActivity.class).putExtra("bookId", bookId));
                break;
            case 4:
                String customUri = intent.getStringExtra("customUri");
                if (!TextUtils.isEmpty(customUri)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUri)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开阅读器: 漫画先取齐书籍与目录,文本书交给推荐 tab
     */
    private void openReader(final String bookId, final String chapterId, final long position) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BookInfo book = BookDbHelper.findBook(Main2Activity.this, bookId);
                // Format 2 takes the text path. The bundle can hold a null chapter when neither
                // the given id nor the current one matches a stored chapter.
                if (book != null && book.format == 2) {
                    String id = TextUtils.isEmpty(chapterId) ? book.currentCatelogId : chapterId;
                    CatelogInfo info = BookDbHelper.findCatelog(Main2Activity.this, bookId, id);
                    if (info != null && position >= 0) {
                        info.currentPos = position;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("catelog_info", info);
                    EventBusUtils.sendMessage(50001, Main2Activity.class.getName(), bundle);
                    return;
                }
                String id = chapterId;
                if (TextUtils.isEmpty(id) && book != null) {
                    id = book.currentCatelogId;
                }
                // The catalog is refreshed when the book is unknown, has no chapter id, or the
                // chapter is not stored. BookUpdateTask.run executes on this background thread,
                // and the book is then read again to pick up its current chapter.
                if (book == null || TextUtils.isEmpty(id) || BookDbHelper.findComicCatalog(Main2Activity.this, bookId, id) == null) {
                    new BookUpdateTask(Main2Activity.this, bookId).run();
                    book = BookDbHelper.findBook(Main2Activity.this, bookId);
                    if (book != null && TextUtils.isEmpty(id)) {
                        id = book.currentCatelogId;
                    }
                }
                final ComicCatalogInfo catalog = TextUtils.isEmpty(id) ? null : BookDbHelper.findComicCatalog(Main2Activity.this, bookId, id);
                // Only the result is posted; an unresolved catalog ends in an error toast and the
                // reader is not opened.
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (catalog == null) {
                            ToastUtils.show(R.string.chapter_list_error);
                        } else {
                            ReaderUtils.intoReader(Main2Activity.this, catalog);
                        }
                    }
                });
            }
        });
    }
}
