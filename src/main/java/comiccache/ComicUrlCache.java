/*
 * A singleton that maps a comic picture to a file on external storage and returns that path only
 * if the file exists.
 */
package comiccache;

import com.tormedex.database.bean.ComicCatalogPic;
import com.tormedex.utils.SdCardUtils;

import java.io.File;

/**
 * 已存到外部存储的漫画图片
 */
public class ComicUrlCache {
    private static final ComicUrlCache INSTANCE = new ComicUrlCache();

    public static ComicUrlCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return 图片文件路径,不存在时为 null
     */
    public String getCachedUrl(ComicCatalogPic pic) {
        if (pic == null) {
            return null;
        }
        // The path is root/.ishugui/comic/bookId/catalogId/index, with one file per picture and no
        // extension.
        File file = new File(SdCardUtils.getRootPath() + "/.ishugui/comic/" + pic.bookId + "/" + pic.catalogId + "/" + pic.index);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
