/*
 * Runs a task on the shared BackgroundExecutor instance.
 */
package async;

import worker.BackgroundExecutor;

/**
 * 异步任务,交给后台线程池
 */
public class AsyncExecutor {
    public static void execute(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
