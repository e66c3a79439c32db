/*
 * Single shared scheduler that hands runnables to the background executor or to DelayExecutor,
 * with delayed and chained variants.
 */
package com.tormedex.r.c;

import java.util.concurrent.TimeUnit;

import mainthread.DelayExecutor;
import worker.BackgroundExecutor;

/**
 * 线程调度: 后台与主线程
 */
public class DzThread {
    private static final DzThread INSTANCE = new DzThread();

    public static DzThread getDefault() {
        return INSTANCE;
    }

    public void postOnWorker(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }

    public void postDelayOnWorker(final Runnable runnable, long delayMillis) {
        // The delay runs out on DelayExecutor, and then the runnable is re-posted so it still
        // executes on the background executor.
        DelayExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                postOnWorker(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void postDelayOnMain(Runnable runnable, long delayMillis) {
        DelayExecutor.getInstance().postDelayed(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void postMainAfterWorker(final Runnable workerRunnable, final Runnable mainRunnable) {
        postOnWorker(new Runnable() {
            @Override
            public void run() {
                // mainRunnable is posted only after workerRunnable returns; if workerRunnable
                // throws, mainRunnable never runs.
                workerRunnable.run();
                DelayExecutor.getInstance().post(mainRunnable);
            }
        });
    }
}
