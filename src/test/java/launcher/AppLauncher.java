/*
 * Runs the app as a console program: main hands its argument to a Robolectric test through a
 * system property and exits with 0 or 1 by the test's result. The test launches LogoActivity
 * twice, and each launch is played in twelve rounds that wait for background work, move the looper
 * clock on by one second, print the screen when it changed, tap the guide if it is shown and
 * follow every activity start. The activities a launch opened are torn down before the next
 * launch, while the toast count and the last printed screen carry over between launches.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ishugui.R;
import com.tormedex.AppConst;
import com.tormedex.TestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.logo.LogoActivity;

/**
 * Starts the app under Robolectric, with the book server stand-in, and prints each screen that
 * comes up with the texts it shows. A first launch shows the guide, which is tapped; a second
 * launch opens the link or file given as the argument, or shows the splash. Not a test.
 */
public class AppLauncher {
    public static void main(String[] args) {
        // a system property: Run is loaded again in Robolectric's sandbox, statics are not shared
        System.setProperty("launcher.open", args.length > 0 ? args[0].trim() : "");
        // runClasses runs Run's single test; each failure is printed as its stack trace, and the
        // exit code is 0 only if the test passed.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * Controllers of the activities opened during the current play, in opening order, so they
         * can be torn down together at its end.
         */
        private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
        /**
         * How many toasts have already been printed; ShadowToast's count keeps growing over the
         * run, so only a rise means a new toast, and only the latest text is printed.
         */
        private int toasts;

        @Test
        public void launch() throws Exception {
            System.out.println("book server stand-in at " + TestSupport.server().url());
            TestSupport.network(ConnectivityManager.TYPE_WIFI);
            String open = System.getProperty("launcher.open");
            System.out.println("\n== launch 1: first start");
            play(new Intent(Intent.ACTION_MAIN));
            Intent second = new Intent(Intent.ACTION_MAIN);
            // A value with :// is opened as a link, any other non-empty value as a local file of
            // type text/plain resolved against the working directory, and an empty one gives a
            // plain launch that shows the splash.
            if (open.contains("://")) {
                second = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
            } else if (!open.isEmpty()) {
                second = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(open).getAbsoluteFile()), "text/plain");
            }
            System.out.println("\n== launch 2: " + (open.isEmpty() ? "splash" : open));
            play(second);
        }

        private void play(Intent intent) throws ClassNotFoundException {
            Application app = AppConst.getApp();
            intent.setClass(app, LogoActivity.class);
            Activity activity = open(LogoActivity.class, intent);
            for (int round = 0; round < 12; round++) {
                // The condition is never true, so settle always runs its full 400 ms of real time,
                // playing the main looper while other threads work; advance then moves the looper
                // clock on by 1 s, giving each launch 12 s of looper time over the twelve rounds.
                TestSupport.settle(() -> false, 400);
                TestSupport.advance(1000);
                print(activity);
                View start = activity.findViewById(R.id.guide_start);
                // findViewById gives null in screens without a guide, and a guide that is not
                // shown is left alone.
                if (start != null && start.isShown()) {
                    System.out.println("  (tap: " + ((TextView) start).getText() + ")");
                    start.performClick();
                }
                // Intents started in this round are taken off Robolectric's queue one at a time
                // until none is left, so each is handled once.
                Intent next = shadowOf(app).getNextStartedActivity();
                while (next != null) {
                    // An intent with no component, such as a view of a web URL, names no activity
                    // to build here, so it is only printed.
                    if (next.getComponent() == null) {
                        System.out.println("-> outside the app: " + next.getAction() + " " + next.getData());
                    } else {
                        System.out.println("-> " + next.getComponent().getShortClassName());
                        // The newest opened activity is the one printed and searched for the guide
                        // in the next rounds; older ones stay in shown.
                        activity = open(next);
                    }
                    next = shadowOf(app).getNextStartedActivity();
                }
            }

            // the user leaves the app before the next launch
            for (ActivityController<? extends Activity> controller : shown) {
                // Every activity opened in this play is paused, stopped and destroyed, in the
                // order it was opened, so the second launch starts with none of them alive.
                controller.pause().stop().destroy();
            }
            shown.clear();
        }

        private Activity open(Class<? extends Activity> type, Intent intent) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shown.add(controller);
            return controller.get();
        }

        @SuppressWarnings("unchecked")
        private Activity open(Intent intent) throws ClassNotFoundException {
            // Loads the class named in the intent's component; ClassNotFoundException ends the run
            // when no such class exists.
            return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }

        /**
         * The last screen printed; a round whose screen text equals it prints nothing, and it is
         * kept across both launches.
         */
        private String last = "";

        private void print(Activity activity) {
            StringBuilder screen = new StringBuilder("[" + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? ", finished" : "") + "]\n");
            collect(activity.getWindow().getDecorView(), screen);
            // The latest dialog may come from an earlier activity, so it is added only while it is
            // still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("  dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                screen.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            if (!screen.toString().equals(last)) {
                System.out.print(screen);
                last = screen.toString();
            }
        }

        private void collect(View view, StringBuilder out) {
            // isShown is false when the view or any ancestor is not visible, and returning here
            // skips the whole subtree.
            if (!view.isShown()) {
                return;
            }
            // A WebView prints the URL it was last asked to load, as Robolectric does not render
            // pages; it is also a ViewGroup, so its children are still visited below.
            if (view instanceof WebView) {
                out.append("  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("  ").append(((TextView) view).getText()).append('\n');
            } else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
                android.graphics.drawable.Drawable d = ((android.widget.ImageView) view).getDrawable();
                out.append("  image ").append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight()).append('\n');
            }
            // Children are visited depth-first in child index order, so the printed lines follow
            // the view tree from the root down.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
