/*
 * Keeps the ordered list of comic page items for a reader screen and grows it one chapter at a
 * time at either end. A header item (type 2) marks that an earlier chapter exists and a footer
 * item (type 3) marks a later one. processIntent reads the book and starting chapter from the
 * intent, records the book as read, sets the layout orientation and calls initComic, which clears
 * the list and loads the first chapter. Page positions reported through setCurrentPageIndex start
 * preloads and forward or backward chapter loads as RxJava Singles, each holding one slot of a
 * three-slot disposable array. Results are spliced in by addItemBehind or addItemBefore, which
 * tell the view what changed. The class also tracks reading time, saves bookmarks, handles leaving
 * the screen and offers a jump to cloud-saved reading progress.
 */
package com.tormedex.activity.comic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import base.BasePresenter;

import com.tormedex.AppContext;
import com.tormedex.activity.person.CloudBookShelfActivity;
import com.tormedex.activity.reader.BookToShelfDialog;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.BookReadProgressBeanInfo;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.database.bean.ComicCatalogPic;
import de.greenrobot.event.EventBus;
import com.tormedex.lib.utils.ALog;
import com.tormedex.loader.ChapterLoader;
import com.tormedex.loader.ChapterLoadResult;
import com.tormedex.model.ErrorHandler;
import com.tormedex.model.UserGrow;
import com.tormedex.net.ApiClient;
import com.tormedex.r.c.DzThread;
import com.tormedex.service.BookUpdateTask;
import com.tormedex.service.LoadParams;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.SpUtils;
import com.iss.view.common.ToastUtils;
import com.ishugui.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import async.AsyncExecutor;
import worker.BackgroundExecutor;
import mainthread.DelayExecutor;
import rx.RxHelper;
import stat.PageStatUtils;

/**
 * The view holds no list of its own: it reads items through getItem and getItemSize and is only
 * told what changed. Every edit to beanList here is therefore followed by a matching notify call,
 * and any new edit needs one too, or the view's picture of the list falls out of step.
 */
public class ComicPresenter extends BasePresenter<ComicContract.View> implements ComicContract.Presenter {

    /**
     * Distance from the end of the list at which a preload starts. With 20 items, an index of 14
     * gives 14 + 6 = 20 >= 20 and preloads, while 13 gives 19 and does not.
     */
    private static final int PRE_LOAD_PAGE_RANGE = 6;
    /**
     * Slot 0 holds the backward chapter load, slot 1 the preload and slot 2 the forward chapter
     * load; a null slot means nothing of that kind is running.
     */
    private static final int LOAD_TASK_SIZE = 3;
    /**
     * Read by onBackPress to decide whether back only closes the menu; nothing in this class
     * assigns it.
     */
    public boolean isMenuShow;

    private BookInfo mBook;
    private HashMap<String, String> logMap;
    private String openFrom;

    private Disposable[] loadTasks = new Disposable[LOAD_TASK_SIZE];
    /**
     * Layout is always an optional header, then the pages of one or more whole chapters in order,
     * then an optional footer. The load methods rely on this when they read index 1 and index size
     * - 2 as the outermost real pages.
     */
    private LinkedList<ComicCatalogPic> beanList;
    /**
     * First visible position last reported; reaching 0 means the header is in view and starts a
     * backward load.
     */
    private int firstIndex;
    /**
     * Position of the current page. resetData sets it to -1, which getItem treats as out of range.
     */
    private int currentIndex;
    private ComicCatalogInfo initCatalog;
    private long startReadTime;
    private long endReadTime;
    /**
     * Makes the cloud progress check run at most once for the life of this presenter.
     */
    private boolean isCheckNetProgress = false;
    /**
     * Start time of the 6-second window in showCloudChapter; only calls with isRetry true set it.
     */
    private long loadChapterProgressTime = 0;

    public ComicPresenter(ComicContract.View ui) {
        super(ui);
        beanList = new LinkedList<>();
    }

