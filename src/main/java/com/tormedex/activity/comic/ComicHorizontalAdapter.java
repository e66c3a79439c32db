/*
 * Pages through a chapter's pictures in a ViewPager. The presenter supplies the item count and
 * each item's type: type 1 is a picture page, and types 2 and 3 are the previous-chapter and
 * next-chapter pages drawn by ComicLoadingView. attachToViewPager installs the adapter on a pager.
 * Picture pages load through Glide. A URL found in ComicUrlCache is loaded directly; otherwise the
 * ComicCatalogPic itself is the model. On mobile data without permission, that load only reads
 * Glide's cache, and the presenter is asked to check. Recycling a page clears its Glide request.
 */
package com.tormedex.activity.comic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import comiccache.ComicUrlCache;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.tormedex.AppContext;
import com.tormedex.GlideApp;
import com.tormedex.database.bean.ComicCatalogInfo;
import com.tormedex.database.bean.ComicCatalogPic;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.view.PageView.LoadingView;
import com.tormedex.view.comic.ActionImageView;
import com.tormedex.view.comic.ComicActionListener;
import com.tormedex.view.comic.ComicBaseAdapter;
import com.tormedex.view.comic.ComicLoadingView;
import com.tormedex.view.comic.ComicViewHolder;
import com.iss.view.common.ToastUtils;
import com.ishugui.R;

public class ComicHorizontalAdapter extends ComicBaseAdapter<ComicViewHolder> {
    /**
     * Every count, item type and chapter lookup goes through the presenter; this adapter keeps no
     * list of its own.
     */
    private ComicPresenter presenter;
    private ComicActionListener listener;
    private ViewPager mPager;

    public ComicHorizontalAdapter(ComicPresenter presenter, ComicActionListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public ComicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ComicViewHolder viewHolder;
        // viewType is the item's type from getItemViewType. Any value other than 1 or 2 gets a
        // next-chapter footer (action 3), so even an unknown type gets a holder.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_horizontal, parent, false);
                viewHolder = new ComicHolder(view);
                break;
            case 2:
                viewHolder = new FooterHolder(new ComicLoadingView(parent.getContext()), 2, listener);
                break;
            default:
                viewHolder = new FooterHolder(new ComicLoadingView(parent.getContext()), 3, listener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ComicViewHolder holder, int position) {
        // The casts below rely on this type matching the viewType the holder was created with;
        // both come from presenter.getItem(position).type.
        int type = presenter.getItem(position).type;
        switch (type) {
            case 1:
                ((ComicHolder) holder).bindData(presenter.getItem(position));
                break;
            // Footer pages bind chapter info from the presenter, not the picture at this position.
            case 2:
                ((FooterHolder) holder).bindData(presenter.getPreComic());
                break;
            case 3:
                ((FooterHolder) holder).bindData(presenter.getNextComic());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecycleViewHolder(ComicViewHolder holder) {
        // Only picture pages hold a Glide request, so footers need no cleanup.
        if (holder instanceof ComicHolder) {
            ((ComicHolder) holder).recycle();
        }
    }

    @Override
    public int getCount() {
        return presenter.getItemSize();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItem(position).type;
    }

    public void attachToViewPager(ViewPager viewPager) {
        mPager = viewPager;
        mPager.setAdapter(this);
    }

    class FooterHolder extends ComicViewHolder {
        private ComicLoadingView mView;

        /**
         * action is 2 for the previous-chapter page and 3 for the next-chapter page, matching the
         * item type; the view fills the whole page.
         */
        public FooterHolder(ComicLoadingView itemView, int action, ComicActionListener listener) {
            super(itemView);
            mView = itemView;
            mView.setAction(action);
            mView.setActionListener(listener);
            mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void bindData(ComicCatalogInfo info) {
            mView.bindComic(info);
        }
    }

    class ComicHolder extends ComicViewHolder {
        private ActionImageView actionImageView;
        private TextView textView_num;
        private LinearLayout layout_place;
        private ImageView imageView_retry;
        private LoadingView loadingView;

        private ComicCatalogPic mComic;

        public ComicHolder(View itemView) {
            super(itemView);
            actionImageView = itemView.findViewById(R.id.actionImageView);
            // Gestures on the picture are passed to the adapter's action listener.
            actionImageView.setActionListener(listener);
            textView_num = itemView.findViewById(R.id.textView_num);
            layout_place = itemView.findViewById(R.id.layout_place);
            imageView_retry = itemView.findViewById(R.id.imageView_retry);
            loadingView = itemView.findViewById(R.id.loadingView);
            imageView_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry with any network available reloads with useMobileNet set to true,
                    // which lifts the cache-only limit on mobile data. With no network, a toast is
                    // shown instead.
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        ToastUtils.showToast("网络连接不可用");
                    } else {
                        loadImage(true);
                    }
                }
            });
        }

        public void bindData(ComicCatalogPic comic) {
            mComic = comic;

            // index is zero-based, so the label adds one; for example, index 0 shows "1".
            String cur = String.valueOf(comic.index + 1);
            textView_num.setText(cur);
            loadImage(false);
        }

        /**
         * useMobileNet is true only when the user taps retry; bindData passes false.
         */
        private void loadImage(boolean useMobileNet) {
            showLoading();
            RequestOptions options = new RequestOptions();
            // SIZE_ORIGINAL decodes the picture at its own pixel size rather than the view's size.
            options = options.override(Target.SIZE_ORIGINAL);
            // Both callbacks return false so Glide still applies the result or the error to the
            // view; they only switch the overlay.
            final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    showRetry();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showComic();
                    return false;
                }
            };
            String path = ComicUrlCache.getInstance().getCachedUrl(mComic);
            if (TextUtils.isEmpty(path)) {
                // A load is limited to Glide's cache only when all three hold: the device is on
                // mobile data, the global enableLoadNotWifi flag is off, and this is not a retry.
                // For example, on mobile data with the flag off, a picture not yet cached fails
                // and shows the retry button.
                if (NetworkUtils.isMobileNetwork(actionImageView.getContext()) && !AppContext.enableLoadNotWifi && !useMobileNet) {
                    presenter.checkNotWifiLoad();
                    options.onlyRetrieveFromCache(true);
                } else {
                    options.onlyRetrieveFromCache(false);
                }
                // The ComicCatalogPic object itself is the model, so Glide needs a loader
                // registered for that type, such as ComicGlideLoader.
                GlideApp.with(actionImageView)
                    .load(mComic)
                    .listener(listener)
                    .apply(options)
                    .into(actionImageView);
            } else {
                // A cached URL is loaded with no cache-only limit, whatever the network type.
                GlideApp.with(actionImageView)
                    .load(path)
                    .listener(listener)
                    .apply(options)
                    .into(actionImageView);
            }
        }

        /**
         * layout_place is the overlay over the picture. Loading shows the spinner and hides the
         * retry button.
         */
        private void showLoading() {
            layout_place.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            imageView_retry.setVisibility(View.INVISIBLE);
        }

        private void showRetry() {
            layout_place.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            imageView_retry.setVisibility(View.VISIBLE);
        }

        /**
         * Only the overlay is hidden; showLoading restores its parts on the next load.
         */
        private void showComic() {
            layout_place.setVisibility(View.INVISIBLE);
        }

        public void recycle() {
            Context context = actionImageView.getContext();
            // The clear is skipped when the context is an Activity that is finishing. Otherwise
            // the request is cancelled and the drawable dropped, so a reused page does not show
            // the previous picture.
            if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                GlideApp.with(actionImageView).clear(actionImageView);
                actionImageView.setImageDrawable(null);
            }
        }
    }
}
