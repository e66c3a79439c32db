/*
 * Tells Glide's ListPreloader what to fetch ahead for a position: the presenter's item there, or
 * nothing when getItem returns null. The request it builds follows the same rules as the adapters'
 * picture holders. A URL cached in ComicUrlCache is loaded directly; otherwise the picture model
 * is loaded, limited to Glide's cache on mobile data unless enableLoadNotWifi is set.
 */
package com.tormedex.activity.comic;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import comiccache.ComicUrlCache;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tormedex.AppContext;
import com.tormedex.GlideRequest;
import com.tormedex.GlideApp;
import com.tormedex.database.bean.ComicCatalogPic;
import com.tormedex.utils.NetworkUtils;

import java.util.Collections;
import java.util.List;

public class ComicPreloadModelProvider implements ListPreloader.PreloadModelProvider<ComicCatalogPic> {
    private ComicPresenter presenter;

    public ComicPreloadModelProvider(ComicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<ComicCatalogPic> getPreloadItems(int position) {
        ComicCatalogPic pic = presenter.getItem(position);
        return pic == null ? Collections.emptyList() : Collections.singletonList(pic);
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(ComicCatalogPic pic) {
        // The size must match the holders' SIZE_ORIGINAL override so preloaded results are reused
        // when the page is shown.
        RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);
        GlideRequest<Drawable> requestBuilder;

        String path = ComicUrlCache.getInstance().getCachedUrl(pic);
        if (TextUtils.isEmpty(path)) {
            // There is no retry override here, so on mobile data with the flag off, preloads never
            // reach the network, and each call may notify the presenter again.
            if (NetworkUtils.isMobileNetwork(presenter.getView().getContext()) && !AppContext.enableLoadNotWifi) {
                presenter.checkNotWifiLoad();
                options.onlyRetrieveFromCache(true);
            } else {
                options.onlyRetrieveFromCache(false);
            }
            requestBuilder = GlideApp.with(presenter.getView().getContext())
                    .load(pic)
                    .apply(options);
        } else {
            requestBuilder = GlideApp.with(presenter.getView().getContext())
                    .load(path)
                    .apply(options);
        }
        return requestBuilder;
    }
}