    /**
     * Appends a loaded chapter after the last real page. A vertical layout gets exact remove and
     * insert notices; a horizontal layout gets one full refresh. A null list changes nothing.
     */
    public void addItemBehind(List<ComicCatalogPic> data, boolean isLastChapter) {
        if (data != null) {
            if (mUI.isLayoutVertical()) {
                int initSize = beanList.size();
                if (containsFooter()) {
                    // The footer must come off before addAll so the new pages follow the last real
                    // page and not the placeholder.
                    beanList.removeLast();
                    // The footer is removed and reported first; the new pages then go in where it
                    // stood.
                    mUI.notifyItemRemoved(initSize - 1);
                }
                beanList.addAll(data);
                int size = data.size();
                if (!isLastChapter) {
                    // A fresh footer is added only when a later chapter exists, so the footer
                    // always stays last.
                    beanList.addLast(new ComicCatalogPic(3));
                    size++;
                }
                // size counts the new pages plus the new footer, if any. For example, 10 pages
                // that are not the last chapter gives an insert of 11 items where the old footer was.
                mUI.notifyItemInsert(beanList.size() - size, size);
            } else {
                // The horizontal branch makes the same list edits but sends no per-item notices,
                // only one full refresh below.
                if (containsFooter()) {
                    beanList.removeLast();
                }
                beanList.addAll(data);
                if (!isLastChapter) {
                    beanList.addLast(new ComicCatalogPic(3));
                }
                mUI.notifyDataSetChanged();
            }
            // 章节添加在当前位置(原占位页)时,当前页已是新章节的一页
            mUI.resetPageInfo(getItem(currentIndex));
        }
    }

    /**
     * Start of a reading session; onPause adds the time since this moment to the stored total.
     */
    public void onResume() {
        startReadTime = System.currentTimeMillis();
        UserGrow.record(UserGrow.EnumUserGrowAction.RESUME);
    }

    public void onPause() {
        UserGrow.record(UserGrow.EnumUserGrowAction.PAUSE);
        endReadTime = System.currentTimeMillis();
        // Reading time adds up across sessions. Resuming at 1000 ms and pausing at 61000 ms with
        // 300000 ms stored saves 360000 ms.
        long readTime = endReadTime - startReadTime + SpUtils.getInstance(mUI.getContext()).getReadDuration();
        SpUtils.getInstance(mUI.getContext()).setReadDuration(readTime);
    }

    /**
     * Prepends a loaded chapter in front of the first real page, putting a new header in front of
     * it when an even earlier chapter exists.
     */
    public void addItemBefore(List<ComicCatalogPic> data, boolean isFirstChapter) {
        if (data != null) {
            if (mUI.isLayoutVertical()) {
                if (containsHeader()) {
                    // The header sits at index 0, so removing it lets the new pages go straight in
                    // at the front.
                    beanList.removeFirst();
                    mUI.notifyItemRemoved(0);
                }
                beanList.addAll(0, data);
                int size = data.size();
                if (!isFirstChapter) {
                    beanList.addFirst(new ComicCatalogPic(2));
                    size++;
                }
                // 8 new pages plus a new header give an insert of 9 items at position 0.
                mUI.notifyItemInsert(0, size);
            } else {
                if (containsHeader()) {
                    beanList.removeFirst();
                }
                beanList.addAll(0, data);
                int size = data.size();
                if (!isFirstChapter) {
                    beanList.addFirst(new ComicCatalogPic(2));
                    size++;
                }
                mUI.notifyDataSetChanged();
                // Shows the last page of the chapter just added, which takes the place of the
                // header the reader was on. For example, 8 pages plus a header give size 9: the
                // header is at 0, the new pages at 1 to 8, the old first page at 9, so page 8 is
                // shown.
                mUI.setCurrentPage(size - 1);
            }
        }
    }

    /**
     * Rebuilds the list from scratch for the first chapter shown. currentPagePosition is a page
     * index inside the chapter and is turned into a list position.
     */
    public void initItem(List<ComicCatalogPic> data, boolean isFirstChapter, boolean isLastChapter, int currentPagePosition) {
        if (data != null) {
            beanList.clear();
            int currentPagePer = currentPagePosition;
            if (!isFirstChapter) {
                // A leading header moves every page down by one. Page 4 of a chapter that is not
                // the first becomes list position 5.
                currentPagePer++;
                beanList.add(new ComicCatalogPic(2));
            }

            beanList.addAll(data);
            if (!isLastChapter) {
                beanList.add(new ComicCatalogPic(3));
            }

            mUI.notifyDataSetChanged();
            mUI.setCurrentPage(currentPagePer);
            // The same value goes in as first and current. Because resetData left currentIndex at
            // -1, the change check passes, and the start position gets its preload and
            // chapter-load checks at once.
            setCurrentPageIndex(currentPagePer, currentPagePer);
        }
    }

    /**
     * Returns null instead of throwing for any out-of-range position, including -1 after a reset,
     * so callers such as resetPageInfo can get null.
     */
    public ComicCatalogPic getItem(int position) {
        if (beanList.size() == 0 || position < 0 || position > beanList.size() - 1) {
            return null;
        }
        return beanList.get(position);
    }

    public int getItemSize() {
        return beanList.size();
    }

