package com.tormedex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * 返回自身类型的 RequestBuilder
 */
public class GlideRequestBuilder<T> extends RequestBuilder<T> {
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<T> load(Object model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<T> listener(RequestListener<T> listener) {
        return (GlideRequestBuilder<T>) super.listener(listener);
    }

    @Override
    public GlideRequestBuilder<T> apply(RequestOptions options) {
        return (GlideRequestBuilder<T>) super.apply(options);
    }
}
