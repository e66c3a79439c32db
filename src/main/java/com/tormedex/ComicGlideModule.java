/*
 * Glide setup that routes ComicCatalogPic models through ComicGlideLoader to get an InputStream.
 */
package com.tormedex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.tormedex.activity.comic.ComicGlideLoader;
import com.tormedex.database.bean.ComicCatalogPic;

import java.io.InputStream;

/**
 * 应用的 Glide 模块: 漫画图片经 ComicGlideLoader 加载; Glide 据此生成 GlideApp 等请求类
 */
@GlideModule
public final class ComicGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any other registered for the same model type.
        registry.prepend(ComicCatalogPic.class, InputStream.class, new ComicGlideLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With manifest parsing off, Glide does not scan the manifest for older module
        // declarations.
        return false;
    }
}