    public boolean containsFooter() {
        if (beanList.size() > 0) {
            return beanList.getLast().type == 3;
        }
        return false;
    }

    public boolean containsHeader() {
        if (beanList.size() > 0) {
            return beanList.getFirst().type == 2;
        }
        return false;
    }

    /**
     * first is the first visible position and last is the current page. Each part acts only when
     * its value changes, so repeated reports of the same position start nothing.
     */
    public void setCurrentPageIndex(int first, int last) {
        if (currentIndex != last) {
            currentIndex = last;
            //重新设置界面显示
            mUI.resetPageInfo(getItem(currentIndex));
            /**
             * 如果当前页小于最后一页，则判断需要尝试预加载
             * <pre>当前页位置 + 预加载页长度 >= 总页长度</pre>
             */
            if (currentIndex < getItemSize() - 1 && currentIndex + PRE_LOAD_PAGE_RANGE >= getItemSize()) {
                checkPreLoad();
            }
            //如果当前页等于最后一页，则判断需要尝试加载下一章节
            if (currentIndex == getItemSize() - 1) {
                // At the footer itself a full forward load is tried; loadChapterBehind does
                // nothing while a preload is running, since that preload brings the same chapter.
                loadChapterBehind(false);
            }
        }

        if (firstIndex != first) {
            firstIndex = first;
            //如果第一页等于头，则判断需要尝试加载上一章节
            if (firstIndex == 0) {
                // Loads only start on the change to 0; staying at 0 does not retry.
                loadChapterBefore(false);
            }
        }
    }

    public int getCurrentPageIndex() {
        return currentIndex;
    }


    /**
     * 重置所有数据
     */
    private void resetData() {
        // 清理列表
        this.beanList.clear();
        // Running loads are cancelled before the new list is built, so a result meant for the old
        // list cannot be spliced into it.
        stopLoadTasks();
        // 重置关键属性: -1 使 initItem 对起始位置的 setCurrentPageIndex 总会执行
        currentIndex = -1;
        // 刷新界面
        mUI.notifyDataSetChanged();
        mUI.resetPageInfo(null);
    }

    /**
     * 停止正在进行中的加载任务
     */
    private void stopLoadTasks() {
        for (int i = 0; i < LOAD_TASK_SIZE; i++) {
            if (loadTasks[i] != null) {
                if (!loadTasks[i].isDisposed()) {
                    loadTasks[i].dispose();
                }
                // The slot is nulled even when its task has already finished, so the guard checks
                // in the load methods see it as free.
                loadTasks[i] = null;
            }
        }
    }

    /**
     * 界面销毁时章节加载也一并停止,不再向已销毁的界面添加页面
     */
    @Override
    public void destroy() {
        super.destroy();
        stopLoadTasks();
    }

