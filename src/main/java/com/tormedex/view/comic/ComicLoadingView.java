/*
 * Shows a placeholder for the previous or next chapter: its name, a progress indicator while
 * loading and a retry button after a failure. The creator sets the action and the listener, and
 * bindComic resets the view to loading. While the view is attached, string events from the default
 * EventBus switch it between the loading and retry states. Tapping retry returns the view to
 * loading and passes the action back to the listener.
 */
package com.tormedex.view.comic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ishugui.R;
import com.tormedex.database.bean.ComicCatalogInfo;

import de.greenrobot.event.EventBus;

/**
 * 章节占位页: 显示前/后一章的名字,跟随加载状态,失败时可重试
 */
public class ComicLoadingView extends LinearLayout {
    // 2 上一章, 3 下一章
    private int action;
    private ComicActionListener listener;
    private final TextView nameView;
    private final View progress;
    private final View retry;

    public ComicLoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The minimum height is 200 dp converted to pixels by screen density, for example 200 x
        // 2.0 = 400 px.
        setMinimumHeight((int) (200 * getResources().getDisplayMetrics().density));
        inflate(context, R.layout.view_comic_loading, this);
        nameView = findViewById(R.id.comic_loading_name);
        progress = findViewById(R.id.comic_loading_progress);
        retry = findViewById(R.id.comic_loading_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, so the retry button stays visible.
                if (listener != null) {
                    showLoading();
                    listener.onRetry(action);
                }
            }
        });
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionListener(ComicActionListener listener) {
        this.listener = listener;
    }

    public void bindComic(ComicCatalogInfo info) {
        // A null catalog means there is no chapter in that direction; the view still switches to
        // the loading state.
        nameView.setText(info == null ? getContext().getString(R.string.no_more_chapter) : info.catalogName);
        showLoading();
    }

    public void onEventMainThread(String event) {
        // Any action other than 2 is treated as next, including the default 0 before setAction is
        // called.
        String prefix = action == 2 ? "event_comic_pre_" : "event_comic_next_";
        // The exact error event must be checked before the prefix match, because it also starts
        // with the prefix; any other event with this direction's prefix returns the view to
        // loading.
        if (event.equals(prefix + "error")) {
            progress.setVisibility(GONE);
            retry.setVisibility(VISIBLE);
        } else if (event.startsWith(prefix)) {
            showLoading();
        }
    }

    private void showLoading() {
        progress.setVisibility(VISIBLE);
        retry.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps the same view from being registered twice on the default bus when it is
        // attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops events from reaching a view that is off screen and drops
        // the bus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
