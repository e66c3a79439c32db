/*
 * Tests links and file opens that enter the app through the splash screen. Each case launches
 * LogoActivity with an intent, follows it to the main screen, and checks which screen the main
 * screen starts next and with which extras, or that nothing starts. Every launched activity is
 * recorded and destroyed after the test and before each new splash launch, so earlier screens
 * cannot react to later events. The cases cover comic and text links, file import and reuse, a
 * detail link across rotation, links missing data, a result returned to a caller, a refused own
 * link, and a calendar link.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.comic.ComicActivity;
import com.tormedex.activity.detail.BookDetailActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.logo.LogoActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Holds controllers in launch order; after a throughMain, index 0 is the splash and index 1 is
     * the main screen.
     */
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    /** Ends the launch's activities, as the user leaving does: their tabs answer no more events. */
    @After
    public void leave() {
        for (ActivityController<? extends Activity> controller : launched) {
            // Takes each activity down in order from the resumed state that setup left it in.
            controller.pause().stop().destroy();
        }
        // Clearing the list keeps a second call, from logo and then from @After, from destroying
        // the same activities twice.
        launched.clear();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup brings the activity to resumed, and the controller is kept so that leave can tear
        // it down.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    private Activity logo(Intent intent) {
        // Ends the previous launch first, so one test can follow several links in turn.
        leave();
        // setClass keeps the intent's action, data and extras but points it at the splash screen.
        return launch(LogoActivity.class, intent.setClass(AppConst.getApp(), LogoActivity.class));
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Follows LogoActivity to the main screen and returns what the main screen opens. */
    private Intent throughMain(Activity logo) {
        // The splash must forward to the main screen before anything else.
        Intent main = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
        Activity home = launch(Main2Activity.class, main);
        Intent[] next = new Intent[1];
        // Polls the main screen's next started activity for up to 8000 ms; the array lets the
        // lambda hand the intent out.
        assertTrue(TestSupport.settle(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 8000));
        return next[0];
    }

    @Test
    public void aComicLinkFetchesTheBookThenOpensTheReaderAtThatChapter() {
        Intent reader = throughMain(logo(view("openbook://action.reader?bookId=11002&chapterId=11002_2&pos=0")));
        assertEquals(ComicActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the catalog of the linked chapter, not the book's first chapter.
        assertEquals("11002_2", ((ComicCatalogInfo) reader.getSerializableExtra("catalog")).catalogId);
        // The chapter after 11002_2 has seq 2, which is 3 after adding one, showing that the
        // fetched catalog was stored in order.
        assertEquals(3, BookDbHelper.findNextComicCatalog(AppConst.getApp(),
                BookDbHelper.findComicCatalog(AppConst.getApp(), "11002", "11002_2")).seq + 1);
    }

    @Test
    public void aTextFileIsImportedOnceAndShownFromThePosition() throws Exception {
        // The file sits in the app's files directory, and its path later serves as both the book
        // id and the chapter id.
        File file = new File(AppConst.getApp().getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("First line. Second line.".getBytes("UTF-8"));
        out.close();
        // A text/plain VIEW intent on the file is how another app would hand it over.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        Intent reader = throughMain(logo(open));
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader shows the whole file text, starting at position 0.
        Activity shown = Robolectric.buildActivity(ReaderActivity.class, reader).setup().get();
        assertEquals("First line. Second line.", ((TextView) shown.findViewById(R.id.reader_text)).getText().toString());
        // The book name is the file name without its extension, stored under the file path as id.
        assertEquals("notes", BookDbHelper.findBook(shown, file.getPath()).bookname);

        // Opening the same file again must not add a second book.
        throughMain(logo(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")));
        assertEquals(1, BookDbHelper.getBookList(shown).size());
        // Position 12 is the character offset just past "First line. " (five letters, a space,
        // four letters, a dot and a space), so the reader starts at "Second line.".
        String link = "openbook://action.reader?bookId=" + file.getPath() + "&chapterId=" + file.getPath() + "&pos=12";
        Activity fromPos = Robolectric.buildActivity(ReaderActivity.class, throughMain(logo(view(link)))).setup().get();
        assertEquals("Second line.", ((TextView) fromPos.findViewById(R.id.reader_text)).getText().toString());
    }

    @Test
    public void aDetailLinkOpensTheBookDetail() {
        Intent detail = throughMain(logo(view("openbook://action.bookdetail?bookId=11001")));
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11001", detail.getStringExtra("bookId"));
        // turning the phone re-creates the main screen: the detail is not opened again
        launched.get(1).recreate();
        TestSupport.settle(() -> false, 100);
        // Nothing started after the recreate, which means the recreated main screen did not open
        // the detail again.
        assertNull(shadowOf(AppConst.getApp()).getNextStartedActivity());
    }

    @Test
    public void aReaderLinkWithoutABookOrAPageWithoutItsUrlOpensNothing() {
        // Catches exceptions thrown on any thread, so a crash in background work fails the test
        // instead of going unseen.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> died = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            // A reader link with no book id: the main screen that follows must start nothing.
            Activity home = launch(Main2Activity.class, shadowOf(logo(view("openbook://action.reader"))).getNextStartedActivity());
            // A second main screen gets a goWhere extra and likewise must neither crash nor start
            // anything.
            launch(Main2Activity.class, new Intent(AppConst.getApp(), Main2Activity.class).putExtra("goWhere", 4));
            TestSupport.settle(() -> false, 300);
            // Comparing with an empty list puts any caught exceptions into the failure message.
            assertEquals(new ArrayList<Throwable>(), died);
            assertFalse(home.isFinishing());
            assertNull(shadowOf(AppConst.getApp()).getNextStartedActivity());
        } finally {
            // Restores the previous handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anLstoreLinkGoesBackToTheCallerWithTheReadingPlace() throws Exception {
        File file = new File(AppConst.getApp().getFilesDir(), "story.txt");
        // An empty file is enough, because only its path matters for this link.
        new FileOutputStream(file).close();
        // The started activity is read only to drain it from the shadow.
        shadowOf(logo(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"))).getNextStartedActivity();
        // With callFrom=lstore, the splash returns a result to its caller instead of moving on.
        Activity logo = logo(view("openbook://action.reader?callFrom=lstore&bookId=" + file.getPath()));
        assertTrue(logo.isFinishing());
        // The result carries the book id, a chapter id equal to the file path, and the caller tag.
        assertEquals(Activity.RESULT_OK, shadowOf(logo).getResultCode());
        Intent result = shadowOf(logo).getResultIntent();
        assertEquals(file.getPath(), result.getStringExtra("bookId"));
        assertEquals(file.getPath(), result.getStringExtra("ChapterId"));
        assertEquals("lstore", result.getStringExtra("callFrom"));
        // No screen is started, because the result replaces navigation.
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void anOwnLinkWithAnEmptyBookIdIsRefusedWhileSkipJumpIsSet() {
        // An empty bookId in the app's own scheme makes the splash finish and start nothing.
        Activity logo = logo(view("ishugui://goto.reader?bookId="));
        assertTrue(logo.isFinishing());
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void aCalendarLinkOpensItsPageAfterTheSplash() {
        // Marks the app as initialized so the splash does not show the first-launch guide.
        SpUtils.getInstance(AppConst.getApp()).putBoolean("isAppInitialized", true);
        TestSupport.network(-1);
        // The link arrives as a customAppUri extra carrying a URL-encoded page address.
        Activity logo = logo(new Intent().putExtra("customAppUri", "ishugui://calander_web?u=https%3A%2F%2Fcalendar.invalid%2Fday"));
        // Advances the clock by 4000 ms so the splash moves on.
        TestSupport.advance(4000);
        Intent page = throughMain(logo);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The u parameter is decoded, so %3A%2F%2F becomes :// in the opened address.
        assertEquals("https://calendar.invalid/day", page.getDataString());
    }
}
