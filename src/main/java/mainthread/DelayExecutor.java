/*
 * A singleton Executor that runs tasks on the Android main thread through a Handler on the main
 * Looper, and also exposes it as an RxJava Scheduler. execute and post queue a task with no delay;
 * only postDelayed waits.
 */
package mainthread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 主线程执行器
 */
public class DelayExecutor implements Executor {
    private static final DelayExecutor INSTANCE = new DelayExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Schedulers.from wraps this executor, so observeOn with this scheduler delivers results on
     * the main thread.
     */
    private final Scheduler scheduler = Schedulers.from(this);

    public static DelayExecutor getInstance() {
        return INSTANCE;
    }

    public static Scheduler scheduler() {
        return INSTANCE.scheduler;
    }

    @Override
    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay, TimeUnit unit) {
        // The delay is converted to milliseconds, so 2 SECONDS becomes 2000; finer units are
        // truncated.
        handler.postDelayed(runnable, unit.toMillis(delay));
    }
}
