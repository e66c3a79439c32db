/*
 * One entry of a comic chapter's page list; the no-argument constructor delegates with type 1, so
 * other types must be passed explicitly.
 */
package com.tormedex.database.bean;

/**
 * 漫画图片: 1 图片, 2 上一章占位, 3 下一章占位
 */
public class ComicCatalogPic {
    public int type;
    public String bookId;
    public String catalogId;
    public String picUrl;
    public int index;
    public int width;
    public int height;

    public ComicCatalogPic() {
        this(1);
    }

    public ComicCatalogPic(int type) {
        this.type = type;
    }
}
