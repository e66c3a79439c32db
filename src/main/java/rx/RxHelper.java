/*
 * Supplies a Single transformer that does the work on the background pool and delivers the result
 * on the main thread.
 */
package rx;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import mainthread.DelayExecutor;
import worker.BackgroundExecutor;

/**
 * 后台执行,主线程回调
 */
public class RxHelper {
    public static <T> SingleTransformer<T, T> applySchedulers() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                // subscribeOn moves the upstream work to the cached thread pool; observeOn then
                // posts success or error through the main-thread Handler.
                return upstream.subscribeOn(BackgroundExecutor.scheduler()).observeOn(DelayExecutor.scheduler());
            }
        };
    }
}