    /**
     * 检查并预加载下一章节内容
     */
    @Override
    public void checkPreLoad() {
        ALog.debug("检查预加载，position：" + currentIndex);
        // loadTasks[1] is taken only by preloading. While a preload or a forward load is in
        // flight, another call is dropped rather than queued, so a chapter is not added twice.
        // The slot is cleared in both onSuccess and onError, so a failed preload can be tried again.
        if (containsFooter() && loadTasks[1] == null && loadTasks[2] == null) {
            Single.create(new SingleOnSubscribe<ChapterLoadResult>() {
                @Override
                public void subscribe(SingleEmitter<ChapterLoadResult> e) throws Exception {
                    ComicCatalogPic catalog = null;
                    if (containsFooter()) {
                        // The item just before the footer is the last page of the last loaded
                        // chapter, and its catalogId is the anchor for finding the next chapter.
                        catalog = beanList.get(beanList.size() - 2);
                    }
                    if (catalog != null && catalog.type == 1) {
                        ChapterLoadResult result = ChapterLoader.getInstance().preloadNextChapter(mUI.getContext(), mBook, catalog.catalogId);
                        e.onSuccess(result);
                    } else {
                        // An error here only leads the observer to clear the slot; no message is
                        // shown.
                        e.onError(new RuntimeException());
                    }
                }
            }).compose(RxHelper.applySchedulers()).subscribe(new SingleObserver<ChapterLoadResult>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    // RxJava calls onSubscribe before the subscribe body runs, so the slot is
                    // taken before any work starts and a call made during the load is dropped by
                    // the guard.
                    loadTasks[1] = disposable;
                }

                @Override
                public void onSuccess(ChapterLoadResult result) {
                    loadTasks[1] = null;
                    // A failed preload result is dropped without a message or event; the forward
                    // load at the footer can still try again.
                    if (result.isSuccess()) {
                        //重新获取
                        mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                        // An empty next id means no later chapter, so addItemBehind leaves the
                        // footer off.
                        boolean isLastChapter = TextUtils.isEmpty(result.nextCatalogId);
                        addItemBehind(result.pics, isLastChapter);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadTasks[1] = null;
                }
            });
        }
    }

    /**
     * 触发前翻章，加载前一章
     * <pre>若需重试，将会提示失败原因</pre>
     *
     * @param isRetry 是否重试
     */
    @Override
    public void loadChapterBefore(final boolean isRetry) {
        ALog.debug("触发前翻章，first：" + firstIndex);
        // Only slot 0 is checked: backward loads add at the other end of the list and do not clash
        // with the forward slots.
        if (containsHeader() && loadTasks[0] == null) {
            Single.create(new SingleOnSubscribe<ChapterLoadResult>() {
                @Override
                public void subscribe(SingleEmitter<ChapterLoadResult> e) {
                    ComicCatalogPic catalog = null;
                    if (containsHeader()) {
                        // Index 1 follows the header, so it is the first page of the earliest
                        // loaded chapter.
                        catalog = beanList.get(1);
                    }
                    if (catalog != null && catalog.type == 1) {
                        LoadParams params = new LoadParams("1", null);
                        ChapterLoadResult result =
                                ChapterLoader.getInstance().loadPreviousChapter((Activity) mUI.getContext(), mBook, catalog.catalogId, params);
                        e.onSuccess(result);
                    } else {
                        e.onError(new RuntimeException());
                    }
                }
            }).compose(RxHelper.applySchedulers()).subscribe(new SingleObserver<ChapterLoadResult>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    loadTasks[0] = disposable;
                    // Other EventBus subscribers follow the backward load through the start,
                    // success and error strings posted here.
                    EventBus.getDefault().post("event_comic_pre_start");
                }

                @Override
                public void onSuccess(ChapterLoadResult result) {
                    loadTasks[0] = null;
                    // A null result counts as failure. The message shows only when isRetry is
                    // true; calls from setCurrentPageIndex pass false and post only the error
                    // event.
                    if (result == null) {
                        EventBus.getDefault().post("event_comic_pre_error");
                        if (isRetry) {
                            mUI.showMessage(mUI.getContext().getString(R.string.load_data_failed));
                        }
                    } else if (result.isSuccess()) {
                        //重新获取
                        mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                        EventBus.getDefault().post("event_comic_pre_success");
                        // An empty previous id means this is the first chapter, so addItemBefore
                        // adds no new header.
                        boolean isFirstChapter = TextUtils.isEmpty(result.preCatalogId);
                        addItemBefore(result.pics, isFirstChapter);
                    } else {
                        if (isRetry) {
                            mUI.showMessage(result.getErrorMessage(mUI.getContext()));
                        }
                        EventBus.getDefault().post("event_comic_pre_error");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadTasks[0] = null;
                    EventBus.getDefault().post("event_comic_pre_error");
                }
            });
        }
    }

    /**
     * 触发后翻章，加载后一章
     * <pre>若需重试，将会提示失败原因</pre>
     *
     * @param isRetry 是否重试
     */
    @Override
    public void loadChapterBehind(final boolean isRetry) {
        ALog.debug("触发后翻章，last：" + currentIndex);
        // loadTasks[2] is the slot for forward chapter loads, kept apart from the preload slot.
        // None starts while a preload is in flight: that preload brings the same chapter.
        if (containsFooter() && loadTasks[2] == null && loadTasks[1] == null) {
            Single.create(new SingleOnSubscribe<ChapterLoadResult>() {
                @Override
                public void subscribe(SingleEmitter<ChapterLoadResult> e) {
                    ComicCatalogPic catalog = null;
                    if (containsFooter()) {
                        catalog = beanList.get(beanList.size() - 2);
                    }
                    if (catalog != null && catalog.type == 1) {
                        LoadParams params = new LoadParams("1", null);
                        ChapterLoadResult result =
                                ChapterLoader.getInstance().loadNextChapter((Activity) mUI.getContext(), mBook, catalog.catalogId, params);
                        e.onSuccess(result);
                    } else {
                        e.onError(new RuntimeException());
                    }
                }
            }).compose(RxHelper.applySchedulers()).subscribe(new SingleObserver<ChapterLoadResult>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    loadTasks[2] = disposable;
                    EventBus.getDefault().post("event_comic_next_start");
                }

                @Override
                public void onSuccess(ChapterLoadResult result) {
                    loadTasks[2] = null;
                    if (result == null) {
                        EventBus.getDefault().post("event_comic_next_error");
                        if (isRetry) {
                            mUI.showMessage(mUI.getContext().getString(R.string.load_data_failed));
                        }
                    } else if (result.isSuccess()) {
                        //重新获取
                        mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                        EventBus.getDefault().post("event_comic_next_success");
                        boolean isLastChapter = TextUtils.isEmpty(result.nextCatalogId);
                        addItemBehind(result.pics, isLastChapter);
                    } else if (result.isBookDownShelf()) {
                        if (mBook != null) {
                            ReaderUtils.dialogOrToast(mUI.getHostActivity(),
                                    mUI.getContext().getString(R.string.book_down_shelf), true, mBook.bookid);
                        }
                    } else {
                        if (isRetry) {
                            mUI.showMessage(result.getErrorMessage(mUI.getContext()));
                        }
                        EventBus.getDefault().post("event_comic_next_error");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadTasks[2] = null;
                    EventBus.getDefault().post("event_comic_next_error");
                }
            });
        }
    }

    /**
     * Finds, in the database, the chapter that follows the last loaded one. Returns null when
     * there is no footer or the item before it is not a real page.
     */
    public ComicCatalogInfo getNextComic() {
        ComicCatalogPic catalog = null;
        if (containsFooter()) {
            catalog = beanList.get(beanList.size() - 2);
        }
        ComicCatalogInfo nextCatalog = null;
        //判断当前是否为真正的漫画
        if (catalog != null && catalog.type == 1) {
            ComicCatalogInfo info =
                    BookDbHelper
                            .findComicCatalog(mUI.getContext(), catalog.bookId, catalog.catalogId);
            nextCatalog = BookDbHelper.findNextComicCatalog(mUI.getContext(), info);
        }
        //返回
        return nextCatalog;
    }

    /**
     * Finds, in the database, the chapter before the earliest loaded one. Returns null when there
     * is no header or the item after it is not a real page.
     */
    public ComicCatalogInfo getPreComic() {
        ComicCatalogPic catalog = null;
        if (containsHeader()) {
            catalog = beanList.get(1);
        }
        ComicCatalogInfo preCatalog = null;
        //判断当前是否为真正的漫画
        if (catalog != null && catalog.type == 1) {
            ComicCatalogInfo info =
                    BookDbHelper
                            .findComicCatalog(mUI.getContext(), catalog.bookId, catalog.catalogId);
            preCatalog = BookDbHelper.findPreComicCatalog(mUI.getContext(), info);
        }
        //返回
        return preCatalog;
    }

    /**
     * 初始化漫画
     *
     * @param isRetry 是否重试
     */
    @Override
    public void initComic(final boolean isRetry) {
        // Loads initCatalog and builds the list from it. Unlike the other loads it has no
        // loadTasks slot; its disposable is handed to addAndDisposeOldByKey under the key
        // initComic.
        Single.create(new SingleOnSubscribe<ChapterLoadResult>() {
            @Override
            public void subscribe(SingleEmitter<ChapterLoadResult> e) {
                LoadParams params = new LoadParams("1", null);
                ChapterLoadResult result =
                        ChapterLoader.getInstance().loadChapter((Activity) mUI.getContext(), mBook, initCatalog, params);
                e.onSuccess(result);
            }
        }).compose(RxHelper.applySchedulers()).subscribe(new SingleObserver<ChapterLoadResult>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The reset happens in onSubscribe, before the load runs. It clears the list,
                // cancels chapter loads and sets currentIndex to -1, which initItem relies on.
                resetData();
                addAndDisposeOldByKey("initComic", disposable);
                //初始化状态：1加载中，0成功，2失败
                mUI.setInitState(initCatalog, 1);
            }

            @Override
            public void onSuccess(ChapterLoadResult result) {
                if (result == null) {
                    mUI.setInitState(initCatalog, 2);
                    if (isRetry) {
                        mUI.showMessage(mUI.getContext().getString(R.string.load_data_failed));
                    }
                } else if (result.isSuccess()) {
                    //重新获取
                    mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                    mUI.setInitState(initCatalog, 0);
                    boolean isFirstChapter = TextUtils.isEmpty(result.preCatalogId);
                    boolean isLastChapter = TextUtils.isEmpty(result.nextCatalogId);
                    // initCatalog.currentPage is the page inside the chapter to open at; initItem
                    // turns it into a list position.
                    initItem(result.pics, isFirstChapter, isLastChapter, initCatalog.currentPage);
                } else if (result.isBookDownShelf()) {
                    if (mBook != null) {
                        ReaderUtils.dialogOrToast(mUI.getHostActivity(),
                                mUI.getContext().getString(R.string.book_down_shelf), true, mBook.bookid);
                    }
                } else {
                    if (isRetry) {
                        mUI.showMessage(result.getErrorMessage(mUI.getContext()));
                    }
                    mUI.setInitState(initCatalog, 2);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any thrown error marks the first load as failed (state 2) without a message.
                mUI.setInitState(initCatalog, 2);
            }
        });
    }

    @Override
    public void processIntent(Intent intent) {
        // Each of the three missing-input cases finishes the screen and returns before anything is
        // written to the database.
        if (intent == null) {
            mUI.finishActivity();
            return;
        }
        mBook = (BookInfo) intent.getSerializableExtra("bookInfo");
        if (mBook == null) {
            mUI.finishActivity();
            return;
        }
        if (logMap == null) {
            logMap = PageStatUtils.createLogMap();
        }
        openFrom = intent.getStringExtra("openFrom");
        //如果跳转时带着目录，则为指定目录
        initCatalog = (ComicCatalogInfo) intent.getSerializableExtra("catalog");
        if (initCatalog == null) {
            // Without a chapter in the intent, the book's stored current chapter is used.
            initCatalog = BookDbHelper.findComicCatalog(mUI.getContext(), mBook.bookid, mBook.currentCatelogId);
        }
        if (initCatalog == null) {
            mUI.finishActivity();
            return;
        }
        // updateCatelog may replace mBook with its stored copy, so it runs before the read flag is
        // set on mBook below.
        updateCatelog();
        mBook.hasRead = 1;
        // A fresh BookInfo carrying only the fields to change is written, holding the opened
        // chapter, the current time as a millisecond string and the read flag.
        BookInfo info = new BookInfo();
        info.bookid = mBook.bookid;
        info.currentCatelogId = initCatalog.catalogId;
        info.time = System.currentTimeMillis() + "";
        info.hasRead = 1;
        BookDbHelper.updateBookInfo(mUI.getContext(), info);

        //1：竖向，0：横向
        if (mBook.isVertical()) {
            mUI.setLayoutOrientation(1);
        } else {
            mUI.setLayoutOrientation(0);
        }
        // false keeps the first load quiet on failure; the view shows the failure through
        // setInitState.
        initComic(false);
        //检测网络进度
        cloudUpdateReadProgress(mBook, TextUtils.equals(openFrom, CloudBookShelfActivity.class.getSimpleName()));
    }

    /**
     * Uploads only for books with bookfrom 1 and only while progress sync is turned on. The
     * elapsed time sent is now minus bookInfo.time, so a time of 1000 at a clock of 5000 sends
     * 4000. Each step has its own try, so an unparsable time still uploads, with 0.
     */
    private void uploadBookReadProgressIfNeed(final BookInfo bookInfo) {
        if (bookInfo != null && bookInfo.bookfrom == 1 && SpUtils.getInstance(mUI.getContext()).isReadProgressSyncEnabled()) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long uploadTime = 0;
                    try {
                        uploadTime = System.currentTimeMillis() - Long.parseLong(bookInfo.time);
                    } catch (Exception e) {
                        ALog.printStackTrace(e);
                    }

                    try {
                        ApiClient.getInstance(mUI.getContext())
                                .uploadReadProgress(bookInfo.bookid, bookInfo.currentCatelogId, uploadTime + "");
                    } catch (Exception e) {
                        ALog.printStackTrace(e);
                    }
                }
            });
        }
    }

    @Override
    public void checkNotWifiLoad() {
        // The flag lives in AppContext, so the dialog shows once while it stays true; nothing in
        // this class sets it back.
        if (!AppContext.isWifiDialogShow) {
            AppContext.isWifiDialogShow = true;
            mUI.showNotWifiDialog();
        }
    }

    @Override
    public BookInfo getBookInfo() {
        return mBook;
    }

    @Override
    public ComicCatalogPic getCurrentPic() {
        return getItem(currentIndex);
    }

    /**
     * Maps the current item to a chapter. A page gives its own chapter, the header gives the
     * chapter before the loaded ones and the footer the one after. With no current item, such as
     * an empty list or index -1, it falls back to initCatalog.
     */
    @Override
    public ComicCatalogInfo getCurrentCatalog() {
        ComicCatalogPic pic = getItem(currentIndex);
        if (pic != null) {
            if (pic.type == 1) {
                return BookDbHelper.findComicCatalog(mUI.getContext(), pic.bookId, pic.catalogId);
            } else if (pic.type == 2) {
                return getPreComic();
            } else if (pic.type == 3) {
                return getNextComic();
            }
        }
        return initCatalog;
    }

    @Override
    public void saveBookMark() {
        // A real page saves its page index. On a header or footer the chapter that item stands for
        // is saved at page 0.
        ComicCatalogPic pic = getCurrentPic();
        if (pic != null && pic.type == 1) {
            BookDbHelper.saveComicMark(mUI.getContext(), pic.bookId, pic.catalogId, pic.index);
        } else {
            ComicCatalogInfo catalogInfo = getCurrentCatalog();
            if (catalogInfo != null) {
                BookDbHelper.saveComicMark(mUI.getContext(), catalogInfo.bookId, catalogInfo.catalogId, 0);
            }
        }
    }

    @Override
    public void jump(String catalogId, int chapterIndex) {
        // Linear scan in which the last match wins. With no match the reader jumps to position 0.
        int jumpPosition = 0;
        for (int i = 0; i < beanList.size(); i++) {
            ComicCatalogPic pic = beanList.get(i);
            if (pic.type == 1
                    && TextUtils.equals(pic.catalogId, catalogId)
                    && chapterIndex == pic.index) {
                jumpPosition = i;
            }
        }
        mUI.setCurrentPage(jumpPosition);
        setCurrentPageIndex(jumpPosition, jumpPosition);
    }

    @Override
    public void onBackPress(boolean isClickIcon) {
        // The cast needs the view's context to be a ComicActivity.
        if (((ComicActivity) mUI.getContext()).isScreenLandscape()) {
            //横屏时先切回竖屏
            mUI.applyScreenOrientation(1);
        } else {
            //菜单显示状况，只关闭菜单，不关闭界面
            if (isMenuShow) {
                mUI.hideMenu();
                // The back key stops here once the menu is closed; a tap on the icon goes on to
                // leave the screen.
                if (!isClickIcon) {
                    //点击返回键，直接返回无需后续动作
                    return;
                }
            }

            if (mBook != null) {
                ComicCatalogInfo comicCatalogInfo = getCurrentCatalog();
                if (comicCatalogInfo != null) {
                    // The current chapter is written into mBook before the upload, so the upload
                    // sends where the reader stopped.
                    mBook.currentCatelogId = comicCatalogInfo.catalogId;
                }
                uploadBookReadProgressIfNeed(mBook);
                // Books with isAddBook 1 get the add-to-shelf dialog in place of finishing the
                // screen here.
                if (mBook.isAddBook == 1) {
                    new BookToShelfDialog(mUI.getHostActivity(), mBook, openFrom, logMap).show();
                } else {
                    mUI.applyFullscreen(1);
                    ErrorHandler.handleExit(mUI.getHostActivity());
                    mUI.getHostActivity().finish();
                }
            }
        }
    }

    /**
     * @param bookInfo 书籍
     */
    private void cloudUpdateReadProgress(BookInfo bookInfo, boolean sourceFromCloudShelf) {
        // Skipped for local books and for books with isAddBook 2 not yet read unless opened from
        // the cloud shelf. From processIntent, hasRead has just been set to 1, so there the check
        // reduces to isAddBook 2 and not from the cloud shelf.
        if (!isCheckNetProgress && SpUtils.getInstance(mUI.getContext()).isReadProgressSyncEnabled()) {
            isCheckNetProgress = true;
            boolean onlineBook = true;
            if ((bookInfo.isAddBook == 2 && bookInfo.hasRead != 2 && !sourceFromCloudShelf) || bookInfo.isLocalBook()) {
                onlineBook = false;
            }
            if (onlineBook) {
                Observable.create(new ObservableOnSubscribe<BookReadProgressBeanInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<BookReadProgressBeanInfo> emitter) throws Exception {
                        // Read when the work runs; if the list is still empty, getCurrentCatalog
                        // falls back to initCatalog.
                        ComicCatalogInfo catelogInfo = getCurrentCatalog();
                        if (catelogInfo != null) {
                            BookReadProgressBeanInfo bookReadProgressBeanInfo = ApiClient.getInstance(mUI.getContext())
                                    .getReadProgress("1", catelogInfo.bookId, catelogInfo.catalogId, -10);
                            emitter.onNext(bookReadProgressBeanInfo);
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(BackgroundExecutor.scheduler())
                        .observeOn(DelayExecutor.scheduler())
                        .subscribe(new DisposableObserver<BookReadProgressBeanInfo>() {
                            @Override
                            public void onNext(final BookReadProgressBeanInfo value) {
                                // The dialog shows only for status "0" with a book id, a chapter
                                // id and at least one tip. Errors and empty results are ignored.
                                if (value != null && value.publicBean != null && value.publicBean.getStatus() != null
                                        && TextUtils.equals(value.publicBean.getStatus(), "0")) {
                                    if (!TextUtils.isEmpty(value.bookId) && !TextUtils.isEmpty(value.chapterId)
                                            && value.listTips != null
                                            && value.listTips.size() > 0) {
                                        mUI.showCloudProgressDialog(value);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * Does nothing for books with bookfrom 2 or without a network. Otherwise mBook becomes the
     * stored copy. isUpdate 2 or hasRead 2 starts an update now; isUpdate 3 starts a delayed poll.
     */
    private void updateCatelog() {
        if (mBook != null && mBook.bookfrom != 2) {
            boolean isNetAvalible = NetworkUtils.isNetworkAvailable(mUI.getContext());
            if (isNetAvalible) {
                mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                if (mBook.hasRead == 2 || mBook.isUpdate == 2) {
                    DzThread.getDefault().postOnWorker(new BookUpdateTask(mUI.getContext(), mBook.bookid));
                } else if (mBook.isUpdate == 3 && NetworkUtils.isNetworkAvailable(mUI.getContext())) {//如果有网络，3秒后再次检查目录更新状态
                    Runnable task = new Runnable() {
                        public void run() {
                            // The database is polled every 1.5 seconds, at most three times. The
                            // loop stops once it posts an update task.
                            for (int i = 0; i < 3; i++) {//最多检查3次
                                BookInfo bookInfo =
                                        BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
                                if (bookInfo != null && bookInfo.isUpdate == 2) {
                                    DzThread.getDefault().postOnWorker(new BookUpdateTask(mUI.getContext(), mBook.bookid));
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                    // The poll waits 3 s, so the checks fall at about 3, 4.5 and 6 s after this
                    // call.
                    DzThread.getDefault().postDelayOnWorker(task, 3000);
                }
            }
        }
    }

    /**
     * Opens the reader at the cloud-saved chapter, trying again while the catalog is still
     * updating. Only a call with isRetry true stamps the start time; the follow-up calls pass
     * false and keep it, so one 6-second window covers the whole chain.
     */
    public void showCloudChapter(final BookReadProgressBeanInfo info, boolean isRetry) {
        if (mBook == null || info == null) {
            return;
        }

        mUI.showDialogByType(2);
        if (isRetry) {
            loadChapterProgressTime = System.currentTimeMillis();
        }

        // The cloud chapter id is looked up in the local catalog; a match opens the reader at that
        // chapter.
        ComicCatalogInfo catelog = BookDbHelper.findComicCatalog(mUI.getContext(), mBook.bookid, info.chapterId);
        if (catelog != null) {
            mUI.dissMissDialog();
            ReaderUtils.intoReader(mUI.getContext(), catelog);
            ALog.info(getClass().getSimpleName() + "->>showReadProgressOperate->toReaderChapter");
        } else {
            // Timed from the isRetry call. A start at 0 s that keeps finding isUpdate 3 checks
            // again at 3 s and 6 s, then gives up at about 9 s.
            if (System.currentTimeMillis() - loadChapterProgressTime > 6000) {//6秒超时
                mUI.dissMissDialog();
                ToastUtils.showShort("进度跳转失败，请手动重试");
                return;
            }

            mBook = BookDbHelper.findBookInfo(mUI.getContext(), mBook.bookid);
            // isUpdate 3 means an update is in progress, so the lookup runs again 3 s later.
            if (mBook.isUpdate == 3) {
                ALog.info(getClass().getSimpleName() + "->>showReadProgressOperate->mBookInfo.isUpdate==3");
                DzThread.getDefault().postDelayOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showCloudChapter(info, false);
                    }
                }, 3000);//3秒后重新尝试查询
                return;
            } else if (isRetry) {
                // Runs one catalog update on a worker, then checks again on the main thread with
                // isRetry false, so this branch runs once per chain.
                Runnable bookUpdateTask = new BookUpdateTask(mUI.getContext(), mBook.bookid);
                DzThread.getDefault().postMainAfterWorker(bookUpdateTask, new Runnable() {
                    @Override
                    public void run() {
                        showCloudChapter(info, false);
                    }
                });
                return;
            }

            // Reached when the chapter is still missing, no update is running and this is not a
            // retry call.
            mUI.dissMissDialog();
            ToastUtils.showShort("进度跳转失败，请手动重试");
        }
    }

}
