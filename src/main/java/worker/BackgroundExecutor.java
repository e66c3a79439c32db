/*
 * A singleton cached thread pool, exposed both as a plain executor and as an RxJava Scheduler, so
 * both routes share the same threads.
 */
package worker;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so a submitted task never
     * waits in a queue for a free thread.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Scheduler scheduler = Schedulers.from(pool);

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static Scheduler scheduler() {
        return INSTANCE.scheduler;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
