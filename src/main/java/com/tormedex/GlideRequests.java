package com.tormedex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide 请求入口,返回 GlideRequestBuilder
 */
public class GlideRequests {
    private final RequestManager requestManager;
    private final Context context;

    private GlideRequests(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    public static GlideRequests with(View view) {
        return new GlideRequests(Glide.with(view), view.getContext());
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context), context);
    }

    public GlideRequestBuilder<Drawable> load(Object model) {
        return new GlideRequestBuilder<>(Glide.get(context), requestManager, Drawable.class, context).load(model);
    }

    public void clear(View view) {
        requestManager.clear(view);
    }
}
