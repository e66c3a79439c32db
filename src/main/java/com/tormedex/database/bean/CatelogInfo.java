/*
 * Chapter row of a text book, built from its book and chapter ids with the other fields set later.
 */
package com.tormedex.database.bean;

import java.io.Serializable;

/**
 * 章节
 */
public class CatelogInfo implements Serializable {
    public String bookid;
    public String catelogid;
    public String path;
    public String catelogname;
    // "0" 内容已存储
    public String isdownload;
    public String openFrom;
    public long currentPos;

    public CatelogInfo(String bookid, String catelogid) {
        this.bookid = bookid;
        this.catelogid = catelogid;
    }

    /**
     * A null isdownload or any value other than "0" counts as not stored.
     */
    public boolean isAvailable() {
        return "0".equals(isdownload);
    }
}
