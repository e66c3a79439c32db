/*
 * Lets Glide load a ComicCatalogPic by wrapping its picUrl in a GlideUrl with default headers and
 * passing that to the GlideUrl-to-InputStream loader Glide already has. Factory asks the
 * MultiModelLoaderFactory for that delegate when Glide builds this loader. Glide calls handles()
 * to screen out null pictures and empty URLs before buildLoadData runs.
 */
package com.tormedex.activity.comic;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.tormedex.database.bean.ComicCatalogPic;

import java.io.InputStream;

public class ComicGlideLoader implements ModelLoader<ComicCatalogPic, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> concreteLoader;

    protected ComicGlideLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        this.concreteLoader = concreteLoader;
    }

    /**
     * 构造数据
     * @param comicCatalogPic comicCatalogPic
     * @param width           width
     * @param height          height
     * @param options         options
     * @return LoadData
     */
    @Override
    public LoadData<InputStream> buildLoadData(ComicCatalogPic comicCatalogPic, int width, int height, Options options) {
        // to set header
        GlideUrl glideUrl = new GlideUrl(comicCatalogPic.picUrl, Headers.DEFAULT);
        // Width, height and options pass through unchanged, so sizing, fetching and caching follow
        // the delegate's GlideUrl handling.
        return concreteLoader.buildLoadData(glideUrl, width, height, options);
    }

    @Override
    public boolean handles(ComicCatalogPic comicCatalogPic) {
        // Null pictures and null or empty URLs are refused here.
        return comicCatalogPic != null && !TextUtils.isEmpty(comicCatalogPic.picUrl);
    }

    public static class Factory implements ModelLoaderFactory<ComicCatalogPic, InputStream> {

        @Override
        public ComicGlideLoader build(MultiModelLoaderFactory multiFactory) {
            return new ComicGlideLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
