/*
 * Holds the view and a keyed set of RxJava subscriptions, so a new request under a key cancels the
 * one before it and destroy cancels them all.
 */
package base;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter 基类,管理订阅
 */
public class BasePresenter<V> {
    protected V mUI;
    private final Map<String, Disposable> disposables = new HashMap<>();

    public BasePresenter(V ui) {
        mUI = ui;
    }

    public V getView() {
        return mUI;
    }

    public void addAndDisposeOldByKey(String key, Disposable disposable) {
        // put returns the subscription that held this key before, and it is disposed only if it is
        // still active.
        Disposable old = disposables.put(key, disposable);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
    }

    public void destroy() {
        for (Disposable disposable : disposables.values()) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
