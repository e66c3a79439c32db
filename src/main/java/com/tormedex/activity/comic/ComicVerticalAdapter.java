/*
 * Shows a chapter's pictures as a vertical RecyclerView list. It uses the same item types as the
 * horizontal pager adapter: type 1 for pictures, and types 2 and 3 for the previous-chapter and
 * next-chapter footers. While attached to a RecyclerView, it registers two scroll listeners. One
 * reports the visible range to the presenter. The other is a RecyclerViewPreloader that fetches
 * items ahead through ComicPreloadModelProvider. Each picture row sizes itself from the picture's
 * height-to-width ratio before Glide loads it, and tapping a row calls onMenuClick on the action
 * listener.
 */
package com.tormedex.activity.comic;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.util.FixedPreloadSizeProvider;

import comiccache.ComicUrlCache;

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
import com.tormedex.view.comic.ComicActionListener;
import com.tormedex.view.comic.ComicLoadingView;
import com.tormedex.view.comic.RateFrameLayout;
import com.iss.view.common.ToastUtils;
import com.ishugui.R;

public class ComicVerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ComicPresenter presenter;
    private ComicActionListener listener;
    private RecyclerViewPreloader<ComicCatalogPic> preloader;
    /**
     * Reports the first and last visible positions to the presenter after each scroll that
     * actually moves.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Zero deltas are skipped, because RecyclerView also calls onScrolled with 0,0 after
            // layout. The child-count check avoids querying positions when no rows are laid out.
            if (dx != 0 || dy != 0) {
                if (recyclerView.getChildCount() > 0) {
                    // The cast requires the list to use a LinearLayoutManager or a subclass of it.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int end = manager.findLastVisibleItemPosition();
                    int start = manager.findFirstVisibleItemPosition();
                    presenter.setCurrentPageIndex(start, end);
                }
            }
        }
    };


    public ComicVerticalAdapter(ComicPresenter presenter, ComicActionListener listener) {
        this.presenter = presenter;
        this.listener = listener;
        ComicPreloadModelProvider modelProvider = new ComicPreloadModelProvider(presenter);
        // The preload size matches the SIZE_ORIGINAL override used by the holders and the preload
        // provider.
        FixedPreloadSizeProvider<ComicCatalogPic> sizeProvider = new FixedPreloadSizeProvider<>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        // Preloads up to 5 items beyond the visible ones in the scroll direction, with Glide
        // requests tied to the host activity.
        preloader = new RecyclerViewPreloader<>(presenter.getView().getHostActivity(), modelProvider, sizeProvider, 5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 1, 2 and 3 produce a holder; any other type leaves it null.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_vertical, parent, false);
                viewHolder = new ComicHolder(view);
                break;
            case 2:
                viewHolder = new FooterHolder(new ComicLoadingView(parent.getContext()), 2, listener);
                break;
            case 3:
                viewHolder = new FooterHolder(new ComicLoadingView(parent.getContext()), 3, listener);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on this type matching the viewType the holder was created with;
        // both come from presenter.getItem(position).type.
        int type = presenter.getItem(position).type;
        switch (type) {
            case 1:
                ((ComicHolder) holder).bindData(presenter.getItem(position));
                break;
            // Footer rows bind chapter info from the presenter, not the picture at this position.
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
    public int getItemCount() {
        return presenter.getItemSize();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItem(position).type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both listeners are added here and removed on detach, so the presenter and the preloader
        // only see scrolls while this adapter is on a list.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(preloader);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeOnScrollListener(preloader);
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        private ComicLoadingView mView;

        /**
         * action is 2 for the previous-chapter row and 3 for the next-chapter row, matching the
         * item type; the view fills the row.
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

    class ComicHolder extends RecyclerView.ViewHolder {
        private RateFrameLayout frameLayout;
        private ImageView imageView_comic;
        private TextView textView_num;
        private LinearLayout layout_place;
        private ImageView imageView_retry;
        private LoadingView loadingView;

        private ComicCatalogPic mComic;

        public ComicHolder(View itemView) {
            super(itemView);
            // The row root must be a RateFrameLayout; the cast throws ClassCastException
            // otherwise.
            frameLayout = (RateFrameLayout) itemView;
            imageView_comic = itemView.findViewById(R.id.imageView_comic);
            textView_num = itemView.findViewById(R.id.textView_num);
            layout_place = itemView.findViewById(R.id.layout_place);
            imageView_retry = itemView.findViewById(R.id.imageView_retry);
            loadingView = itemView.findViewById(R.id.loadingView);
            // 点击竖向页面开关菜单
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick();
                }
            });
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

            // The float cast avoids integer division, so height 1600 and width 800 give a rate of
            // 2.0 rather than a truncated value. The frame can then reserve the row's height
            // before the picture arrives. A width of 0 gives Infinity or NaN rather than an
            // exception.
            frameLayout.setRate((float) comic.height / comic.width);
            // index is zero-based, so index 0 shows "1".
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
                // mobile data, enableLoadNotWifi is off, and this is not a retry. In that case the
                // presenter is asked to check, and an uncached picture fails and shows the retry
                // button.
                if (NetworkUtils.isMobileNetwork(imageView_comic.getContext()) && !AppContext.enableLoadNotWifi && !useMobileNet) {
                    presenter.checkNotWifiLoad();
                    options.onlyRetrieveFromCache(true);
                } else {
                    options.onlyRetrieveFromCache(false);
                }
                // The ComicCatalogPic itself is the model, so Glide needs a loader registered for
                // that type, such as ComicGlideLoader.
                GlideApp.with(imageView_comic)
                        .load(mComic)
                        .listener(listener)
                        .apply(options)
                        .into(imageView_comic);
            } else {
                // A cached URL is loaded with no cache-only limit, whatever the network type.
                GlideApp.with(imageView_comic)
                        .load(path)
                        .listener(listener)
                        .apply(options)
                        .into(imageView_comic);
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

    }
}
