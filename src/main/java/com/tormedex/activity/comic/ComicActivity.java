/*
 * Comic reading screen acting as the View for ComicPresenter: the presenter owns the list of page
 * items and the reading position, and this activity renders them in a vertical RecyclerView or a
 * horizontal ViewPager, showing one or the other as the presenter sets the orientation. Each
 * adapter is created on first use and reads its items from the presenter. Lifecycle calls are
 * forwarded, so the bookmark is saved on every pause and the presenter is destroyed with the
 * activity; a new intent for the same book jumps in place when the target page is already loaded.
 */
package com.tormedex.activity.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ishugui.R;
import com.tormedex.AppContext;
import com.tormedex.bean.BookReadProgressBeanInfo;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.database.bean.ComicCatalogPic;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.view.comic.ComicActionListener;

/**
 * 漫画阅读: 竖向 RecyclerView 或横向 ViewPager
 */
public class ComicActivity extends Activity implements ComicContract.View, ComicActionListener {
    private ComicPresenter presenter;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ComicVerticalAdapter verticalAdapter;
    private ComicHorizontalAdapter horizontalAdapter;
    /**
     * Set by setLayoutOrientation; decides which adapter gets the item change notifications.
     */
    private boolean layoutVertical;
    private TextView pageInfo;
    private View menu;
    private View stateLayout;
    private View stateLoading;
    private View stateRetry;
    private TextView stateText;
    /**
     * Created on the first showDialogByType and reused; dismissed in onDestroy so it is not left
     * attached to a closed window.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic);
        recyclerView = findViewById(R.id.comic_recycler);
        viewPager = findViewById(R.id.comic_pager);
        pageInfo = findViewById(R.id.comic_page_info);
        menu = findViewById(R.id.comic_menu);
        stateLayout = findViewById(R.id.comic_state);
        stateLoading = findViewById(R.id.comic_state_loading);
        stateRetry = findViewById(R.id.comic_state_retry);
        stateText = findViewById(R.id.comic_state_text);
        findViewById(R.id.comic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon passes true to onBackPress, the system back key false.
                presenter.onBackPress(true);
            }
        });
        stateRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.initComic(true);
            }
        });
        // The window starts fullscreen; the presenter can clear it later with applyFullscreen(1).
        applyFullscreen(0);
        presenter = new ComicPresenter(this);
        presenter.processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        BookInfo book = (BookInfo) intent.getSerializableExtra("bookInfo");
        ComicCatalogInfo catalog = (ComicCatalogInfo) intent.getSerializableExtra("catalog");
        BookInfo current = presenter.getBookInfo();
        // Jumping in place needs both extras, a loaded book with the same id, and the target page
        // already in the item list; anything else reloads through processIntent.
        if (book != null && catalog != null && current != null && TextUtils.equals(book.bookid, current.bookid)
                && isPageLoaded(catalog.catalogId, catalog.currentPage)) {
            presenter.jump(catalog.catalogId, catalog.currentPage);
        } else {
            presenter.processIntent(intent);
        }
    }

    private boolean isPageLoaded(String catalogId, int index) {
        // Scans the presenter's items for a page item (type 1) of the given chapter with the given
        // index; other item types never match.
        for (int i = 0; i < presenter.getItemSize(); i++) {
            ComicCatalogPic pic = presenter.getItem(i);
            if (pic.type == 1 && TextUtils.equals(pic.catalogId, catalogId) && pic.index == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bookmark is saved before the presenter pauses, so leaving the screen records the
        // current page.
        presenter.saveBookMark();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissMissDialog();
        presenter.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed wholly to the presenter, which decides whether to finish;
        // super.onBackPressed is not called.
        presenter.onBackPress(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public boolean isLayoutVertical() {
        return layoutVertical;
    }

    @Override
    public void setLayoutOrientation(int orientation) {
        // Example: orientation 1 shows the RecyclerView and hides the pager, any other value does
        // the reverse. Each adapter is built at most once, so switching back reuses it.
        layoutVertical = orientation == 1;
        recyclerView.setVisibility(layoutVertical ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(layoutVertical ? View.GONE : View.VISIBLE);
        if (layoutVertical && verticalAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            verticalAdapter = new ComicVerticalAdapter(presenter, this);
            recyclerView.setAdapter(verticalAdapter);
        } else if (!layoutVertical && horizontalAdapter == null) {
            horizontalAdapter = new ComicHorizontalAdapter(presenter, this);
            horizontalAdapter.attachToViewPager(viewPager);
            // The page listener is added once, together with the horizontal adapter, so swipes
            // report the selected position to the presenter without duplicate listeners.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    presenter.setCurrentPageIndex(position, position);
                }
            });
        }
    }

    @Override
    public void notifyItemRemoved(int position) {
        // Only the vertical list gets per-item notifications; the horizontal adapter is told the
        // whole set changed.
        if (layoutVertical) {
            verticalAdapter.notifyItemRemoved(position);
        } else {
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemInsert(int position, int count) {
        if (layoutVertical) {
            verticalAdapter.notifyItemRangeInserted(position, count);
        } else {
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Both adapters are refreshed when present, since either may still hold views after an
        // orientation switch.
        if (verticalAdapter != null) {
            verticalAdapter.notifyDataSetChanged();
        }
        if (horizontalAdapter != null) {
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCurrentPage(int position) {
        if (layoutVertical) {
            // 竖向的当前页是最后一个可见页: 让它的底边对齐列表底边,重新打开时仍是离开时的画面
            ComicCatalogPic pic = presenter.getItem(position);
            // Example: a list 1080 wide and 1920 high with a page of 800x1200 gives height
            // 1080*1.5 = 1620 and offset 300, so the page's bottom edge meets the list's bottom.
            // Other items use the list height, giving offset 0.
            int height = pic != null && pic.type == 1
                    ? (int) (recyclerView.getWidth() * ((float) pic.height / pic.width)) : recyclerView.getHeight();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, recyclerView.getHeight() - height);
        } else {
            // false skips the scroll animation.
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void resetPageInfo(ComicCatalogPic pic) {
        String text = "";
        // Only page items get a label: the chapter name, two spaces and the 1-based page number,
        // so index 4 in a chapter named A reads "A  5"; with no stored chapter just "5".
        if (pic != null && pic.type == 1) {
            ComicCatalogInfo catalog = BookDbHelper.findComicCatalog(this, pic.bookId, pic.catalogId);
            text = (catalog == null ? "" : catalog.catalogName + "  ") + (pic.index + 1);
        }
        pageInfo.setText(text);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setInitState(ComicCatalogInfo catalog, int state) {
        // State 0 hides the overlay, 1 shows the spinner, 2 shows the retry button with the
        // failure text; any other non-zero value shows the overlay with neither.
        stateLayout.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        stateLoading.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        stateRetry.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        String name = catalog == null ? "" : catalog.catalogName;
        stateText.setText(state == 2 ? getString(R.string.load_data_failed) : getString(R.string.loading) + " " + name);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showNotWifiDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.not_wifi_tips)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes sets the app-wide flag and redraws both adapters, so images held
                        // back off Wi-Fi can load.
                        AppContext.enableLoadNotWifi = true;
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void showCloudProgressDialog(final BookReadProgressBeanInfo info) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.cloud_progress_tips)
                .setMessage(TextUtils.join("\n", info.listTips))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes passes the cloud progress to the presenter; no only closes the
                        // dialog.
                        presenter.showCloudChapter(info, true);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void applyScreenOrientation(int orientation) {
        // 1 locks portrait; any other value locks landscape.
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void hideMenu() {
        menu.setVisibility(View.GONE);
        // The presenter's isMenuShow flag mirrors the menu's visibility and is kept in step here
        // and in onMenuClick.
        presenter.isMenuShow = false;
    }

    @Override
    public void applyFullscreen(int mode) {
        if (mode == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void showDialogByType(int type) {
        if (progressDialog == null) {
            // Every type shows the same loading dialog.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.show();
    }

    @Override
    public void dissMissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onMenuClick() {
        if (presenter.isMenuShow) {
            hideMenu();
        } else {
            BookInfo book = presenter.getBookInfo();
            ((TextView) findViewById(R.id.comic_title)).setText(book == null ? "" : book.bookname);
            menu.setVisibility(View.VISIBLE);
            presenter.isMenuShow = true;
        }
    }

    @Override
    public void onTurnPage(int direction) {
        // direction is added to the current pager index, e.g. -1 for the previous page and 1 for
        // the next; ViewPager clamps values out of range.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + direction);
    }

    @Override
    public void onRetry(int action) {
        // Action 2 retries the earlier chapter; any other value retries the following one.
        if (action == 2) {
            presenter.loadChapterBefore(true);
        } else {
            presenter.loadChapterBehind(true);
        }
    }
}
