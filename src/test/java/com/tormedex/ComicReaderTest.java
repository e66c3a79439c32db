/*
 * Robolectric tests of the comic reader against the server that TestSupport starts. Each test
 * stores a book with its catalog, opens ComicActivity with that intent, and then waits with
 * TestSupport.settle until pages, counts or dialogs appear. The tests cover the vertical list and
 * the horizontal pager, chapter preloading and retry, the mobile data prompt, bookmark saving,
 * back handling, cloud progress, and a book taken off sale. Wi-Fi is the default network.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ishugui.R;
import com.tormedex.activity.comic.ComicActivity;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.net.ApiClient;
import com.tormedex.service.BookUpdateTask;
import com.tormedex.utils.BookDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderTest {
    private ActivityController<ComicActivity> controller;
    private ComicActivity comic;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // Both flags are static, so they are reset here to keep one test's answer to the mobile
        // data prompt from leaking into the next test.
        AppContext.enableLoadNotWifi = false;
        AppContext.isWifiDialogShow = false;
    }

    @After
    public void tearDown() {
        // Glide.tearDown clears Glide's singleton so that each test starts with a fresh image
        // loader.
        Glide.tearDown();
    }

    /** Stores the book and its catalog from the server, then opens it as ReaderUtils does. */
    private void open(String bookId, String chapterId, int isAddBook) {
        // Runs the update task on the test thread itself, so the book and its catalog are in the
        // database before the intent is built.
        new BookUpdateTask(AppConst.getApp(), bookId).run();
        BookInfo book = new BookInfo();
        book.bookid = bookId;
        // isAddBook 2 acts as a book on the shelf and 1 as a book off it, as the back test shows.
        book.isAddBook = isAddBook;
        BookDbHelper.updateBookInfo(AppConst.getApp(), book);
        Intent intent = new Intent(AppConst.getApp(), ComicActivity.class)
                .putExtra("bookInfo", BookDbHelper.findBook(AppConst.getApp(), bookId))
                .putExtra("catalog", BookDbHelper.findComicCatalog(AppConst.getApp(), bookId, chapterId));
        // setup drives the activity through create, start and resume; the controller is kept for
        // the later pause, recreate and newIntent calls.
        controller = Robolectric.buildActivity(ComicActivity.class, intent).setup();
        comic = controller.get();
    }

    private RecyclerView list() {
        return comic.findViewById(R.id.comic_recycler);
    }

    private ViewPager pager() {
        return comic.findViewById(R.id.comic_pager);
    }

    private String pageInfo() {
        return ((TextView) comic.findViewById(R.id.comic_page_info)).getText().toString();
    }

    private void await(BooleanSupplier condition) {
        // Fails the test if the condition does not become true within 10000 ms of settling.
        assertTrue(TestSupport.settle(condition, 10000));
    }

    /** A page whose image came through Glide: the placeholder is hidden. */
    private static boolean loaded(View page, int imageId) {
        // The null check on layout_place runs first, so a view without it, such as a chapter
        // loading view, counts as not loaded.
        return page.findViewById(R.id.layout_place) != null
                && page.findViewById(R.id.layout_place).getVisibility() == View.INVISIBLE
                && ((ImageView) page.findViewById(imageId)).getDrawable() != null;
    }

    /** Dialog buttons answer through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // A condition that is never true makes settle run for the full 50 ms, which lets the work
        // the click posted finish.
        TestSupport.settle(() -> false, 50);
    }

    @Test
    public void verticalPagesLoadAndTheNextChapterInsertsConsistently() throws Exception {
        open("11001", "11001_1", 2);
        // Book 11001 opens in the vertical layout, so the RecyclerView must be shown.
        assertEquals(View.VISIBLE, list().getVisibility());
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        // the notices must describe the list: each insert lands inside the list as it stands
        int[] size = {adapter.getItemCount()};
        // The observer mirrors the adapter size from the notifications alone and checks that each
        // removal fits inside it and each insert lands at or before its end.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change carries no range, so the mirror resyncs from the adapter.
                size[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // For example, removing 2 items from position 7 needs a mirrored size of at least
                // 9.
                assertTrue(start + count <= size[0]);
                size[0] -= count;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                // With a size of 9, an insert at 9 appends and passes, while an insert at 10
                // fails.
                assertTrue("insert at " + start + " into " + size[0], start <= size[0]);
                size[0] += count;
            }
        });
        // Waits until the first row has its image from Glide.
        await(() -> list().getChildCount() > 0 && loaded(list().getChildAt(0), R.id.imageView_comic));
        assertEquals("1", ((TextView) list().getChildAt(0).findViewById(R.id.textView_num)).getText().toString());
        // opened at the first page: its info shows and the next chapter is preloaded at once
        assertEquals("Chapter 1: The Dock  1", pageInfo());
        // The count reaches 9 once the preloaded next chapter has been inserted.
        await(() -> adapter.getItemCount() == 9);
        // Tapping a page must bring up the reader menu.
        list().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, comic.findViewById(R.id.comic_menu).getVisibility());

        // a failed chapter load offers a retry on the next-chapter view, which loads it
        TestSupport.serverDown();
        // Scrolling 5000 px reaches the end of the list, where the next-chapter loading view is
        // the last child.
        list().scrollBy(0, 5000);
        View retry = list().getChildAt(list().getChildCount() - 1).findViewById(R.id.comic_loading_retry);
        // Waits for the error state, in which the loading view hides its progress and shows retry.
        await(retry::isShown);
        TestSupport.server();
        // Retry puts the view back into loading and asks its listener for the next chapter again.
        retry.performClick();
        // Four more items arrive, taking the count from 9 to 13 once the chapter is inserted.
        await(() -> adapter.getItemCount() == 13);
        // the chapter came where the next-chapter view stood: that page is the current one now
        assertEquals("Chapter 3: Storm  1", pageInfo());

        // a fast scroll near the end and on to it asks for the preload and the forward load at once
        list().scrollBy(0, 500);
        // The second scroll comes before the first request finishes, so both loads are requested
        // together.
        list().scrollBy(0, 5000);
        await(() -> adapter.getItemCount() == 16);
        // Another 300 ms gives a duplicate insert time to appear; the count must stay 16, and the
        // observer's mirror must agree.
        TestSupport.settle(() -> false, 300);
        assertEquals(16, adapter.getItemCount());
        assertEquals(16, size[0]);
        // Position 4 is expected to hold the first page of the next chapter, numbered 1 again.
        list().scrollToPosition(4);
        // Lets a layout pass bind the row at position 4 before its holder is looked up.
        TestSupport.settle(() -> false, 100);
        RecyclerView.ViewHolder firstOfNext = list().findViewHolderForAdapterPosition(4);
        assertEquals("1", ((TextView) firstOfNext.itemView.findViewById(R.id.textView_num)).getText().toString());
    }

    @Test
    public void horizontalGoingBackPrependsThePreviousChapterAtItsLastPage() {
        // Book 11002 opens in the horizontal pager at its second chapter.
        open("11002", "11002_2", 2);
        assertEquals(View.VISIBLE, pager().getVisibility());
        // header, chapter 2, and chapter 3 (the last) preloaded at once
        await(() -> pager().getAdapter().getCount() == 7 && pager().getCurrentItem() == 1);
        // Waits until at least one page in the pager has its image from Glide.
        await(() -> {
            for (int i = 0; i < pager().getChildCount(); i++) {
                if (loaded(pager().getChildAt(i), R.id.actionImageView)) {
                    return true;
                }
            }
            return false;
        });

        // Moving to the header at position 0 requests the previous chapter.
        pager().setCurrentItem(0);
        // The prepend takes the count from 7 to 9.
        await(() -> pager().getAdapter().getCount() == 9);
        // Item 2 is the previous chapter's last page, so the reader lands there rather than at
        // that chapter's start.
        assertEquals(2, pager().getCurrentItem());
        // The page info ends with the page number within the chapter, here 3.
        await(() -> pageInfo().equals("Chapter 1: Folding  3"));
    }

    @Test
    public void onMobileDataPagesComeFromTheCacheOnlyAndThePromptShowsOnce() {
        // Mobile data is set before opening, so the reader starts without Wi-Fi.
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        open("11001", "11001_1", 2);
        // Without permission to use mobile data, the first page shows its retry icon instead of an
        // image.
        await(() -> list().getChildCount() > 1
                && list().getChildAt(0).findViewById(R.id.imageView_retry).getVisibility() == View.VISIBLE);
        // Exactly one dialog has been shown so far, the not-Wi-Fi prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(comic.getString(R.string.not_wifi_tips), shadowOf(prompt).getMessage().toString());

        // Accepting the prompt sets the static flag that allows loading on mobile data.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppContext.enableLoadNotWifi);
        // After accepting, the first page loads its image.
        await(() -> loaded(list().getChildAt(0), R.id.imageView_comic));
        // The dialog count is still one, so the prompt is not shown again for later pages.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pausingSavesTheBookmark() {
        open("11002", "11002_1", 2);
        await(() -> pager().getAdapter().getCount() == 7);
        // Pager item 2 must be saved as currentPage 2 of chapter 11002_1.
        pager().setCurrentItem(2);
        // Pausing is what writes the bookmark, which is checked right after.
        controller.pause();
        assertEquals(2, BookDbHelper.findComicCatalog(comic, "11002", "11002_1").currentPage);
        assertEquals("11002_1", BookDbHelper.findBook(comic, "11002").currentCatelogId);

        // vertical: reopened, the reader shows the pages that were on screen when it was left
        open("11001", "11001_1", 2);
        // Waits for the same 9 items as in the first test before scrolling.
        await(() -> list().getAdapter().getItemCount() == 9);
        // A 600 px scroll moves the visible range away from the start.
        list().scrollBy(0, 600);
        // Records the first and last visible positions as text, for example 1-3.
        String shown = shownPages();
        // Destroying the activity ends this session; the next open must restore the same visible
        // range.
        controller.pause().stop().destroy();
        open("11001", "11001_1", 2);
        await(() -> shownPages().equals(shown));
    }

    private String shownPages() {
        // Both positions come from the list's LinearLayoutManager and are joined by a dash.
        android.support.v7.widget.LinearLayoutManager manager = (android.support.v7.widget.LinearLayoutManager) list().getLayoutManager();
        return manager.findFirstVisibleItemPosition() + "-" + manager.findLastVisibleItemPosition();
    }

    @Test
    public void backClosesABookOnTheShelfAndAsksForOneOffIt() {
        open("11002", "11002_1", 2);
        await(() -> pager().getAdapter().getCount() == 7);
        // the phone turns while the next chapter loads: its pages are not bound to the destroyed screen
        pager().setCurrentItem(6);
        // recreate destroys the activity and builds a new one, so comic must point at the new
        // instance.
        comic = controller.recreate().get();
        // The new screen loads the same 7 items again.
        await(() -> pager().getAdapter().getCount() == 7);
        // For a book on the shelf, back finishes the reader at once.
        comic.onBackPressed();
        assertTrue(comic.isFinishing());

        // Opened with isAddBook 1, the same book makes back ask whether to add it to the shelf.
        open("11002", "11002_1", 1);
        await(() -> pager().getAdapter().getCount() == 7);
        comic.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(comic.getString(R.string.add_to_shelf_tips), shadowOf(ask).getMessage().toString());
        // Accepting stores the book as isAddBook 2 and then finishes the reader.
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, BookDbHelper.findBook(comic, "11002").isAddBook);
        assertTrue(comic.isFinishing());
    }

    @Test
    public void cloudProgressJumpOpensTheStoredChapter() throws Exception {
        // Stores a cloud progress at chapter 11001_3 with the value 60 before the book is opened
        // at chapter 1.
        ApiClient.getInstance(AppConst.getApp()).uploadReadProgress("11001", "11001_3", "60");
        open("11001", "11001_1", 1);
        // The reader then asks whether to jump to the stored chapter.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cloud progress: Chapter 3: Storm", shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // Accepting starts a new intent instead of moving in place, so the test feeds that intent
        // back through newIntent.
        Intent jump = shadowOf(comic).getNextStartedActivity();
        controller.newIntent(jump);
        // The reader then shows chapter 3.
        await(() -> pageInfo().startsWith("Chapter 3"));
    }

    @Test
    public void aBookTakenDownFromSaleSaysSoAndCloses() {
        // Book 11003 is served as a book taken off sale.
        open("11003", "11003_1", 2);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(comic.getString(R.string.book_down_shelf), shadowOf(down).getMessage().toString());
        // Confirming closes the reader without starting any other screen.
        click(down, DialogInterface.BUTTON_POSITIVE);
        assertTrue(comic.isFinishing());
        assertNull(shadowOf(comic).getNextStartedActivity());
    }
}
