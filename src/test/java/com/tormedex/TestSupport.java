package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.tormedex.net.ServerConfig;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BookServer;

/** What every test needs: the book server stand-in, the network state and the main looper. */
public final class TestSupport {
    /**
     * Started once per JVM and never stopped, so every test in the run shares its state: users,
     * progress and delay.
     */
    private static BookServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once per JVM and points the app's server setting at it; storage is mounted. */
    public static BookServer server() throws Exception {
        // Set again on each call, not only on the first, since Robolectric resets shadow state
        // between tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = BookServer.start();
        }
        ServerConfig.setServerIp(AppConst.getApp(), server.url());
        return server;
    }

    /** Points the app's server setting at a port where nothing answers. */
    public static void serverDown() throws IOException {
        // Port 0 takes a free port. Closing the socket frees it, so connections there are refused
        // unless something else takes the port meanwhile.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ServerConfig.setServerIp(AppConst.getApp(), "http://127.0.0.1:" + closed.getLocalPort() + "/");
    }

    /** -1: no network, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppConst.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Plays the main looper until the condition holds (work on other threads included). */
    public static boolean settle(BooleanSupplier condition, long timeoutMs) {
        // Uses wall-clock time, not the looper's clock, because the awaited work runs on real
        // threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the tasks due on the main looper, including callbacks posted from other
            // threads, then waits 20 ms between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt counts as a timeout.
                return false;
            }
        }
    }

    /** Moves the main looper's clock on (timers, postDelayed). */
    public static void advance(long millis) {
        // Tasks falling due within this time run, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
