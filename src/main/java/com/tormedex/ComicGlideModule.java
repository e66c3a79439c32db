package com.tormedex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.tormedex.activity.comic.ComicGlideLoader;
import com.tormedex.database.bean.ComicCatalogPic;

import java.io.InputStream;

/**
 * 清单中注册的 Glide 模块: 漫画图片经 ComicGlideLoader 加载
 */
public class ComicGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(ComicCatalogPic.class, InputStream.class, new ComicGlideLoader.Factory());
    }
}
